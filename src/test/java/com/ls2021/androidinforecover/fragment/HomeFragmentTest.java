/*
 * Hosts the home fragment in a bare activity and checks the storage figures, the drawn ring, the
 * label wrapping and where each button leads under the static flags on ZZApplication. setUp resets
 * those flags and registers fake storage stats before each test. host() builds a fresh page. tap()
 * clicks, drains the main looper and pops the next started intent. restoreTitle() opens that
 * intent as Activity_Restore to read its title. The ad test needs a running stub server and a
 * fixed order: tap while logged out, log in, tap, mark the account paid, log in again, tap.
 */
package com.ls2021.androidinforecover.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.TestSupport;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.activity.FileScanActivity;
import com.ls2021.androidinforecover.activity.LoginMainActivity;
import com.ls2021.androidinforecover.activity.VipPayActivity;
import com.ls2021.androidinforecover.widgets.viewpagercard.Activity_Restore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import stubserver.AppServer;

/** J18: HomeFragment added to an activity by a caller; storage ring, buttons, chat/friends modes. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() {
        ZZApplication.isShowAd = false;
        // Under mode "2" both the chat and the friends buttons open the restore screen; the
        // device-support test overrides this with "1" and "3".
        ZZApplication.switchRemarkMode = "2";
        // 64 GB in 4 KB blocks, 16 GB of them free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16777216, 4194304, 4194304);
    }

    private static AppCompatActivity host() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow runs the transaction synchronously, so the fragment's views can be found as
        // soon as host returns.
        a.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HomeFragment.newInstance("")).commitNow();
        return a;
    }

    /** Taps a button and returns the screen it starts. */
    private static Intent tap(AppCompatActivity a, int id) {
        a.findViewById(id).performClick();
        // Drains work posted by the click, so a screen it starts is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started nothing, which the device-support test relies on.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens Activity_Restore from the intent and returns its title. */
    private static String restoreTitle(Intent intent) {
        Activity_Restore r = Robolectric.buildActivity(Activity_Restore.class, intent).setup().get();
        // Every restore screen reached here must show this contact number in its tip, whichever
        // button opened it.
        assertTrue(((TextView) r.findViewById(R.id.tv_restore_tip)).getText().toString().contains("123456789"));
        return ((TextView) r.findViewById(R.id.tv_base_title)).getText().toString();
    }

    private static String text(AppCompatActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsStorageRingAndStartsScansAndRestore() {
        AppCompatActivity home = host();
        // Used space is total minus free, 64 − 16 = 48 GB, and all three figures print with two
        // decimals.
        assertEquals("总空间:64.00GB", text(home, R.id.tv_desc_total));
        assertEquals("已使用:48.00GB", text(home, R.id.tv_desc_used));
        assertEquals("还剩余:16.00GB", text(home, R.id.tv_left));
        // After the 2 s animation the ring is filled clockwise from the top to 75%: the bottom of
        // the ring is filled, the upper-left quarter is not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        View ring = home.findViewById(R.id.memory_view);
        Bitmap bm = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(bm));
        // edge insets the probes a twentieth of the width so they land on the ring stroke.
        // diagonal steps from the centre along 45° (0.707 ≈ cos 45°) toward the upper left.
        // Example: a 400 px ring gives c = 200, edge = 20, diagonal = 200 − 127 = 73, so the probe
        // is (73, 73). Filled clockwise from the top, that spot is reached only after 75%.
        int c = ring.getWidth() / 2, edge = ring.getWidth() / 20, diagonal = c - (int) ((c - edge) * 0.707);
        // The bottom is the halfway point of the sweep, so at 75% it must show the fill colour
        // rather than the grey track.
        assertEquals(0xFF2F80ED, bm.getPixel(c, ring.getHeight() - edge));
        assertEquals(0xFFE0E0E0, bm.getPixel(diagonal, diagonal));

        // On a 360 dp wide page each label of the first row of scan buttons shows on one line.
        View page = home.findViewById(android.R.id.content);
        float dp = page.getResources().getDisplayMetrics().density;
        // Measures and lays out at a fixed 360 × 640 dp phone size, so the line counts do not
        // depend on the test display.
        page.measure(View.MeasureSpec.makeMeasureSpec((int) (360 * dp), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (640 * dp), View.MeasureSpec.EXACTLY));
        page.layout(0, 0, (int) (360 * dp), (int) (640 * dp));
        for (int id : new int[]{R.id.bt_video, R.id.bt_voice, R.id.bt_all_pic, R.id.bt_dicm}) {
            assertEquals(1, ((TextView) home.findViewById(id)).getLineCount());
        }

        Intent scan = tap(home, R.id.bt_dicm);
        // The extras are type "10" and name "图片". They are concatenated after the class name so
        // one assertion checks all three.
        assertEquals(FileScanActivity.class.getName() + "10图片",
                scan.getComponent().getClassName() + scan.getStringExtra("type") + scan.getStringExtra("name"));
        assertEquals("微信聊天记录恢复", restoreTitle(tap(home, R.id.bt_chat)));
        assertEquals("微信好友恢复", restoreTitle(tap(home, R.id.bt_friends)));
    }

    @Test
    public void modesOneAndThreeSayDeviceNotSupported() {
        // Mode "1" blocks the chat button and mode "3" blocks the friends button; the other button
        // in each mode is not checked here.
        for (String mode : new String[]{"1", "3"}) {
            ZZApplication.switchRemarkMode = mode;
            AppCompatActivity home = host();
            // null means the tap started no screen, and the dialog below is shown instead.
            assertEquals(null, tap(home, mode.equals("1") ? R.id.bt_chat : R.id.bt_friends));
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals("暂时不支持该机型，如有需要请联系我们！",
                    ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        }
    }

    @Test
    public void withAdsTheVipGateComesFirst() throws Exception {
        // With ads on, the chat and friends buttons are gated by login and payment.
        ZZApplication.isShowAd = true;
        AppServer server = TestSupport.startServer();
        try {
            // When logged out, the gate sends the user to the login screen.
            assertEquals(LoginMainActivity.class.getName(), tap(host(), R.id.bt_chat).getComponent().getClassName());
            TestSupport.login("13900000018", "pw");
            // When logged in but not paid, the gate sends the user to the payment screen.
            assertEquals(VipPayActivity.class.getName(), tap(host(), R.id.bt_friends).getComponent().getClassName());
            server.markPaid("13900000018");
            // Logging in again after markPaid is needed before the gate lets the tap through to
            // the restore screen.
            TestSupport.login("13900000018", "pw");
            assertEquals("微信好友恢复", restoreTitle(tap(host(), R.id.bt_friends)));
        } finally {
            // Stopping in finally means a failed assertion does not leave the stub server running
            // into later tests.
            server.stop();
        }
    }
}
