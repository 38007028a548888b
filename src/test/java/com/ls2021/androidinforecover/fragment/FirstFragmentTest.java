/*
 * Checks the home tab that each main screen opens with: storage labels and pie chart built from
 * the registered file-system stats, brand text, and category buttons that start FileScanActivity.
 * The home helper builds a main activity and checks the shared labels and chart. answer consumes
 * the permission-request intent a tap produces and feeds a grant or denial back to the activity,
 * so the scan that follows is the next started activity. The tests cover first-time grant, Huawei
 * denial and interrupted requests, and storage that reports zero blocks, including HomeFragment
 * hosted on its own.
 */
package com.ls2021.androidinforecover.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.activity.FileScanActivity;
import com.ls2021.androidinforecover.activity.NewMainActivity;
import com.ls2021.androidinforecover.activity.NewMainHuaWeiActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** J3: the home tab's storage labels, pie chart and category buttons, as the main screens show them. */
@RunWith(RobolectricTestRunner.class)
public class FirstFragmentTest {

    @Before
    public void setUp() {
        ZZApplication.isShowAd = false;
        // 64 GB in 4 KB blocks, 16 GB of them free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16777216, 4194304, 4194304);
    }

    private static String text(Fragment f, int id) {
        // Reads the text of a TextView inside the fragment's view.
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Checks the labels and chart of the main screen's home tab; returns the tab. */
    private static Fragment home(Class<? extends AppCompatActivity> main) {
        Fragment f = Robolectric.buildActivity(main).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.container);
        // Used space is total minus free: 64 − 16 = 48 GB, shown with two decimal places.
        assertEquals("总空间:64.00GB", text(f, R.id.tv_desc_total));
        assertEquals("已使用:48.00GB", text(f, R.id.tv_desc_used));
        assertEquals("还剩余:16.00GB", text(f, R.id.tv_left));
        assertEquals("手机品牌:" + Build.BRAND, text(f, R.id.tv_brand));
        PieChart chart = f.getView().findViewById(R.id.mPieChart);
        // The centre text is the used share: 48 / 64 = 75%.
        assertEquals("75%", chart.getCenterText());
        List<Entry> split = chart.getData().getDataSet().getYVals();
        // The first chart entry is the used 48 and the second the free 16; the label lookup below
        // ties the first entry to "已使用".
        assertEquals(48f, split.get(0).getVal(), 0.001f);
        assertEquals(16f, split.get(1).getVal(), 0.001f);
        assertEquals("已使用", chart.getData().getXVals().get(split.get(0).getXIndex()));
        return f;
    }

    private static void assertScan(Activity a, String type, String name) {
        // The looper is idled first, so a scan posted after a permission result has started before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        // The class, type extra and name extra are joined into one string, so a single assert
        // reports all three together.
        assertEquals(FileScanActivity.class.getName() + type + name,
                i.getComponent().getClassName() + i.getStringExtra("type") + i.getStringExtra("name"));
    }

    /** The system's answer to the storage request that the tap made. */
    private static void answer(Activity main, int result) {
        // Robolectric records a permission request as a started activity with this action; taking
        // it here leaves the scan as the next start.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"}, req.requestedPermissions);
        // The same result is given for both requested permissions, in the order they were
        // requested.
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{result, result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first tap asks for storage access and scans once granted; later taps scan at once. */
    @Test
    public void homeShowsStorageAndStartsScanAfterFirstPermission() {
        Fragment f = home(NewMainActivity.class);
        Activity main = f.getActivity();
        f.getView().findViewById(R.id.bt_video).performClick();
        answer(main, PackageManager.PERMISSION_GRANTED);
        assertScan(main, "1", "视频");
        // The second tap must scan at once: a new permission request would be the next started
        // activity and make assertScan fail.
        f.getView().findViewById(R.id.bt_excel).performClick();
        assertScan(main, "6", "文档");
        // Nothing else was started, so each tap produced exactly one scan.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Huawei: export wording; a first denial explains once, and "以后就这样使用" scans anyway. */
    @Test
    public void huaweiHomeShowsStorageAndScansAfterDenial() {
        ZZApplication.qudao = "huawei";
        Fragment f = home(NewMainHuaWeiActivity.class);
        Activity main = f.getActivity();
        assertEquals("数据导出", text(f, R.id.tv_title_mark1));
        assertEquals("文档导出", text(f, R.id.tv_title_mark2));
        f.getView().findViewById(R.id.bt_weichat_img).performClick();
        answer(main, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // After the denial only the explanation dialog shows; no scan starts until its positive
        // button is clicked.
        assertNull(shadowOf(main).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertScan(main, "101", "图片");
    }

    /** Huawei: an interrupted request, which the system answers with no results, counts as a denial. */
    @Test
    public void huaweiHomeTakesInterruptedRequestAsDenial() {
        ZZApplication.qudao = "huawei";
        Fragment f = home(NewMainHuaWeiActivity.class);
        Activity main = f.getActivity();
        f.getView().findViewById(R.id.bt_weichat_img).performClick();
        shadowOf(main).getNextStartedActivity();
        // Empty permission and result arrays stand for a request the system cut short, which the
        // Huawei home treats as a denial.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("数据读取权限被拒绝，导致功能无法正常使用。\n",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** Storage that reports no total shows 0% on every home page instead of failing to open. */
    @Test
    public void storageWithNoTotalShowsZeroPercent() {
        // Zero blocks make total, free and used all zero, which would divide by zero in a
        // percentage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 0, 0, 0);
        // Both channels build NewMainActivity with only the static channel changed between them.
        for (String channel : Arrays.asList("official", "huawei")) {
            ZZApplication.qudao = channel;
            Fragment f = Robolectric.buildActivity(NewMainActivity.class).setup().get()
                    .getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals("已使用:0.00GB", text(f, R.id.tv_desc_used));
            assertEquals("0%", ((PieChart) f.getView().findViewById(R.id.mPieChart)).getCenterText());
        }
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds HomeFragment synchronously, so its views can be read at once without
        // idling the looper.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HomeFragment.newInstance("")).commitNow();
        assertEquals("已使用:0.00GB", ((TextView) host.findViewById(R.id.tv_desc_used)).getText().toString());
    }
}
