/*
 * Launch screen that holds start-up until a stored privacy-consent flag is set, then fetches a
 * remote switch config and opens a main activity. On first run a dialog that cannot be cancelled
 * asks for consent. Agreeing stores the flag, calls initSDK and issues request 8; declining
 * finishes the activity. Request 8 is served by doInBackground via action.getAppAd(). onSuccess
 * parses the JSON reply into the static ZZApplication fields isJiaMi, switchRemarkMode and
 * isShowAd, and start() then forwards to startJumpActivity. The reflection-based
 * runtime-permission helpers end in startJumpActivity on every path.
 */
package com.ls2021.androidinforecover.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.util.ScreenUtil;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;
import com.ls2021.androidinforecover.util.StatusBarCompat;
import com.ls2021.androidinforecover.util.network.http.HttpException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    protected String[] needPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Kept so showPrivacyProtocolDialog can refuse to build a second dialog while one is showing,
     * and so the button handlers can dismiss it.
     */
    private Dialog mDialog;
    private SharedPreferencesSettings sps;

    /**
     * Relaunches the splash with CLEAR_TOP and SINGLE_TOP, so an existing instance in the task is
     * brought forward rather than stacked. It then asks ZZApplication to finish the activities it
     * tracks.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        ZZApplication.getInstance().finishAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalash);
        StatusBarCompat.translucentStatusBar(SplashActivity.this);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        // A missing key reads as false, so a fresh install always sees the consent dialog; SDK
        // init and the config request wait until consent is stored.
        boolean isAgree = sps.getPreferenceValue("IS_AGREE_PRIVACY_PROTOCOL", false);
        if (!isAgree) {
            /*如果没有同意*/
            showPrivacyProtocolDialog();
        } else {
            ZZApplication.getInstance().initSDK();
            // Id 8 is the only id that doInBackground maps to a call (action.getAppAd) and the
            // only one that onSuccess parses.
            request(8);
        }
    }

    public void startJumpActivity(){
        // Picks the main activity by whether ZZApplication.qudao contains the literal tested here.
        // Either way the splash finishes, so Back does not return to it.
        if(ZZApplication.qudao.contains("huawei")){
            startActivity(new Intent(SplashActivity.this,NewMainHuaWeiActivity.class));
            finish();
        }else{
            startActivity(new Intent(SplashActivity.this,NewMainActivity.class));
            finish();
        }
    }

    @Override
    public Object doInBackground(int id, String url) throws HttpException {
        // Any other id yields null, which onSuccess routes to start(false).
        switch (id) {
            case 8:
                return action.getAppAd();
            default:
                return null;
        }
    }

    @Override
    public void onSuccess(int id, Object result) {
        // A null result skips parsing and continues with the ad flag off. A non-null result with
        // an id other than 8 falls to default and starts nothing.
        if (result != null) {
            switch (id) {
                case 8:
                    // Every parse problem lands in the catch and continues with the ad flag off,
                    // so the user still reaches a main activity. This includes a result that is
                    // not a String and a missing data or switchStatus key.
                    try {
                        JSONObject obj = new JSONObject((String) result);
                        int code = obj.getInt("code");
                        if (code == 200){
                            JSONArray array = obj.getJSONArray("data");
                            if (array.length() > 0){
                                // Only the first element of data is read; any further entries are
                                // ignored.
                                JSONObject arrayObj = array.getJSONObject(0);
                                String isShowAd = arrayObj.getString("switchStatus");
                                // switchUrl is later parsed by start as an integer version code.
                                // Absent, empty or the text null all become an empty string, which
                                // does not parse.
                                String url = "";
                                if (arrayObj.has("switchUrl")){
                                    url = arrayObj.getString("switchUrl");
                                    if (TextUtils.isEmpty(url) || "null".equals(url.toLowerCase())){
                                        url = "";
                                    }
                                }

                                // Defaults to "0" when the key is absent; empty or null text also
                                // maps to "0". For example, switchJiami "1" sets isJiaMi true,
                                // while absence or "null" leaves it false.
                                String jiami = "0";
                                if (arrayObj.has("switchJiami")){
                                    jiami = arrayObj.getString("switchJiami");
                                    if (jiami == null){
                                        jiami = "";
                                    }
                                    if (TextUtils.isEmpty(jiami) || "null".equals(jiami.toLowerCase())){
                                        jiami = "0";
                                    }
                                }

                                if ("0".equals(jiami)){
                                    ZZApplication.isJiaMi = false;
                                }else{
                                    ZZApplication.isJiaMi = true;
                                }

                                String switchRemarkMode = "";
                                if (arrayObj.has("switchRemark")){
                                    switchRemarkMode = arrayObj.getString("switchRemark");
                                    if (TextUtils.isEmpty(switchRemarkMode) || "null".equals(switchRemarkMode.toLowerCase())){
                                        switchRemarkMode = "";
                                    }
                                }

                                ZZApplication.switchRemarkMode = switchRemarkMode;

                                // Only the exact string "1" turns the ad flag on; "true", "01" or
                                // any other value passes false.
                                if ("1".equals(isShowAd)){
                                    start(true,url);
                                }else{
                                    start(false,url);
                                }
                            }else{
                                start(false,"");
                            }
                        }else{
                            start(false,"");
                        }
                    } catch (Exception e) {
                        start(false,"");
                    }

                    break;

                default:
                    break;
            }
        } else {
            start(false);
        }
    }

    @Override
    public void onFailure(int id, int code, Object result) {
        // Only a toast is shown here; this path does not call start or startJumpActivity.
        Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
    }

    public void start(boolean isShowAd) {
        start(isShowAd,"");
    }

    /**
     * versionCodeStr carries the switchUrl value. Example: switchStatus "1", switchUrl "57" and an
     * installed versionCode of 57 give pkVersion 57, so the ad flag is turned off; with "58" it
     * stays on. A blank or non-numeric string keeps the default 100000000, which leaves the flag
     * as passed unless the installed version equals that number.
     */
    public void start(boolean isShowAd,String versionCodeStr) {
        int currentVersion = getAppVersionCode(this);
        int pkVersion = 100000000;
        try {
            pkVersion = Integer.parseInt(versionCodeStr);
        }catch (Exception e){}

        if (isShowAd && pkVersion == currentVersion) {
            isShowAd = false;
        }
        // The outcome is published in a static field for later screens before navigation starts.
        ZZApplication.isShowAd = isShowAd;
        Log.e("xxx", " ZZApplication.isShowAd ==>" + ZZApplication.isShowAd);
        startJumpActivity();
    }

    /**
     * Returns 1 when the package lookup fails, so the comparison in start would then match only a
     * config value of 1.
     */
    public  int getAppVersionCode(Context context) {
        int versionCode = 1;
        try {
            versionCode = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }

    /**
     * 展示隐私协议指引弹框
     */
    public void showPrivacyProtocolDialog() {
        try {
            // Stops a second dialog from stacking when this is called while one is already
            // showing.
            if (mDialog != null && mDialog.isShowing()) {
                return;
            }
            mDialog = new Dialog(this, R.style.dialog_default_style);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.customview_privacy_protocol, null);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The platform requires this to run before setContentView below.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
            mDialog.setContentView(view);  //设置布局
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mDialog.getWindow().getAttributes();
            mDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // With Back and outside touches disabled, the dialog closes only through the yes or
            // cancel button.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            LinearLayout ll = mDialog.findViewById(R.id.ll_layout);
            ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
            ScreenUtil.init(this);
            layoutParams.width = ScreenUtil.getDialogWidth();
            ll.setLayoutParams(layoutParams);

            TextView contentTextView = mDialog.findViewById(R.id.content);
            // The two-character prefix is painted transparent by the span over indices 0 to 2. It
            // takes up space without showing, which indents the first line.
            SpannableStringBuilder spannableString = new SpannableStringBuilder("缩进" + getText(R.string.privacy_protocol_content));
            spannableString.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            contentTextView.setText(spannableString);
            contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

            TextView privacyProtocolContent1 = mDialog.findViewById(R.id.privacy_protocol_content1);
            privacyProtocolContent1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            privacyProtocolContent1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens ZZApplication.YhXieYi in ProgressWebActivity, titled with the first
                    // protocol string, and leaves the dialog up underneath.
                    ProgressWebActivity.start(SplashActivity.this, getString(R.string.privacy_protocol_content1), ZZApplication.YhXieYi);
                }
            });
            TextView privacyProtocolContent2 = mDialog.findViewById(R.id.privacy_protocol_content2);
            privacyProtocolContent2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            privacyProtocolContent2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProgressWebActivity.start(SplashActivity.this, getString(R.string.privacy_protocol_content2), ZZApplication.YsXieYi);
                }
            });
            TextView bt1 = mDialog.findViewById(R.id.yes);
            bt1.setText(getString(R.string.privacy_protocol_agree));
            mDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The flag is saved first so the next launch skips this dialog. Then the same
                    // start-up as onCreate's agreed branch runs.
                    sps.setPreferenceValue("IS_AGREE_PRIVACY_PROTOCOL", true);
                    ZZApplication.getInstance().initSDK();
                    request(8);
                    mDialog.dismiss();
                }
            });
            mDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            TextView bt2 = mDialog.findViewById(R.id.cancel);
            bt2.setText(getString(R.string.privacy_protocol_unagree));
            mDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Declining saves nothing, so the dialog returns on the next launch.
                    mDialog.dismiss();
                    finish();
                }
            });

            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    private void checkPermissions(String... permissions) {
        try {
            // Runtime permissions apply only when both the device and the app's target SDK are at
            // least M; otherwise navigation goes ahead at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                List<String> needRequestPermissonList = findDeniedPermissions(permissions);
                // findDeniedPermissions returns null after an internal error. Both null and an
                // empty list go straight to navigation.
                if (null != needRequestPermissonList
                        && needRequestPermissonList.size() > 0) {
                    try {
                        String[] array = needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]);
                        // requestPermissions is looked up by reflection and invoked with request
                        // code 0, and the answer arrives in onRequestPermissionsResult. If the
                        // lookup or call throws, navigation goes ahead without asking.
                        Method method = getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});

                        method.invoke(this, array, 0);
                    } catch (Throwable e) {
                        startJumpActivity();
                    }
                } else {
                    startJumpActivity();
                }
            } else {
                startJumpActivity();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            startJumpActivity();
        }
    }


    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        try {
            List<String> needRequestPermissonList = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                for (String perm : permissions) {
                    // A permission is listed if it is not granted, or if the platform says a
                    // rationale should be shown even though it is granted.
                    if (checkMySelfPermission(perm) != PackageManager.PERMISSION_GRANTED ||
                            shouldShowMyRequestPermissionRationale(perm)) {
                        needRequestPermissonList.add(perm);
                    }
                }
            }
            return needRequestPermissonList;
        } catch (Throwable e) {

            e.printStackTrace();
            // Null signals the failure to checkPermissions, which tests for it.
            return null;
        }
    }

    /**
     * 检测是否拥有权限
     */
    private int checkMySelfPermission(String permission) {
        try {
            Method checkSelfPermissionMethod = getClass().getMethod("checkSelfPermission", new Class[]{String.class});
            return (Integer) checkSelfPermissionMethod.invoke(this, permission);
        } catch (Throwable e) {

            // A reflection failure counts the permission as missing.
            return PackageManager.PERMISSION_DENIED;
        }
    }

    /**
     * 权限申请前判断是否需要给用户解释权限用途
     */
    private boolean shouldShowMyRequestPermissionRationale(String permission) {

        try {
            Method shouldShowRequestPermissionRationaleMethod =
                    getClass().getMethod("shouldShowRequestPermissionRationale", new Class[]{String.class});
            // The boxed Boolean from the reflected call is unboxed to the result.
            return (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, permission);
        } catch (Throwable e) {
        }
        // Any reflection failure reports that no rationale is needed.
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Grant results are not inspected; navigation continues whether or not the user allowed
        // the permissions.
        startJumpActivity();
    }


}
