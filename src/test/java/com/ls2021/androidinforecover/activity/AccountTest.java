/*
 * Exercises sign-in, profile edits and the settings and feedback screens against a fresh local
 * AppServer for each test, driving every screen as a user would: fields are typed, a button is
 * clicked, and the outcome is read from the latest toast, the stored preferences or whether the
 * screen finishes. Checks that depend on a server reply poll the main looper through waitFor,
 * while checks that expect a local refusal read the toast straight after the click.
 */
package com.ls2021.androidinforecover.activity;

import static com.ls2021.androidinforecover.TestSupport.waitFor;
import static com.ls2021.androidinforecover.fragment.MeDouDianFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.os.*;
import android.view.View;
import android.widget.*;
import com.ls2021.androidinforecover.*;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.time.Duration;
import stubserver.AppServer;

/** J11 sign-in, J13 nickname and password, J14 settings and feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String PHONE = "13800000001";
    private AppServer server;
    private SharedPreferencesSettings sps;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so accounts and passwords from one test do not reach
        // another.
        server = TestSupport.startServer();
        ZZApplication.isShowAd = false;
        sps = new SharedPreferencesSettings(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens a screen, fills the given fields (id, text pairs) and taps the button. */
    private static <A extends Activity> A submit(Class<A> screen, int button, Object... fields) {
        // fields alternate view id and text, so (R.id.et_phone, "1", R.id.et_password, "2") fills
        // two fields at i = 0 and i = 2; an odd count would fail on the missing text.
        A a = Robolectric.buildActivity(screen).setup().get();
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // The screen is returned without waiting, so callers decide whether to wait for a reply or
        // to check an immediate refusal.
        a.findViewById(button).performClick();
        return a;
    }

    private static LoginMainActivity signIn(String password) {
        return submit(LoginMainActivity.class, R.id.btn_login, R.id.et_phone, PHONE, R.id.et_password, password);
    }

    private static void toasted(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_base_title)).getText().toString();
    }

    @Test
    public void signInStoresTokenAndPhoneAndFinishes() throws Exception {
        LoginMainActivity login = signIn("pw1");
        assertEquals("登录", title(login));
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Only the presence of a token is checked, since its value comes from the server.
        assertFalse(sps.getPreferenceValue("tokenid", "").isEmpty());
        assertEquals(PHONE, sps.getPreferenceValue("userPhone", ""));
    }

    private static void refuses(String toast, Activity screen) {
        // The toast is read with no waiting, so the refusal has to be raised synchronously by the
        // click itself.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyFieldsToastAndSendNothing() {
        refuses("请输入手机号", submit(LoginMainActivity.class, R.id.btn_login, R.id.et_password, "pw"));
        refuses("请输入密码", submit(LoginMainActivity.class, R.id.btn_login, R.id.et_phone, PHONE));
        // A nickname made of a single space is refused like an empty one.
        refuses("请输入昵称", submit(ReviseInfoActivity.class, R.id.btn_save, R.id.et_nickname, " "));
        refuses("请输入原密码", submit(PasswordChangeActivity.class, R.id.btn_confirm, R.id.et_new_password, "n"));
        refuses("请输入新密码", submit(PasswordChangeActivity.class, R.id.btn_confirm, R.id.et_old_password, "o"));
        refuses("请填写内容", submit(SubmitActivity.class, R.id.tv_submit));
        // No dialog appeared during any of these refusals.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newNicknameShowsOnMineTab() throws Exception {
        TestSupport.login(PHONE, "pw1");
        var c = openMineTab(NewMainActivity.class);
        // The logout row becoming visible marks that the tab has picked up the signed-in state.
        waitFor(() -> mine(c, R.id.rl_logout).getVisibility() == View.VISIBLE);
        assertEquals(ReviseInfoActivity.class.getName(), tap(c, R.id.textView_my_name).getComponent().getClassName());
        waitFor(submit(ReviseInfoActivity.class, R.id.btn_save, R.id.et_nickname, "小明")::isFinishing);
        // The screen is paused and resumed before the name is checked, as when the user returns
        // from the edit screen.
        c.pause().resume();
        waitFor(() -> "小明".equals(text(c, R.id.textView_my_name)));
        ReviseInfoActivity again = Robolectric.buildActivity(ReviseInfoActivity.class).setup().get();
        // A freshly opened edit screen is prefilled with the saved nickname.
        assertEquals("小明", ((EditText) again.findViewById(R.id.et_nickname)).getText().toString());
    }

    @Test
    public void nextSignInNeedsTheNewPasswordAndRefusalStoresNothing() throws Exception {
        TestSupport.login(PHONE, "old1");
        var c = openMineTab(NewMainActivity.class);
        assertEquals(PasswordChangeActivity.class.getName(), tap(c, R.id.ll_changepassword).getComponent().getClassName());
        Activity wrong = submit(PasswordChangeActivity.class, R.id.btn_confirm,
                R.id.et_old_password, "bad", R.id.et_new_password, "new1");
        toasted("原密码错误");
        assertFalse(wrong.isFinishing());
        waitFor(submit(PasswordChangeActivity.class, R.id.btn_confirm,
                R.id.et_old_password, "old1", R.id.et_new_password, "new1")::isFinishing);
        // The token is captured after the change, so the test can show that the refused sign-in
        // leaves it untouched.
        String token = sps.getPreferenceValue("tokenid", "");
        Activity refused = signIn("old1");
        toasted("密码错误");
        assertFalse(refused.isFinishing());
        assertEquals(token, sps.getPreferenceValue("tokenid", ""));
        // Only the new password signs in and finishes the screen.
        waitFor(signIn("new1")::isFinishing);
    }

    @Test
    public void settingsAndComplaintsEntryOpenTheirScreens() throws Exception {
        var c = openMineTab(NewMainActivity.class);
        // The complaints row is hidden, yet tapping it still records a start of SubmitActivity.
        assertEquals(View.GONE, mine(c, R.id.ll_complaints).getVisibility());
        assertEquals(SubmitActivity.class.getName(), tap(c, R.id.ll_complaints).getComponent().getClassName());
        Activity feedback = submit(SubmitActivity.class, R.id.tv_submit, R.id.ed_feed, "很好用");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Advancing the looper clock by one second runs the work posted after the submit; only
        // then do the toast, the finish and the closed dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("提交成功,感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With no text entered, tapping the back row still finishes the feedback screen.
        assertTrue(submit(SubmitActivity.class, R.id.rl_left_back).isFinishing());

        assertEquals(SettingActivity.class.getName(), tap(c, R.id.ll_setting).getComponent().getClassName());
        Activity setting = submit(SettingActivity.class, R.id.iv_left);
        assertEquals("设置", title(setting));
        assertTrue(setting.isFinishing());
    }
}
