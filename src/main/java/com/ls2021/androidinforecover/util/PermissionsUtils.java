/*
 * Wraps runtime permission requests behind one shared instance. chekPermissions either answers at
 * once or starts a system request with code 100 and stores the callback. The activity must then
 * forward its result to onRequestPermissionsResult, which calls the stored callback with pass or
 * forbid. Only one callback is held at a time, so a second check made before the first answer
 * replaces the first listener.
 */
package com.ls2021.androidinforecover.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请
 */
public class PermissionsUtils {
    private static final int REQUEST_CODE = 100;
    /**
     * Created on the first getInstance and then kept for the life of the process.
     */
    private static PermissionsUtils permissionsUtils;
    private IPermissionsResult mPermissionsResult;

    private PermissionsUtils() {
    }

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**
     * Calls passPermissons at once when everything is granted; otherwise asks for the missing
     * permissions and answers from onRequestPermissionsResult.
     */
    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are requested, so the dialog never asks again for
            // one already allowed.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            ActivityCompat.requestPermissions(context, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * Forward the activity's onRequestPermissionsResult here.
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // Results with another request code belong to other callers. A null listener means no
        // check is pending or the answer was already given.
        if (requestCode != REQUEST_CODE || mPermissionsResult == null) {
            return;
        }
        // An empty grantResults, which Android sends when the request is interrupted, counts as
        // denied; one denial among several fails the whole request.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        IPermissionsResult permissionsResult = mPermissionsResult;
        // Cleared before calling back so a callback that starts another check can store its own
        // listener, and a repeated result is ignored.
        mPermissionsResult = null;
        if (allGranted) {
            permissionsResult.passPermissons();
        } else {
            permissionsResult.forbitPermissons();
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
