/*
 * Drives the Mine tab of both main screens against a stub server, covering logged-out and
 * logged-in views, logout, refused tokens, the banner, customer service, sharing and the agreement
 * rows. The public static helpers build a main screen, switch to the third tab and reach into the
 * fragment at index 1 of the support fragment manager. Login state lives in the app's shared
 * preferences, read through sps, and in the server's paid flag. After a login, the tests pause and
 * resume the controller so the tab reloads. Replies arrive asynchronously, so waitFor polls until
 * the view catches up.
 */
package com.ls2021.androidinforecover.fragment;

import static com.ls2021.androidinforecover.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.os.*;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;
import androidx.appcompat.app.AppCompatActivity;
import com.ls2021.androidinforecover.*;
import com.ls2021.androidinforecover.activity.*;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.util.function.Predicate;
import stubserver.AppServer;

/** J12: the Mine tab, logged out and in, banner, logout, customer service, share and rows. */
@RunWith(RobolectricTestRunner.class)
public class MeDouDianFragmentTest {
    private AppServer server;
    private SharedPreferencesSettings sps;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ZZApplication.isShowAd = false;
        sps = new SharedPreferencesSettings(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Builds the main screen as the app does and taps its third tab. */
    public static ActivityController<?> openMineTab(Class<? extends AppCompatActivity> main) {
        // Gives external storage 1000 blocks with 400 free before the main screen is built, so its
        // storage readout has values to show.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        ActivityController<?> c = Robolectric.buildActivity(main).setup();
        tap(c, R.id.rb_tab3);
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** A view of the Mine tab (the fragment added second, on the tab tap) or of the main screen. */
    public static View mine(ActivityController<?> c, int id) {
        AppCompatActivity main = (AppCompatActivity) c.get();
        // The tab button belongs to the main screen itself. Every other id is looked up inside the
        // Mine fragment's view, and requireView throws if that fragment has none yet.
        return id == R.id.rb_tab3 ? main.findViewById(id)
                : main.getSupportFragmentManager().getFragments().get(1).requireView().findViewById(id);
    }

    public static String text(ActivityController<?> c, int id) {
        return ((TextView) mine(c, id)).getText().toString();
    }

    /** Taps a view and returns the activity it started, if any. */
    public static Intent tap(ActivityController<?> c, int id) {
        mine(c, id).performClick();
        // Consumes the recorded intent, so each call sees only what the latest click started; it
        // returns null when the click started nothing.
        return shadowOf((Activity) c.get()).getNextStartedActivity();
    }

    private static void press(int button) {
        // Clicks a button of the most recent dialog, then drains the looper so its handler runs
        // before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void userDataAndLogout(Class<? extends AppCompatActivity> main) throws Exception {
        var c = openMineTab(main);
        String unLogin = RuntimeEnvironment.getApplication().getString(R.string.un_login);
        // While logged out, the name field shows the un_login string and the logout row stays
        // hidden.
        assertEquals(unLogin, text(c, R.id.textView_my_name));
        assertEquals(View.GONE, mine(c, R.id.rl_logout).getVisibility());
        assertEquals("v1.0.0", text(c, R.id.tv_version));
        // A logged-out tap on the VIP hint leads to login.
        assertEquals(LoginMainActivity.class.getName(), tap(c, R.id.tv_vip_hint).getComponent().getClassName());

        TestSupport.login("13900000001", "pw");
        server.markPaid("13900000001");
        // Pausing and resuming makes the tab reload user data after the login done outside it.
        c.pause().resume();
        waitFor(() -> mine(c, R.id.rl_logout).getVisibility() == View.VISIBLE);
        // A logged-in name is the app name followed by the userCode that the login stored in
        // preferences.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name)
                + sps.getPreferenceValue("userCode", ""), text(c, R.id.textView_my_name));
        assertEquals("13900000001", text(c, R.id.textView_phone));
        assertEquals(View.VISIBLE, mine(c, R.id.cs_opened_vip).getVisibility());
        // A paid user's tap on the VIP hint still opens the payment screen.
        assertEquals(VipPayActivity.class.getName(), tap(c, R.id.tv_vip_hint).getComponent().getClassName());

        tap(c, R.id.rl_logout);
        // The negative button is the one that confirms logout in this dialog; afterwards the token
        // is cleared.
        press(AlertDialog.BUTTON_NEGATIVE);
        // The default "x" makes the check fail if the key were absent, so this proves the token
        // was stored as an empty string.
        assertEquals("", sps.getPreferenceValue("tokenid", "x"));
        assertEquals(unLogin, text(c, R.id.textView_my_name));
        assertEquals(View.GONE, mine(c, R.id.rl_logout).getVisibility());
    }

    @Test
    public void showsUserDataWhenLoggedInAndLogsOut() throws Exception {
        userDataAndLogout(NewMainActivity.class);
    }

    @Test
    public void huaweiMineTabShowsUserDataAndLogsOut() throws Exception {
        // The channel is set to huawei before the Huawei main screen is built.
        ZZApplication.qudao = "huawei";
        userDataAndLogout(NewMainHuaWeiActivity.class);
    }

    @Test
    public void refusedTokenClearsLoginAndToasts() throws Exception {
        // Seeds a token that the stub server refuses, so loading the tab must clear the login and
        // show the toast.
        sps.setPreferenceValue("tokenid", "expired");
        sps.setPreferenceValue("userPhone", "13900000002");
        openMineTab(NewMainActivity.class);
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", sps.getPreferenceValue("tokenid", "x"));
    }

    private void banner(int goType, String goContent) throws Exception {
        // Clears the list so the server offers exactly one banner, the one just built.
        server.banners.clear();
        server.banners.add(new JSONObject().put("imgUrl", server.url() + "/files/ad.png").put("remarks", "活动")
                .put("goContent", goContent).put("goType", goType));
    }

    /** Taps the banner until it acts as expected; a tap that still acts on an older banner asks for it again. */
    private static Intent tapBanner(ActivityController<?> c, Predicate<Intent> expected) throws Exception {
        // A one-element array lets the polling lambda hand its last intent back out.
        Intent[] last = new Intent[1];
        waitFor(() -> {
            Intent i = tap(c, R.id.iv_ad);
            if (i != null && !expected.test(i)) {
                // A non-null but wrong intent means the fragment still holds the previous banner,
                // so it is resumed to fetch the new one.
                c.pause().resume();
            }
            // Records every attempt and succeeds only on a non-null intent that passes the check.
            return (last[0] = i) != null && expected.test(i);
        });
        return last[0];
    }

    @Test
    public void bannerTapActsByGoType() throws Exception {
        ZZApplication.isShowAd = true;
        ZZApplication.qudao = "xiaomi";
        // goType 1 opens an in-app web page, which gets the goContent URL and the remarks text as
        // its title.
        banner(1, ZZApplication.YhXieYi);
        var c = openMineTab(NewMainActivity.class);
        // A non-null component marks an explicit intent to an activity of this app, unlike the
        // later view and market intents.
        Intent web = tapBanner(c, i -> i.getComponent() != null);
        assertEquals(View.VISIBLE, mine(c, R.id.iv_ad).getVisibility());
        ProgressWebActivity page = Robolectric.buildActivity(ProgressWebActivity.class, web).setup().get();
        assertEquals("活动", ((TextView) page.findViewById(R.id.tv_base_title)).getText().toString());
        assertEquals(ZZApplication.YhXieYi, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        String url = server.url() + "/a";
        banner(2, url);
        // goType 2 hands the URL to an ACTION_VIEW intent.
        assertEquals(url, tapBanner(c, i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        banner(3, "com.demo.app");
        Intent store = tapBanner(c, i -> "market".equals(i.getScheme()));
        // goType 3 builds a market details link from goContent. With the channel xiaomi, it is
        // also aimed at the Xiaomi store package.
        assertEquals("market://details?id=com.demo.app", store.getDataString());
        assertEquals("com.xiaomi.market", store.getPackage());
    }

    @Test
    public void serviceDialogShareAndAgreementRows() {
        ZZApplication.isShowAd = true;
        var c = openMineTab(NewMainActivity.class);
        tap(c, R.id.ll_customer_service);
        // The neutral button copies the contact number to the clipboard.
        press(AlertDialog.BUTTON_NEUTRAL);
        ClipboardManager clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals("123456789", clip.getPrimaryClip().getItemAt(0).getText().toString());

        Intent chooser = tap(c, R.id.ll_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT; its text begins with the share
        // URL.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(ZZApplication.shareUrl));
        // Both agreement rows pass their page address in the "url" extra.
        assertEquals(ZZApplication.YhXieYi, tap(c, R.id.ll_yh).getStringExtra("url"));
        assertEquals(ZZApplication.YsXieYi, tap(c, R.id.ll_ys).getStringExtra("url"));
    }
}
