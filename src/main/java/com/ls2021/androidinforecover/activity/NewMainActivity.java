/*
 * Hosts a three-tab bottom bar whose pages are fragments picked by the channel string in
 * ZZApplication.qudao, and also runs an in-app update flow and a storage permission prompt. Each
 * tab button reports to onCheckedChanged, which calls changeTab; changeTab adds a fragment the
 * first time it is shown, then hides the old page and shows the new one, while changeButtonStatus
 * syncs the checked states with the listener detached. The update path runs showDialog, then
 * startUpdate, then showProgress and downloadFile, whose worker thread reports to ScrHandler with
 * message codes 2 (file path), 5 (progress) and 4 (done, which starts the installer).
 * showAuthDialog explains why storage access is needed and, on confirm, requests the denied
 * permissions through reflection.
 */
package com.ls2021.androidinforecover.activity;

import android.Manifest;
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
 * Implements the checked-change listener itself, so all three tab buttons share one callback that
 * routes by view id.
 */
public class NewMainActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Tab indices serve as keys into fragments, as values of currentTab, and as the cases
     * changeButtonStatus maps to buttons.
     */
    public static final int PAGE_TAB1 = 0;
    public static final int PAGE_TAB2 = 1;
    public static final int PAGE_TAB3 = 2;

    /**
     * Starts at the int default 0, which is PAGE_TAB1, so the first page shown is tab 1.
     */
    private int currentTab;
    /**
     * Shared by the update dialog and the auth dialog: showDialog reuses whatever dialog is stored
     * here, and showAuthDialog replaces it unless it is showing.
     */
    private Dialog mDialog;
    private SharedPreferencesSettings sps;
    private RadioButton rb_tab1;
    private RadioButton rb_tab2;
    private RadioButton rb_tab3;
    /** Fragment集合 */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    /**
     * Every tab fragment is added to this one container and switched by hide and show.
     */
    private int fragmentContentId = R.id.container;
    /**
     * Time of the last back press; starting at 0 means the first press always shows the toast.
     */
    private long mExitTime;
    /**
     * Taken from the launching intent and passed to the first two fragments; it is null if the
     * extra is absent.
     */
    private String category = "";
    /**
     * apkUrl, notice, version, versionCode, versionStr and updateModel feed the update dialog text
     * and the download call.
     */
    private String apkUrl;
    private String notice;
    private String version;
    private String versionCode;
    private String versionStr;
    /**
     * True selects the forced-update layout, in which the cancel button is hidden.
     */
    private boolean updateModel = false;

    private static String[] PERMISSIONS_STORAGE = {
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_PHONE_STATE"
    };
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state stops the fragment manager from restoring old
        // fragments, so the fragments built below are the only ones added.
        super.onCreate(null);
        setContentView(R.layout.activity_new_main);
        // Registering with the application lets finishAll in onKeyDown close this activity.
        ZZApplication.getInstance().addActivity(this);
        // Created in onCreate on the main thread, so the handler is bound to the main looper and
        // sendMessage from the worker lands there.
        mHandler = new ScrHandler();
        sps = new SharedPreferencesSettings(this);
        category = getIntent().getStringExtra("category");
        // contains matches any channel with "huawei" in it, such as "huawei2"; the label check
        // further down uses exact matches instead.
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
        rb_tab1.setOnCheckedChangeListener(this);
        rb_tab2 = findViewById(R.id.rb_tab2);
        rb_tab2.setOnCheckedChangeListener(this);
        rb_tab3 = findViewById(R.id.rb_tab3);
        rb_tab3.setOnCheckedChangeListener(this);

        rb_tab1.setButtonDrawable(android.R.color.transparent);
        rb_tab2.setButtonDrawable(android.R.color.transparent);
        rb_tab3.setButtonDrawable(android.R.color.transparent);
        // The first fragment is added here, and changeTab(currentTab) takes its same-index path,
        // which only marks the button checked, before the add is committed.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(fragmentContentId, fragments.get(currentTab));
        changeTab(currentTab);
        fragmentTransaction.commit();

        RadioButton[] radioBtns = new RadioButton[3];
        radioBtns[0] = rb_tab1;
        radioBtns[1] = rb_tab2;
        radioBtns[2] = rb_tab3;

        for (int i = 0; i < radioBtns.length; i++) {
            RadioButton r = radioBtns[i];
            // Index 1 is the top drawable; each tab button needs a drawableTop in the layout, or
            // drawables[1] is null.
            Drawable[] drawables = r.getCompoundDrawables();
            // 顶部图标缩小为原尺寸的一半
            Rect rect = new Rect(0, 0, drawables[1].getMinimumWidth() * 1 / 2,
                    drawables[1].getMinimumHeight() * 1 / 2);
            drawables[1].setBounds(rect);
            // setCompoundDrawables uses the bounds set just above, which is what makes the icon
            // smaller.
            r.setCompoundDrawables(null, drawables[1], null, null);
        }


        // setChecked(true) fires onCheckedChanged, which plays the scale animation and calls
        // changeTab with the index already current.
        if (currentTab == NewMainActivity.PAGE_TAB1) {
            ((RadioButton) findViewById(R.id.rb_tab1)).setChecked(true);
        } else if (currentTab == NewMainActivity.PAGE_TAB2) {
            ((RadioButton) findViewById(R.id.rb_tab2)).setChecked(true);
        } else if (currentTab == NewMainActivity.PAGE_TAB3) {
            ((RadioButton) findViewById(R.id.rb_tab3)).setChecked(true);
        }

        // Only the exact channels "huawei" and "huawei2" get the tab 2 label switched by
        // ZZApplication.isShowAd.
        if ("huawei".equals(ZZApplication.qudao) || "huawei2".equals(ZZApplication.qudao)) {
            if (ZZApplication.isShowAd) {
                rb_tab2.setText(R.string.tab2);
            } else {
                rb_tab2.setText(R.string.tab_huawei2);
            }
        }
    }

    /**
     * Shows the bottom tab group again after hideTabbar.
     */
    public void showTabbar() {
        findViewById(R.id.group).setVisibility(View.VISIBLE);
    }

    /**
     * GONE also removes the group's layout space, not only its drawing.
     */
    public void hideTabbar() {
        findViewById(R.id.group).setVisibility(View.GONE);
    }

    /**
     * When the index is already current, only the button states are refreshed, so re-selecting a
     * tab keeps it checked without a fragment transaction.
     */
    private void changeTab(int currentTab) {
        if (this.currentTab == currentTab) {
            changeButtonStatus(this.currentTab, false);
            this.currentTab = currentTab;
            changeButtonStatus(currentTab, true);
            return;
        }
        Fragment fragment = fragments.get(currentTab);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // 如果当前fragment没有被加载
        if(!fragment.isAdded()) {
            fragmentTransaction.add(fragmentContentId, fragment);
        }
        // The hide has to use this.currentTab before it is reassigned below, or the old page would
        // stay visible.
        fragmentTransaction.hide(fragments.get(this.currentTab));
        fragmentTransaction.show(fragments.get(currentTab));
        changeButtonStatus(this.currentTab, false);
        this.currentTab = currentTab;
        changeButtonStatus(currentTab, true);
        // commitAllowingStateLoss avoids an exception when switching after the state is saved;
        // nothing is committed once the activity is finishing.
        if (!isFinishing()) {
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    /**
     * 修改TAB状态
     * @param index
     * @param checked
     */
    private void changeButtonStatus(int index, boolean checked) {
        // Falls back to rb_tab1 for an index outside 0 to 2.
        RadioButton  button = rb_tab1;
        switch (index) {
            case PAGE_TAB1:
                button = rb_tab1;
                break;
            case PAGE_TAB2:
                button = rb_tab2;
                break;
            case PAGE_TAB3:
                button = rb_tab3;
                break;
        }
        // 清除侦听器
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Plays the scale animation on the button that changed before switching pages.
        button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.small_big_scale));
        switch (button.getId()) {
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
        super.onResume();
        doUpdateVersion();
        // Token login runs on each resume, but only when both the token and the phone are stored.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String phone = sps.getPreferenceValue("phone", "");
        if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(phone)) {
            doTokenLogin();
        }
    }

    public void doUpdateVersion() {
    }

    /**
     * Returns the integer versionCode as text, for example 12 becomes "12", and falls back to
     * "1.0" if the package lookup fails.
     */
    public String getVersionCode(Context ctx) {
        String versionCode = "1.0";
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Unlike getVersionCode, this passes a lookup failure on to the caller.
     */
    private String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packageInfo.versionName;
    }

    private ScrHandler mHandler;

    public void doTokenLogin() {
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String phone = sps.getPreferenceValue("phone", "");
        if (!TextUtils.isEmpty(tokenid)) {
            TextUtils.isEmpty(phone);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: with mExitTime 0, a press at 10000 ms shows the toast and stores 10000; a
            // press at 11500 ms (1500 apart) closes every activity; a press at 12500 ms would show
            // the toast again.
            if((System.currentTimeMillis() - mExitTime) > 2000){
                Toast.makeText(this, getString(R.string.quit_again),Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                ZZApplication.getInstance().finishAll();
            }
            // Returning true consumes the back key, so the default finish never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles update messages: 1 shows the update dialog, 2 stores the download path, 4 closes the
     * progress dialog and installs, and 5 updates the bar. Codes 2 and 4 come through
     * dispatchMessage, so they run on the calling worker thread; code 5 is queued to the main
     * looper.
     */
    private class ScrHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what ==1) {
                // runOnUiThread makes sure the dialog is built on the main thread, whichever
                // thread delivered message 1.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
            }
            if (msg.what == 2) {
                filePath = (String)msg.obj;
            } else if (4 == msg.what) {
                if (null != mProgress) {
                    mProgress.dismiss();
                }
                filePath = (String) msg.obj;
                startInstall();
            } else if (5 == msg.what) {
                // arg2 carries MAX (100) and arg1 the percent computed in downloadFile.
                pro.setMax(msg.arg2);
                pro.setProgress(msg.arg1);
            }
        }
    }

    /**
     * Builds the dialog only on the first call; later calls show the same instance with the text
     * it was built with.
     */
    private void showDialog() {
        if (null == mDialog) {
            mDialog = new Dialog(NewMainActivity.this, R.style.dialog_default_style);
            View popview = LayoutInflater.from(NewMainActivity.this).inflate(R.layout.customview_popconfirmview_uikit, null);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(popview);
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mDialog.getWindow().getAttributes();
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // The dialog cannot be dismissed by back or by an outside tap, so only its buttons
            // close it.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            LinearLayout dialogLayout = mDialog.findViewById(R.id.ll_layout);
            ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
            ScreenUtil.init(NewMainActivity.this);
            params.width = ScreenUtil.getDialogWidth();
            dialogLayout.setLayoutParams(params);
            TextView mTitle = mDialog.findViewById(R.id.title);
            // The title is the update_title string followed directly by the version text.
            mTitle.setText(NewMainActivity.this.getString(R.string.update_title) + version);
            TextView content = mDialog.findViewById(R.id.content);
            content.setText(notice);
            if (updateModel) {
                //强制更新
                ((TextView) mDialog.findViewById(R.id.yes)).setText(NewMainActivity.this.getString(R.string.update_ok));
                mDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        startUpdate();
                        mDialog.dismiss();
                    }
                });
                mDialog.findViewById(R.id.cancel).setVisibility(View.GONE);
            } else {
                //非强制更新
                ((TextView) mDialog.findViewById(R.id.yes)).setText(NewMainActivity.this.getString(R.string.update_ok));
                ((TextView) mDialog.findViewById(R.id.cancel)).setText(NewMainActivity.this.getString(R.string.update_cancel));
                mDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        startUpdate();
                        mDialog.dismiss();
                    }
                });
                mDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                mDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mDialog.dismiss();
                    }
                });
            }
        }
        mDialog.show();
    }

    /**
     * The progress dialog is created first, so pro exists before any message 5 arrives.
     */
    private void startUpdate() {
        showProgress();
        downloadApk(NewMainActivity.this, getString(R.string.app_name), versionStr, apkUrl);
    }

    /**
     * Subfolder name passed to getExternalFilesDir, or appended to the internal files directory
     * when external storage is not mounted.
     */
    private static final String downloadPath = "/apks";
    /**
     * Static flag that is true while a download runs; it is cleared on failure or when the
     * installer starts.
     */
    public static boolean isLoading = false;

    /**
     * downloadFile only starts a thread, so this catch covers thread start-up; download errors are
     * handled inside the thread.
     */
    private void downloadApk(Context ctx, String name, String version, String downloadUrl) {
        try {
            downloadFile(name, version, downloadUrl);
        } catch (Exception e) {
            isLoading = false;
        }
    }

    private ProgressBar pro;
    private Dialog mProgress;
    private int start;
    private int MAX;

    /**
     * Each call creates a new progress dialog and resets progress to 0 of 100. It cannot be
     * cancelled: message 4 or a failed download dismisses it.
     */
    private void showProgress() {
        start = 0;
        MAX = 100;
        View popview = LayoutInflater.from(NewMainActivity.this).inflate(R.layout.dialog_update_version, null);
        mProgress = new Dialog(NewMainActivity.this, R.style.dialog_default_style);
        mProgress.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgress.setContentView(popview);
        mProgress.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        mProgress.getWindow().getAttributes();
        mProgress.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        LinearLayout dialogLayout = mProgress.findViewById(R.id.ll_layout);
        ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
        ScreenUtil.init(NewMainActivity.this);
        params.width = ScreenUtil.getDialogWidth();
        dialogLayout.setLayoutParams(params);
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        pro = mProgress.findViewById(R.id.progressBar_download);
        pro.setMax(MAX);
        pro.setProgress(start);
        mProgress.show();

    }

    private void downloadFile(final String name, final String version, final String downloadUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isLoading = true;
                    // The name is the MD5 of app name plus version, so downloading the same
                    // version reuses one file name.
                    String fileName = MD5.get(name + version) + ".apk";
                    String storePath = "";
                    // The app-specific external directory is used when the medium is mounted;
                    // otherwise the internal files directory is used.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        storePath = getExternalFilesDir(downloadPath).getAbsolutePath();
                    } else {
                        storePath = getFilesDir() + File.separator + downloadPath;
                    }
                    File file = new File(storePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File apkFile = new File(storePath, fileName);
                    // createNewFile does nothing if the file exists; the FileOutputStream below
                    // truncates it either way.
                    apkFile.createNewFile();
                    Message pathMsg = mHandler.obtainMessage();
                    pathMsg.obj = storePath + File.separator + fileName;
                    pathMsg.what = 2;
                    // Sent before the connection opens, so filePath is already set when later
                    // messages arrive.
                    mHandler.dispatchMessage(pathMsg);

                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // Progress is computed in bytes. Without a content length it stays at 0.
                    int length = conn.getContentLength();
                    BufferedInputStream inStream = new BufferedInputStream(conn.getInputStream());
                    FileOutputStream outStream = new FileOutputStream(apkFile);
                    BufferedOutputStream bfos = new BufferedOutputStream(outStream);

                    // Reads in 2 KB chunks.
                    byte[] buffer = new byte[1024 * 2];
                    int len = 0;
                    while ((len = inStream.read(buffer)) != -1) {
                        bfos.write(buffer, 0, len);
                        // Flushing each chunk keeps apkFile.length() equal to the bytes written,
                        // which the percent below relies on.
                        bfos.flush();
                        // Percent is bytes written times 100 divided by total bytes. For example,
                        // 512 KB of 2048 KB gives 25, and progress reaches MAX at 100.
                        if (length > 0) {
                            start = (int) (apkFile.length() * 100 / length);
                        }
                        // A progress message is queued for every chunk read, even when the percent
                        // has not changed.
                        mHandler.sendMessage(mHandler.obtainMessage(5, start, MAX, storePath + "/" + fileName));
                    }
                    inStream.close();
                    bfos.flush();
                    bfos.close();
                    conn.disconnect();
                    // Message 4 is delivered synchronously once, after the whole file is written.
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
                            if (null != mProgress) {
                                mProgress.dismiss();
                            }
                            Toast.makeText(NewMainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        }).start();
    }

    /**
     * Written by messages 2 and 4 and read by startInstall.
     */
    private String filePath;

    /**
     * 安装应用
     */
    private void startInstall() {
        // Opens the system installer for the APK at filePath.
        isLoading = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
            data = FileProvider.getUriForFile(NewMainActivity.this, "com.ls2021.androidinforecover.provider", new File(filePath));
            // The read grant lets the installer open the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(new File(filePath));
            // Older systems take the plain file Uri, and NEW_TASK is added for the launch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /*==================动态获取权限START==================*/
    protected String[] needPermissions = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Requests the permissions in the list that are denied, with request code 0. Below Android
     * 6.0, or with a target below it, permissions are granted at install time, so it returns at
     * once.
     */
    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                return;
            }
            needRequestPermissonList = findDeniedPermissions(permissions);
            // null means findDeniedPermissions failed; an empty list means nothing needs asking.
            if (null == needRequestPermissonList
                || needRequestPermissonList.size() <= 0) {
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        try {
            String[] array = needRequestPermissonList.toArray(
                new String[needRequestPermissonList.size()]);
            // getMethod finds the public requestPermissions that Activity inherits, looked up by
            // name and signature at run time.
            Method met = getClass().getMethod("requestPermissions",
                new Class[] { String[].class, int.class });
            met.invoke(this, new Object[] { array, 0 });
        } catch (Throwable e) {

        }
    }

    /**
     * Returns the permissions that are not granted or for which a rationale should be shown;
     * returns an empty list below Android 6.0, and null if an error is thrown.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        try {
            List<String> needRequestPermissonList = new ArrayList<String>();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                return needRequestPermissonList;
            }
            for (String perm : permissions) {
                if (checkMySelfPermission(perm) != PackageManager.PERMISSION_GRANTED
                    || shouldShowMyRequestPermissionRationale(perm)) {
                    needRequestPermissonList.add(perm);
                }
            }

            return needRequestPermissonList;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private int checkMySelfPermission(String perm) {
        // If reflection fails, PERMISSION_DENIED is returned, so the permission counts as not
        // granted.
        int ret = PackageManager.PERMISSION_DENIED;
        try {
            Method met = getClass().getMethod("checkSelfPermission",
                new Class[] { String.class });
            // checkSelfPermission returns an int, which the reflective call boxes into an Integer.
            ret = (Integer) met.invoke(this, new Object[] { perm });
        } catch (Throwable e) {

        }
        return ret;
    }

    /**
     * Calls shouldShowRequestPermissionRationale through reflection; any failure leaves the result
     * false.
     */
    private boolean shouldShowMyRequestPermissionRationale(String perm) {
        boolean ret = false;
        try {
            Method met = getClass().getMethod(
                "shouldShowRequestPermissionRationale",
                new Class[] { String.class });
            ret = (Boolean) met.invoke(this, new Object[] { perm });
        } catch (Throwable e) {

        }
        return ret;
    }
    /*==================动态获取权限END==================*/

    /**
     * 提示用户授权弹出框
     */
    public void showAuthDialog() {
        try {
            if (null != mDialog && mDialog.isShowing()) {
                return;
            }
            mDialog = new Dialog(this, R.style.dialog_default_style);
            View popview = LayoutInflater.from(this).inflate(R.layout.customview_auth, null);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(popview);
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mDialog.getWindow().getAttributes();
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            LinearLayout dialogLayout = mDialog.findViewById(R.id.ll_layout);
            ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
            ScreenUtil.init(this);
            params.width = ScreenUtil.getDialogWidth();
            dialogLayout.setLayoutParams(params);
            TextView content = mDialog.findViewById(R.id.content);
            // The text says that storage read and write access is needed and that refusing it
            // stops the feature from working.
            SpannableStringBuilder spannableString = new SpannableStringBuilder("缩进信息数据找回与恢复功能，需要用到手机数据读写权限，拒绝权限将导致功能不能够正常的使用！");

            // The transparent colour makes the first two characters invisible, so they read as a
            // blank indent before the text.
            spannableString.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            content.setText(spannableString);
            // Lets the text scroll if it is taller than the content view.
            content.setMovementMethod(ScrollingMovementMethod.getInstance());

            mDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Sets isFirstAuth to false before the permission request starts.
                    sps.setPreferenceValue("isFirstAuth", false);
                    checkPermissions(needPermissions);
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
