/*
 * Hosts three tab fragments inside one container and switches between them as the bottom radio
 * buttons change, picking the HuaWei variant of each fragment when ZZApplication.qudao contains
 * "huawei". It also handles an app update: a dialog starts an APK download on a worker thread,
 * ScrHandler messages 2, 5 and 4 carry the file path and progress back, and the package installer
 * is then opened on the saved file. A storage-permission dialog asks for runtime permissions
 * through reflective calls to the Activity permission methods. A double back press within two
 * seconds closes every activity registered with ZZApplication.
 */
package com.ls2021.androidinforecover.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.fragment.FirstFragment;
import com.ls2021.androidinforecover.fragment.HuaWeiFirstFragment;
import com.ls2021.androidinforecover.fragment.HuaWeiMeDouDianFragment;
import com.ls2021.androidinforecover.fragment.HuaWeiOrderFragment;
import com.ls2021.androidinforecover.fragment.MeDouDianFragment;
import com.ls2021.androidinforecover.fragment.OrderFragment;
import com.ls2021.androidinforecover.util.MD5;
import com.ls2021.androidinforecover.util.ScreenUtil;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives the check changes of the three tab radio buttons; the fields declared after
 * startInstall hold download state shared between the worker thread and ScrHandler.
 */
public class NewMainHuaWeiActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * 第一页
     */
    public static final int PAGE_TAB1 = 0;

    /**
     * 第二页
     */
    public static final int PAGE_TAB2 = 1;
    /**
     * 第三页
     */
    public static final int PAGE_TAB3 = 2;

    private RadioButton rb_tab1;
    private RadioButton rb_tab2;
    private RadioButton rb_tab3;


    private SharedPreferencesSettings sps;
    /**
     * Filled once in onCreate with one fragment per page; changeTab looks fragments up by page, so
     * each page it receives needs an entry here.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    /**
     * Starts at 0, which is PAGE_TAB1, so the first tab is the one shown when the activity is
     * created.
     */
    private int currentTab;
    /**
     * Time in milliseconds of the last back press that showed the toast; starting at 0 means the
     * first press never exits.
     */
    private long mExitTime;
    /**
     * Shared by showDialog and showAuthDialog; showDialog builds it only while null, and
     * showAuthDialog replaces it unless it is showing.
     */
    private Dialog mDialog;
    /**
     * Read by showDialog for the title and body, and by startUpdate for the download URL and the
     * version part of the file name.
     */
    private String notice, apkUrl, version, versionCode, versionStr;

    /**
     * Every tab fragment is added into this one container and then hidden or shown.
     */
    private int fragmentContentId = R.id.container;
    /**
     * Taken from the starting Intent's "category" extra and handed to the first two tab fragments;
     * it is null when the extra is absent.
     */
    private String category = "";
    /**
     * True selects the forced-update form of the update dialog, which has no cancel button.
     */
    private boolean updateModel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState keeps the fragment manager from restoring
        // earlier fragments, so a recreated activity builds a fresh set and opens on PAGE_TAB1
        // again.
        super.onCreate(null);
        setContentView(R.layout.activity_new_main);
        // Registers with the application so that finishAll, called on a double back press, can
        // close this activity.
        ZZApplication.getInstance().addActivity(this);
        // Created here on the main thread, so messages queued through sendMessage are handled on
        // the main looper.
        mHandler = new ScrHandler();
        sps = new SharedPreferencesSettings(this);
        category = getIntent().getStringExtra("category");
        // The same qudao check is repeated for each tab, so all three tabs come from the HuaWei
        // set or all from the other set.
        if (ZZApplication.qudao.contains("huawei")) {
            fragments.put(PAGE_TAB1, HuaWeiFirstFragment.newInstance(category));
        } else {
            fragments.put(PAGE_TAB1, FirstFragment.newInstance(category));
        }
        if (ZZApplication.qudao.contains("huawei")) {
            fragments.put(PAGE_TAB2, HuaWeiOrderFragment.newInstance(category));
        } else {
            fragments.put(PAGE_TAB2, OrderFragment.newInstance(category));
        }
        if (ZZApplication.qudao.contains("huawei")) {
            fragments.put(PAGE_TAB3, new HuaWeiMeDouDianFragment());
        } else {
            fragments.put(PAGE_TAB3, new MeDouDianFragment());
        }
        rb_tab1 = findViewById(R.id.rb_tab1);
        rb_tab2 = findViewById(R.id.rb_tab2);
        rb_tab3 = findViewById(R.id.rb_tab3);
        rb_tab1.setOnCheckedChangeListener(this);
        rb_tab2.setOnCheckedChangeListener(this);
        rb_tab3.setOnCheckedChangeListener(this);
        rb_tab1.setButtonDrawable(android.R.color.transparent);
        rb_tab2.setButtonDrawable(android.R.color.transparent);
        rb_tab3.setButtonDrawable(android.R.color.transparent);
        // The first fragment is added by this transaction; changeTab with the page it already
        // holds only updates the button and opens no transaction of its own, so the fragment is
        // added once.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(fragmentContentId, fragments.get(currentTab));
        changeTab(currentTab);
        fragmentTransaction.commit();
        RadioButton[] rbs = new RadioButton[]{rb_tab1, rb_tab2, rb_tab3};
        // Each tab's top drawable is bounded to half its minimum size with integer division, so 97
        // by 97 becomes 48 by 48; the left, right and bottom drawables are dropped.
        for (int i = 0; i < rbs.length; i++) {
            RadioButton rb = rbs[i];
            Drawable[] drawables = rb.getCompoundDrawables();
            // Index 1 is the top compound drawable, so each of the three buttons needs one set in
            // the layout.
            Rect r = new Rect(0, 0, drawables[1].getMinimumWidth() * 1 / 2, drawables[1].getMinimumHeight() * 1 / 2);
            drawables[1].setBounds(r);
            rb.setCompoundDrawables(null, drawables[1], null, null);
        }

        // currentTab is still PAGE_TAB1 here, and changeTab has already checked rb_tab1 with its
        // listener removed, so this setChecked changes nothing and fires no callback.
        if (currentTab == PAGE_TAB1) {
            ((RadioButton) findViewById(R.id.rb_tab1)).setChecked(true);
        } else if (currentTab == PAGE_TAB2) {
            ((RadioButton) findViewById(R.id.rb_tab2)).setChecked(true);
        } else if (currentTab == PAGE_TAB3) {
            ((RadioButton) findViewById(R.id.rb_tab3)).setChecked(true);
        }

        rb_tab2.setText(R.string.tab_huawei2);
    }

    /**
     * Shows the bottom tab group again after hideTabbar; GONE also removes the group's space from
     * the layout, unlike INVISIBLE.
     */
    public void showTabbar() {
        findViewById(R.id.group).setVisibility(View.VISIBLE);
    }

    public void hideTabbar() {
        findViewById(R.id.group).setVisibility(View.GONE);
    }

    /**
     * 切换底部tab
     */
    private void changeTab(int page) {
        // Selecting the tab already shown only reasserts its button state (unchecked, then
        // checked) and leaves the fragments untouched.
        if (currentTab == page) {
            changeButtonStatus(currentTab, false);
            currentTab = page;
            changeButtonStatus(currentTab, true);
            return;
        }
        // A fragment is added the first time its tab is chosen and afterwards only hidden or
        // shown, so its views and state survive tab switches.
        Fragment toFragment = fragments.get(page);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!toFragment.isAdded()) {
            fragmentTransaction.add(fragmentContentId, toFragment);
        }
        fragmentTransaction.hide(fragments.get(currentTab));
        fragmentTransaction.show(fragments.get(page));
        // Both button updates go through changeButtonStatus, which removes the listener first, so
        // they do not call back into changeTab.
        changeButtonStatus(currentTab, false);
        currentTab = page;
        changeButtonStatus(currentTab, true);
        // commitAllowingStateLoss lets a switch made after the state has been saved go through
        // without throwing, and nothing is committed once the activity is finishing.
        if (!isFinishing()) {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * tab按钮选中
     */
    private void changeButtonStatus(int page, boolean selected) {
        // An unknown page falls back to rb_tab1.
        RadioButton rb = rb_tab1;
        switch (page) {
            case PAGE_TAB1:
                rb = rb_tab1;
                break;
            case PAGE_TAB2:
                rb = rb_tab2;
                break;
            case PAGE_TAB3:
                rb = rb_tab3;
                break;
            default:
                break;
        }
        // The listener is removed around setChecked so that changing the check state from code
        // does not re-enter onCheckedChanged and changeTab.
        rb.setOnCheckedChangeListener(null);
        rb.setChecked(selected);
        rb.setOnCheckedChangeListener(this);
    }
    /**
     * 底部导航
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChecked is not consulted, so any check-state change of a tab button, whether checked
        // or unchecked, plays the scale animation and switches to that button's tab.
        buttonView.startAnimation(AnimationUtils.loadAnimation(NewMainHuaWeiActivity.this, R.anim.small_big_scale));
        switch (buttonView.getId()) {
            case R.id.rb_tab1:
                changeTab(PAGE_TAB1);
                break;
            case R.id.rb_tab2:
                changeTab(PAGE_TAB2);
                break;
            case R.id.rb_tab3:
                changeTab(PAGE_TAB3);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so the update check and the token-login check
        // repeat each time.
        super.onResume();
        //检查更新版本
        doUpdateVersion();

        //Token自动登陆[注：自动登陆只是针对处理登陆信息完整的项目]
        String userToken = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("phone", "");
        // Both the stored token and phone must be non-empty; each defaults to "" when unset.
        if (!TextUtils.isEmpty(userToken) && !TextUtils.isEmpty(userPhone)) {
            doTokenLogin();
        }
    }
    public void doUpdateVersion() {
    }
    /**
     * 获取版本号(内部识别号)
     *
     * @return 当前应用的版本号
     */
    public String getVersionCode(Context context) {
        // The default "1.0" is returned when the package lookup fails; otherwise the integer
        // versionCode is turned into a decimal string, so 12 becomes "12".
        String versionCode = "1.0";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Unlike getVersionCode, a failed package lookup here is thrown to the caller rather than
     * replaced by a default.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * Token自动登陆[注：自动登陆只是针对处理登陆信息完整的项目]
     */
    public void doTokenLogin() {
        String userToken = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("phone", "");
        if (!TextUtils.isEmpty(userToken) && !TextUtils.isEmpty(userPhone)) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A press more than 2000 ms after the last recorded one shows the toast and records the
        // time, and a press within 2000 ms closes all activities; with presses at 10000 and 11500
        // ms the gap is 1500, so the app exits. Returning true keeps the default back handling
        // from finishing only this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(NewMainHuaWeiActivity.this, getString(R.string.quit_again), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                ZZApplication.getInstance().finishAll();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showDialog() {
        // Built once and reused, so later calls show the title and notice captured on the first
        // build.
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.dialog_default_style);
            View v = LayoutInflater.from(this).inflate(R.layout.customview_popconfirmview_uikit, null);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // requestWindowFeature has to come before setContentView, otherwise the window feature
            // cannot be applied.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(v);
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            //设置输入法不遮挡
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            LinearLayout dialogLayout = mDialog.findViewById(R.id.ll_layout);

            ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
            ScreenUtil.init(this);
            params.width = ScreenUtil.getDialogWidth();
            dialogLayout.setLayoutParams(params);
            TextView title = mDialog.findViewById(R.id.title);
            title.setText(getString(R.string.update_title) + version);
            TextView content = mDialog.findViewById(R.id.content);
            content.setText(notice);
            // The forced form shows only the confirm button, and since the dialog is neither
            // cancelable nor closed by an outside touch, updating is the only way to dismiss it.
            if (updateModel) {
                //强制更新
                ((TextView) mDialog.findViewById(R.id.yes)).setText(getString(R.string.update_ok));
                mDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress dialog is created and the download thread started before
                        // the update dialog is dismissed.
                        startUpdate();
                        mDialog.dismiss();
                    }
                });
                mDialog.findViewById(R.id.cancel).setVisibility(View.GONE);
            } else {
                //可选更新
                ((TextView) mDialog.findViewById(R.id.yes)).setText(getString(R.string.update_ok));
                ((TextView) mDialog.findViewById(R.id.cancel)).setText(getString(R.string.update_cancel));
                mDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startUpdate();
                        mDialog.dismiss();
                    }
                });
                mDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                mDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
            }
        }
        mDialog.show();
    }

    /**
     * showProgress must run first, because the progress messages sent by the download thread write
     * to pro.
     */
    private void startUpdate() {
        showProgress();
        // The app name and versionStr together form the name of the saved file.
        downloadApk(NewMainHuaWeiActivity.this, getString(R.string.app_name), versionStr, apkUrl);
    }

    /**
     * downloadFile only starts a thread, so this catch covers failures in starting it; failures
     * during the transfer are handled inside the thread.
     */
    private void downloadApk(final Context context, final String updatename, final String updateAppVersion, final String downloadUrlStr) {
        try {
            downloadFile(updatename, updateAppVersion, downloadUrlStr);
        } catch (Exception e) {
            isLoading = false;
        }
    }

    /**
     * Resets the percentage to 0 of 100 and builds a new progress dialog on each call; it cannot
     * be cancelled by back or an outside touch.
     */
    private void showProgress() {
        start = 0;
        MAX = 100;
        View v = LayoutInflater.from(NewMainHuaWeiActivity.this).inflate(R.layout.dialog_update_version, null);
        mProgress = new Dialog(this, R.style.dialog_default_style);
        mProgress.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgress.setContentView(v);
        mProgress.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        WindowManager.LayoutParams lp = mProgress.getWindow().getAttributes();
        //设置输入法不遮挡
        mProgress.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        LinearLayout dialogLayout = mProgress.findViewById(R.id.ll_layout);

        ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
        ScreenUtil.init(this);
        params.width = ScreenUtil.getDialogWidth();
        dialogLayout.setLayoutParams(params);

        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        pro = mProgress.findViewById(R.id.progressBar_download);
        pro.setMax(MAX);
        pro.setProgress(start);
        mProgress.show();
    }

    /**
     * The file setup, HTTP transfer and file writing all run on a new thread, so the main thread
     * is not blocked.
     */
    private void downloadFile(final String updatename, final String updateAppVersion, final String downloadUrlStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isLoading = true;
                    // The name is the MD5 of app name plus version string with ".apk" appended, so
                    // the same app name and version always map to the same file, which
                    // FileOutputStream then overwrites.
                    String fileName = MD5.get(updatename + updateAppVersion) + ".apk";
                    String storePath;

                    // The app's external files directory is used when external storage is mounted,
                    // otherwise the downloadPath folder under the internal files directory.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        storePath = getExternalFilesDir(downloadPath).getAbsolutePath();
                    } else {
                        storePath = getFilesDir() + File.separator + downloadPath;
                    }
                    File saveDir = new File(storePath);
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }
                    File apkFile = new File(storePath, fileName);
                    apkFile.createNewFile();
                    Message msg1 = mHandler.obtainMessage();
                    msg1.obj = storePath + File.separator + fileName;
                    msg1.what = 2;
                    // Message 2 stores the target path in filePath before any bytes arrive;
                    // dispatchMessage handles it directly on this worker thread.
                    mHandler.dispatchMessage(msg1);


                    URL url = new URL(downloadUrlStr);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    // The size is in bytes. With an unknown length (-1) the percentage stays at 0.
                    int fileSize = urlConnection.getContentLength();

                    BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());

                    FileOutputStream fos = new FileOutputStream(apkFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);

                    // Data is copied in 2048-byte chunks and flushed after each write, so
                    // apkFile.length() counts every byte written so far.
                    byte[] buffer = new byte[2048];
                    int length;
                    while ((length = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, length);
                        bos.flush();
                        // A 2,621,440-byte partial file against 5,242,880 bytes yields 50.
                        if (fileSize > 0) {
                            start = (int) (apkFile.length() * 100 / fileSize);
                        }
                        // Message 5 is queued to the main thread with the percentage in arg1 and
                        // MAX in arg2; it is sent after every chunk, even when the size is unknown
                        // and the percentage stays at its last value.
                        mHandler.sendMessage(mHandler.obtainMessage(5, start, MAX, storePath + "/" + fileName));
                    }
                    bis.close();
                    bos.flush();
                    bos.close();
                    urlConnection.disconnect();
                    // Once the whole file is written, message 4 dismisses the progress dialog and
                    // starts the install. It is dispatched synchronously on this thread, not
                    // through the queue.
                    Message msg = mHandler.obtainMessage();
                    msg.obj = storePath + "/" + fileName;
                    msg.what = 4;
                    mHandler.dispatchMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    isLoading = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null) {
                                mProgress.dismiss();
                            }
                            Toast.makeText(NewMainHuaWeiActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Message codes: 1 shows the update dialog on the UI thread, 2 records the file path, 4 closes
     * the progress dialog and starts the install, and 5 updates the progress bar.
     */
    private class ScrHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // runOnUiThread runs the action at once when already on the UI thread and
                // otherwise posts it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
            }
            if (msg.what == 2) {
                filePath = (String) msg.obj;
            } else if (4 == msg.what) {
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                filePath = (String) msg.obj;
                startInstall();
            } else if (5 == msg.what) {
                pro.setMax(msg.arg2);
                pro.setProgress(msg.arg1);
            }

        }
    }

    /**
     * Clears the loading flag and opens the package installer for the file recorded in filePath.
     */
    private void startInstall() {
        isLoading = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, the file is exposed through a content URI whose authority must
            // match a FileProvider declared in the manifest, and the installer gets temporary read
            // permission on it.
            data = FileProvider.getUriForFile(NewMainHuaWeiActivity.this, "com.ls2021.androidinforecover.provider", new File(filePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Below N a plain file URI is used, and FLAG_ACTIVITY_NEW_TASK is added to the intent.
            data = Uri.fromFile(new File(filePath));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    // 以下方法：适配安卓6.0动态权限管理
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Name of the subfolder for downloaded APKs, used under the external or internal files
     * directory.
     */
    private static final String downloadPath = "/apks";
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
    };
    private ScrHandler mHandler;
    private Dialog mProgress;
    private ProgressBar pro;
    /**
     * MAX is the bar's maximum and start the current percentage; start is written on the worker
     * thread and reaches the bar only through message arguments.
     */
    private int MAX;
    private int start;
    /**
     * Set by messages 2 and 4 and read by startInstall to build the install URI.
     */
    private String filePath;
    /**
     * Static, so it is shared across instances; it is set true when a download starts and false on
     * failure or when the install begins.
     */
    public static boolean isLoading = false;
    /**
     * The storage permissions requested when the auth dialog is confirmed.
     */
    protected String[] needPermissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    /**
     * Acts only when both the device and the app's targetSdkVersion are Android M or later;
     * requestPermissions is looked up by reflection and called with request code 0, and any
     * reflection failure is ignored.
     */
    private void checkPermissions(String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                // A null list, returned when the lookup throws, or an empty one means nothing is
                // requested.
                List<String> needRequestPermissionList = findDeniedPermissions(permissions);
                if (null != needRequestPermissionList
                        && needRequestPermissionList.size() > 0) {
                    try {
                        String[] array = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                        Method method = getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});

                        method.invoke(this, array, 0);
                    } catch (Throwable e) {

                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        // A permission is listed when it is not granted or when the system says a rationale should
        // be shown; below M the list comes back empty, and any throwable yields null.
        try {
            List<String> needRequestPermissionList = new ArrayList<String>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                for (String perm : permissions) {
                    if (checkMySelfPermission(perm) != PackageManager.PERMISSION_GRANTED
                            || shouldShowMyRequestPermissionRationale(perm)) {
                        needRequestPermissionList.add(perm);
                    }
                }
            }
            return needRequestPermissionList;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calls Activity.checkSelfPermission through reflection; getMethod finds it because the method
     * is public and inherited.
     */
    private int checkMySelfPermission(String perm) {
        try {
            Method method = getClass().getMethod("checkSelfPermission", new Class[]{String.class});
            return (Integer) method.invoke(this, perm);
        } catch (Throwable e) {
        }
        // A failed lookup counts the permission as not granted.
        return PackageManager.PERMISSION_DENIED;
    }

    /**
     * Returns false when the reflective lookup or call fails, so a failure here adds nothing to
     * the request list.
     */
    private boolean shouldShowMyRequestPermissionRationale(String perm) {
        try {
            Method method = getClass().getMethod("shouldShowRequestPermissionRationale", new Class[]{String.class});
            return (Boolean) method.invoke(this, perm);
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Returns early while any dialog held in mDialog is showing, including the update dialog;
     * otherwise it replaces mDialog with the permission explanation dialog.
     */
    public void showAuthDialog() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                return;
            }
            mDialog = new Dialog(NewMainHuaWeiActivity.this, R.style.dialog_default_style);
            View v = LayoutInflater.from(NewMainHuaWeiActivity.this).inflate(R.layout.customview_auth, null);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(v);
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            //设置输入法不遮挡
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);

            LinearLayout dialogLayout = mDialog.findViewById(R.id.ll_layout);

            ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
            ScreenUtil.init(NewMainHuaWeiActivity.this);
            params.width = ScreenUtil.getDialogWidth();
            dialogLayout.setLayoutParams(params);
            //文本设置
            TextView content = mDialog.findViewById(R.id.content);

            SpannableStringBuilder textSb = new SpannableStringBuilder("缩进信息数据找回与恢复功能，需要用到手机数据读写权限，拒绝权限将导致功能不能够正常的使用！");
            ForegroundColorSpan textColorSpan = new ForegroundColorSpan(Color.TRANSPARENT);
            // The span covers only the first two characters. The transparent colour means
            // those characters take space but are not visible.
            textSb.setSpan(textColorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            content.setText(textSb);
            // The movement method lets the explanation scroll inside the TextView when it is
            // longer than the view.
            content.setMovementMethod(ScrollingMovementMethod.getInstance());
            //其他按钮
            mDialog.findViewById(R.id.yes).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The isFirstAuth flag is stored as false before the system prompt
                            // appears, so it is saved whatever the user then answers.
                            sps.setPreferenceValue("isFirstAuth", false);
                            checkPermissions(needPermissions);
                            mDialog.dismiss();
                        }
                    }
            );
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
