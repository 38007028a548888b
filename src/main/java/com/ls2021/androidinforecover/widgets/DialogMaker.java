/*
 * Keeps at most one progress dialog in a static field: showProgressDialog dismisses whatever the
 * field holds before building and showing a new one, and a touch outside the dialog never closes
 * it.
 */
package com.ls2021.androidinforecover.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared progress dialog: showing a new one closes the previous one.
 */
public class DialogMaker {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog had already been closed, so a later dismiss
        // call does nothing.
        progressDialog = null;
    }
}
