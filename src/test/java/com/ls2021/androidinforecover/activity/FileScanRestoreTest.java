/*
 * Covers restoring found files, opening them and the list of restored files, with ads on so that
 * restoring and opening pass through a sign-in and usage gate. Each test talks to a fresh local
 * AppServer; vipLogin signs a phone in, has the server mark it paid, then signs in again. Scans go
 * through the home screen's buttons, while the restored list is opened directly with type and name
 * extras. Outcomes are read from the started intents, the latest dialog or toast, and the files
 * written under androidinforecover on external storage.
 */
package com.ls2021.androidinforecover.activity;

import static com.ls2021.androidinforecover.TestSupport.login;
import static com.ls2021.androidinforecover.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.TestSupport;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AppServer;

/** J7 restore with its gate, J8 opening a found file, J9 the restored-files list. */
@RunWith(RobolectricTestRunner.class)
public class FileScanRestoreTest {
    private static final byte[] JPG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F', 'I', 'F'};
    /**
     * Text of the dialog shown once a free use is spent; its positive button leads to
     * VipPayActivity.
     */
    private static final String USED_UP = "免费次数已经使用完，解锁会员可享受无限次数";
    private AppServer server;
    private NewMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Ads are on here, and the gating checked below is observed with this setting.
        ZZApplication.isShowAd = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static File put(String path, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        // Unlike in the scan tests, these files hold exactly the given bytes, with no padding.
        Files.write(f.toPath(), data);
        return f;
    }

    private void vipLogin(String phone) throws Exception {
        login(phone, "pw");
        // The second sign-in comes after the server marks the phone paid, so the app signs in with
        // the paid account state.
        server.markPaid(phone);
        login(phone, "pw");
    }

    /** Taps a home category button and opens the scan screen it starts, after the scan's end. */
    private FileScanActivity scan(int button) throws Exception {
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        FileScanActivity a = Robolectric.buildActivity(FileScanActivity.class, intent).setup().get();
        waitFor(() -> "处理完成".equals(text(a, R.id.tv_tips)));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the grid out and taps cell i. */
    private static void tap(Activity a, int i) {
        RecyclerView rv = a.findViewById(R.id.id_recyclerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(i).performClick();
    }

    private static Intent next(Activity a, Class<?> expected) throws Exception {
        // Waits for the next started activity, consumes it and checks its class, so each call
        // moves past one intent.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertUsedUpThenVipPay(Activity a) throws Exception {
        assertEquals(USED_UP, ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(a, VipPayActivity.class);
    }

    /** Taps cell i of the list, then the item action at index which. */
    private static void act(Activity a, int i, int which) {
        tap(a, i);
        dialog().getListView().performItemClick(null, which, which);
    }

    @Test
    public void restoreCopiesCheckedFilesOnceFreeThenOffersVip() throws Exception {
        login("13900000001", "pw");
        put(".File_Recycle/3f9a01", JPG);
        put("DCIM/a.jpg", JPG);
        FileScanActivity a = scan(R.id.bt_dicm);
        ((CheckBox) a.findViewById(R.id.checkbox_all)).setChecked(true);
        // Select-all is checked before the tap, so both found files are restored.
        a.findViewById(R.id.button_restore).performClick();
        Intent list = next(a, FileScanRestoreActivity.class);
        // The list screen is opened with type 10 and name 图片 for this category.
        assertEquals("10图片", list.getStringExtra("type") + list.getStringExtra("name"));
        File dir = new File(Environment.getExternalStorageDirectory(), "androidinforecover/图片");
        List<String> names = new ArrayList<>(Arrays.asList(dir.list()));
        // a.jpg keeps its name, while the extensionless recycle file is saved as the MD5 of its
        // name, an underscore, fourteen digits and .jpg.
        assertTrue(names.remove("a.jpg"));
        assertEquals(1, names.size());
        assertTrue(names.get(0), names.get(0).matches(MD5.get("3f9a01") + "_\\d{14}\\.jpg"));

        // A second restore by the same unpaid account is refused with the used-up dialog.
        a.findViewById(R.id.button_restore).performClick();
        assertUsedUpThenVipPay(a);
    }

    @Test
    public void restoreSendsLoggedOutToLoginAndLetsVipRestoreAgain() throws Exception {
        put(".File_Recycle/contract.pdf", "%PDF-1.4".getBytes(StandardCharsets.ISO_8859_1));
        FileScanActivity a = scan(R.id.bt_pdf);
        // When signed out, restore goes straight to the sign-in screen.
        a.findViewById(R.id.button_restore).performClick();
        next(a, LoginMainActivity.class);
        vipLogin("13900000002");
        a.findViewById(R.id.button_restore).performClick();
        // Even for a paid account, a restore with nothing checked only shows a toast.
        assertEquals("请先勾选需要恢复导出的文件", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.checkbox_all)).setChecked(true);
        Intent list = null;
        // Two restores in a row both reach the list, so a paid account is not held to one free
        // use.
        for (int k = 0; k < 2; k++) {
            a.findViewById(R.id.button_restore).performClick();
            list = next(a, FileScanRestoreActivity.class);
        }
        // The recycle PDF is renamed with its detected type, so its 已恢复 list shows it.
        String[] names = new File(Environment.getExternalStorageDirectory(), "androidinforecover/文档").list();
        assertTrue(names[0], names[0].matches(MD5.get("contract.pdf") + "_\\d{14}\\.pdf"));
        FileScanRestoreActivity restored = Robolectric.buildActivity(FileScanRestoreActivity.class, list).setup().get();
        waitFor(() -> restored.findViewById(R.id.v_empty).getVisibility() == View.GONE);
        // The restored list shows one item for each file in the folder.
        assertEquals(names.length, ((RecyclerView) restored.findViewById(R.id.id_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void tappingFoundFilesOpensTheirViewerOnceFreePerType() throws Exception {
        login("13900000003", "pw");
        File mp4 = put("Movies/v.mp4", new byte[]{1});
        FileScanActivity videos = scan(R.id.bt_video);
        tap(videos, 0);
        Intent play = next(videos, Activity_Video.class);
        Activity_Video video = Robolectric.buildActivity(Activity_Video.class, play).setup().get();
        assertEquals(mp4.getPath(), shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoPath());
        // A second open of a video is refused, yet the picture below still opens, so the free open
        // is counted per file type.
        tap(videos, 0);
        assertUsedUpThenVipPay(videos);

        File jpg = put("Pictures/p.jpg", JPG);
        FileScanActivity pictures = scan(R.id.bt_all_pic);
        tap(pictures, 0);
        assertEquals(jpg.getPath(), next(pictures, Activity_Image.class).getStringExtra("path"));

        // Without an X5 core the SDK's reader falls back to its own "open with" dialog.
        put("Download/d.pdf", "%PDF-1.4".getBytes(StandardCharsets.ISO_8859_1));
        FileScanActivity docs = scan(R.id.bt_pdf);
        // Captured first, so the wait below can tell a newly shown dialog from an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(docs, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());

        File amr = put("voice/a.amr", "#!AMR\n".getBytes(StandardCharsets.ISO_8859_1));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created from here on has its shadow collected, so the test can read
        // which source it was given.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Registering the .amr path with a 1000 ms duration lets the shadow player accept that
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(amr.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        FileScanActivity voices = scan(R.id.bt_voice);
        tap(voices, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The WcvCodec stand-in fails, so the source .amr file itself plays.
        assertEquals(DataSource.toDataSource(amr.getPath()), players.get(0).getDataSource());

        // A voice file that the player cannot read is reported, and no playing dialog opens.
        ZZApplication.isShowAd = false;
        assertTrue(amr.delete());
        put("voice/b.mp3", new byte[]{1, 2, 3});
        // Captured before the tap, so the check below can show that no new dialog opened.
        Dialog playing = ShadowDialog.getLatestDialog();
        // b.mp3 has no media info registered with the shadow player, unlike the .amr file above.
        tap(scan(R.id.bt_voice), 0);
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == playing);
    }

    private static FileScanRestoreActivity restoredPictures() throws Exception {
        // The restored list is opened directly, without a scan, using type 8 and name 图片.
        Intent intent = new Intent().putExtra("type", "8").putExtra("name", "图片");
        FileScanRestoreActivity a = Robolectric.buildActivity(FileScanRestoreActivity.class, intent).setup().get();
        // v_empty turning GONE marks that the list has loaded at least one file.
        waitFor(() -> a.findViewById(R.id.v_empty).getVisibility() == View.GONE);
        return a;
    }

    @Test
    public void restoredListSharesViewsAndShowsHowToFindFiles() throws Exception {
        vipLogin("13900000004");
        File r = put("androidinforecover/图片/r.jpg", JPG);
        FileScanRestoreActivity a = restoredPictures();
        assertEquals("已恢复图片", text(a, R.id.tv_title));
        // The top tip names the folder the restored files were written to.
        assertTrue(text(a, R.id.tips_top).contains("/androidinforecover/图片/"));

        act(a, 0, 0);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The started intent wraps a send intent in EXTRA_INTENT, and that send intent carries the
        // file as EXTRA_STREAM.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri from the app's provider authority, and reading it yields the
        // same bytes as the file.
        assertEquals("com.ls2021.androidinforecover.provider", uri.getAuthority());
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(JPG, in.readAllBytes());
        }
        act(a, 0, 1);
        // Action 1 opens the picture viewer on the restored file's path.
        assertEquals(r.getPath(), next(a, Activity_Image.class).getStringExtra("path"));

        a.findViewById(R.id.tips_how2use).performClick();
        // The help link opens a bundled HTML asset, which is then checked to mention the same
        // folder.
        assertEquals("file:///android_asset/how2use.html", next(a, ProgressWebActivity.class).getStringExtra("url"));
        try (InputStream in = a.getAssets().open("how2use.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("/androidinforecover/"));
        }
    }

    @Test
    public void restoredListActionsNeedLoginThenVipAndSayExportedForHuawei() throws Exception {
        // With qudao set to this channel value, the list calls its files exported instead of
        // restored.
        ZZApplication.qudao = "huawei";
        put("androidinforecover/图片/r.jpg", JPG);
        FileScanRestoreActivity a = restoredPictures();
        assertEquals("已导出图片", text(a, R.id.tv_title));
        a.findViewById(R.id.tips_how2use).performClick();
        // When signed out, even the help link first sends the user to sign in.
        next(a, LoginMainActivity.class);
        login("13900000005", "pw");
        act(a, 0, 0);
        // Signed in but unpaid, the share action leads to VIP payment.
        next(a, VipPayActivity.class);
    }
}
