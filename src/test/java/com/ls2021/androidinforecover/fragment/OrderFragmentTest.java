/*
 * Opens the main screen's second tab and checks that each tile starts the restored-files list with
 * the right type and name. historyTab() picks the only fragment that is not hidden. tapTile()
 * clicks a tile, asserts which screen it started and returns that intent for the extra checks. The
 * plain screen with ads off opens lists directly. The Huawei screen with ads on puts each tap
 * behind the login and payment gate. That path needs the stub server and the sequence: tap while
 * logged out, log in, tap, mark paid, log in again, tap.
 */
package com.ls2021.androidinforecover.fragment;

import static com.ls2021.androidinforecover.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.TestSupport;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.activity.FileScanRestoreActivity;
import com.ls2021.androidinforecover.activity.LoginMainActivity;
import com.ls2021.androidinforecover.activity.NewMainActivity;
import com.ls2021.androidinforecover.activity.NewMainHuaWeiActivity;
import com.ls2021.androidinforecover.activity.VipPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.AppServer;

/** J10: the history tab's tiles open the restored-files list of their kind, behind the gate. */
@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {
    private AppServer server;
    private AppCompatActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the main screen, taps the second tab and returns the fragment it shows. */
    private Fragment historyTab(Class<? extends AppCompatActivity> cls) {
        main = Robolectric.buildActivity(cls).setup().get();
        main.findViewById(R.id.rb_tab2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The other tab fragments stay added but hidden, so the visible one is the history tab.
        // get() throws if every fragment is hidden.
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).findFirst().get();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private Intent tapTile(Fragment f, int id, Class<?> expected) {
        f.getView().findViewById(id).performClick();
        // Reading the started intent consumes it, so each tap is checked on its own.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void restoredTabTilesOpenTheListOfTheirKind() {
        // Ads off means no login or payment gate, so every tile opens its list straight away.
        ZZApplication.isShowAd = false;
        Fragment tab = historyTab(NewMainActivity.class);
        assertSame(OrderFragment.class, tab.getClass());
        assertEquals("已恢复", text(tab, R.id.tv_title));
        assertEquals("已恢复视频", text(tab, R.id.tv_back_video));
        int[] tiles = {R.id.ll_video, R.id.ll_voice, R.id.ll_image, R.id.ll_picture, R.id.ll_word,
                R.id.ll_pdf, R.id.ll_ppt, R.id.ll_excel, R.id.ll_rar, R.id.ll_txt};
        // Pairs by index with tiles: ll_video gives type "1" and name "视频", and ll_picture gives
        // "10" and "图片", the same pair as the home screen's bt_dicm button.
        String[] opened = {"1视频", "2语音", "8图片", "10图片", "3文档", "4文档", "5文档", "6文档", "7文档", "9文档"};
        for (int i = 0; i < tiles.length; i++) {
            Intent list = tapTile(tab, tiles[i], FileScanRestoreActivity.class);
            assertEquals(opened[i], list.getStringExtra("type") + list.getStringExtra("name"));
        }
    }

    @Test
    public void exportedTabSendsToLoginThenVipPayAndOpensListsForVip() throws Exception {
        // The channel and ad flag are set before the Huawei screen is built; with them, this
        // screen shows HuaWeiOrderFragment and gates its tiles.
        ZZApplication.qudao = "huawei";
        ZZApplication.isShowAd = true;
        Fragment tab = historyTab(NewMainHuaWeiActivity.class);
        assertSame(HuaWeiOrderFragment.class, tab.getClass());
        assertEquals("已导出", text(tab, R.id.tv_title));
        assertEquals("已导出Word", text(tab, R.id.tv_back_word));
        tapTile(tab, R.id.ll_word, LoginMainActivity.class);
        login("13900000006", "pw");
        // Logged in but unpaid, the same tile leads to the payment screen.
        tapTile(tab, R.id.ll_word, VipPayActivity.class);
        server.markPaid("13900000006");
        // Logging in again after markPaid is needed before the tile opens the list.
        login("13900000006", "pw");
        assertEquals("3", tapTile(tab, R.id.ll_word, FileScanRestoreActivity.class).getStringExtra("type"));
    }
}
