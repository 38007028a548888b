/*
 * Application subclass that holds app-wide static settings and a list of open activities for the
 * whole process. onCreate stores the singleton and reads the CHANNEL manifest meta-data into
 * qudao, so getInstance returns null until onCreate has run. Each screen registers itself with
 * addActivity in its own onCreate. finishAll closes every registered activity that is still open
 * and empties the list. onCreate does not call initSDK, so the QbSdk pre-initialisation only
 * happens when a caller invokes it.
 */
package com.ls2021.androidinforecover;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.List;

public class ZZApplication extends Application {
    private static ZZApplication instance;

    /**
     * 渠道名，取自清单里的 CHANNEL；取不到时为 ""
     */
    public static String qudao = "";
    public static boolean isShowAd = false;
    public static boolean isJiaMi = false;
    public static String switchRemarkMode = "";
    /**
     * 用户协议、隐私政策
     */
    public static String YhXieYi = "file:///android_asset/user_agreement.html";
    public static String YsXieYi = "file:///android_asset/privacy_policy.html";
    public static String shareUrl = "推荐一款手机数据恢复软件，下载地址：";
    /**
     * 服务器地址，默认为本机
     */
    public static String serverUrl = "http://127.0.0.1:8099";

    /**
     * Entries stay here until finishAll clears the list, and the same activity can be added twice
     * because an ArrayList keeps duplicates.
     */
    private final List<Activity> activityList = new ArrayList<>();

    public static ZZApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            // Without GET_META_DATA the returned metaData is null, and the channel would always
            // end up as "".
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String channel = info.metaData == null ? null : info.metaData.getString("CHANNEL");
            // qudao becomes "" when there is no meta-data bundle, no CHANNEL key, or a value that
            // is not a string, because Bundle.getString returns null in each of these cases.
            qudao = channel == null ? "" : channel;
        } catch (Exception e) {
            Log.e("ZZApplication", "channel", e);
        }
    }

    /**
     * QbSdk.preInit runs asynchronously, and these callbacks only log the result, so nothing here
     * waits for it or depends on it.
     */
    public void initSDK() {
        // X5 内核初始化，加载失败时文件预览使用系统能力
        QbSdk.preInit(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.e("xxx", "onViewInitFinished isX5=" + isX5);
            }
        });
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void finishAll() {
        for (Activity activity : activityList) {
            // A duplicate entry, or an activity the user already closed, reports isFinishing and
            // is skipped rather than finished again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared after the loop, because removing entries during the for-each would
        // throw ConcurrentModificationException.
        activityList.clear();
    }
}
