/*
 * Drives the main screen's bottom tabs and back-key handling for both the default and the Huawei
 * main activity under Robolectric. The shared tapTabs helper clicks the tab radio buttons, runs
 * pending main-looper work and then requires exactly one visible fragment of the expected class.
 * The first test also checks that views survive tab switches, that tab icons are scaled, and that
 * two back presses finish the main screen along with another live activity. The Huawei test sets
 * the static channel field before building its activity and reuses the same tab walk.
 */
package com.ls2021.androidinforecover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.fragment.FirstFragment;
import com.ls2021.androidinforecover.fragment.HuaWeiFirstFragment;
import com.ls2021.androidinforecover.fragment.HuaWeiMeDouDianFragment;
import com.ls2021.androidinforecover.fragment.HuaWeiOrderFragment;
import com.ls2021.androidinforecover.fragment.MeDouDianFragment;
import com.ls2021.androidinforecover.fragment.OrderFragment;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** J2: the main screen's three tabs and double back to quit; the huawei variant. */
@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    @Before
    public void setUp() {
        // The static flag is set before each test so every test starts from the same known value.
        ZZApplication.isShowAd = false;
        // Robolectric's registerStats takes block count, free blocks and available blocks:
        // 16777216 blocks of 4 KB make 64 GB in total, with 4194304 blocks (16 GB) free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16777216, 4194304, 4194304);
    }

    /** Taps tabs 2, 3 and 1 in turn; after each tap only the expected fragment shows. */
    private static void tapTabs(AppCompatActivity main, Class<?>... expected) {
        // Tabs 2 and 3 are tapped first and tab 1 last, so the walk ends back on the home tab the
        // activity opened with.
        int[] tabs = {R.id.rb_tab2, R.id.rb_tab3, R.id.rb_tab1};
        for (int i = 0; i < 3; i++) {
            main.findViewById(tabs[i]).performClick();
            // The click only queues the fragment transaction, so the main looper is idled before
            // the fragment list is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The manager keeps every fragment it has added, so only the fragments that are not
            // hidden count as showing.
            List<Fragment> shown = main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> !f.isHidden()).collect(Collectors.toList());
            assertEquals(1, shown.size());
            assertSame(expected[i], shown.get(0).getClass());
        }
    }

    @Test
    public void tabsSwitchFragmentsKeepViewsAndDoubleBackQuits() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The container's fragment is read before any tab is tapped, so this is the fragment that
        // was added at startup.
        Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.container);
        View firstView = first.getView();
        tapTabs(main, OrderFragment.class, MeDouDianFragment.class, FirstFragment.class);
        // The same view object after a full tab cycle means the home fragment is hidden and shown
        // again, not recreated.
        assertSame(firstView, first.getView());
        for (int id : new int[]{R.id.rb_tab1, R.id.rb_tab2, R.id.rb_tab3}) {
            Drawable top = ((RadioButton) main.findViewById(id)).getCompoundDrawables()[1];
            assertTrue(top.getMinimumWidth() > 0);
            // The top drawable's bounds are half its minimum width, using integer division: a
            // minimum width of 97 must give bounds 48 pixels wide.
            assertEquals(top.getMinimumWidth() / 2, top.getBounds().width());
        }

        Activity other = Robolectric.buildActivity(SubmitActivity.class).setup().get();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows the quit_again toast and leaves the activity running.
        assertEquals(main.getString(R.string.quit_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void huaweiMainShowsHuaweiTabs() {
        // The channel field is static and is set before the Huawei activity is built.
        ZZApplication.qudao = "huawei";
        NewMainHuaWeiActivity main = Robolectric.buildActivity(NewMainHuaWeiActivity.class).setup().get();
        // The middle tab must carry the Huawei label before the Huawei fragments are walked.
        assertEquals(main.getString(R.string.tab_huawei2), ((RadioButton) main.findViewById(R.id.rb_tab2)).getText().toString());
        tapTabs(main, HuaWeiOrderFragment.class, HuaWeiMeDouDianFragment.class, HuaWeiFirstFragment.class);
    }
}
