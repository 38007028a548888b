/*
 * Covers the splash screen: the privacy dialog, the config call to a local stub server, and the
 * routing that follows. Each test starts its own AppServer and stops it afterwards, so config
 * values put into server.config apply only to that test. The agree helper clicks the dialog's yes
 * button and waits for the activity start that comes after the server reply. Other tests cover a
 * refused dialog, a failed config call, the agreement links, and SplashActivity.start finishing
 * the activities that are already running.
 */
package com.ls2021.androidinforecover.activity;

import static com.ls2021.androidinforecover.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.TestSupport;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** J1: first launch, privacy consent, app config and routing by channel. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps config entries and state from carrying over between tests.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the intent the splash screen starts once consent is given; fails if the dialog is
     * not showing.
     */
    private static Intent agree(SplashActivity splash) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes).performClick();
        // The wait uses peek, which leaves the intent in place, so the get on the next line can
        // still return it and remove it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void agreeStoresConsentAppliesConfigAndOpensMain() throws Exception {
        // switchJiami "1" and switchRemark "3" are expected back as isJiaMi true and
        // switchRemarkMode "3" after the config call.
        server.config.put("switchJiami", "1");
        server.config.put("switchRemark", "3");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = agree(splash);
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(ZZApplication.isShowAd);
        assertTrue(ZZApplication.isJiaMi);
        assertEquals("3", ZZApplication.switchRemarkMode);
        // Consent is stored under IS_AGREE_PRIVACY_PROTOCOL; the false default means a missing key
        // reads as not agreed.
        assertTrue(new SharedPreferencesSettings(splash).getPreferenceValue("IS_AGREE_PRIVACY_PROTOCOL", false));

        // A second launch skips the dialog and goes straight to the config call.
        ShadowDialog.reset();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // An activity start with no dialog shows that the stored consent sends this launch
        // straight to the config call.
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void huaweiChannelOpensHuaweiMainAndMatchingVersionTurnsAdOff() throws Exception {
        // With the "huawei_store" channel and switchUrl "1", the test expects the Huawei main
        // screen and the ad flag off.
        ZZApplication.qudao = "huawei_store";
        server.config.put("switchUrl", "1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = agree(splash);
        assertEquals(NewMainHuaWeiActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(ZZApplication.isShowAd);
    }

    @Test
    public void disagreeFinishesAndStoresNothing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(new SharedPreferencesSettings(splash).getPreferenceValue("IS_AGREE_PRIVACY_PROTOCOL", false));
        // Cancelling leaves the static channel at "official".
        assertEquals("official", ZZApplication.qudao);
    }

    @Test
    public void failedConfigCallToasts() throws Exception {
        // Stopping the server before launch makes the config call fail, so the only result is the
        // network-error toast and no next activity.
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity returns null here because the failed call started nothing.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void agreementLinksOpenBundledPages() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.privacy_protocol_content1).performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(ProgressWebActivity.class.getName(), intent.getComponent().getClassName());
        // Each agreement link starts ProgressWebActivity with the matching ZZApplication constant
        // in its url extra.
        assertEquals(ZZApplication.YhXieYi, intent.getStringExtra("url"));
        dialog.findViewById(R.id.privacy_protocol_content2).performClick();
        assertEquals(ZZApplication.YsXieYi, shadowOf(splash).getNextStartedActivity().getStringExtra("url"));
        // Removing the android_asset prefix gives the asset path; AssetManager.open throws if no
        // such page is bundled.
        assertNotNull(splash.getAssets().open(ZZApplication.YsXieYi.substring("file:///android_asset/".length())));
    }

    @Test
    public void startFinishesRegisteredActivities() {
        Activity submit = Robolectric.buildActivity(SubmitActivity.class).setup().get();
        // Calling start with a running SubmitActivity finishes that activity and launches the
        // splash screen from it.
        SplashActivity.start(submit);
        assertTrue(submit.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
    }
}
