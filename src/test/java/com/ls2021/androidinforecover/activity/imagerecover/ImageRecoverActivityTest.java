/*
 * Tests the photo clarity and colorizing screens against the local stub server. The repair helper
 * logs in, puts a one-pixel PNG into MediaStore, opens the screen from a home button, runs the
 * real image picker and hands its result back. It then waits for the save button and the result
 * image. Other tests check the saved JPEG's colours and the colorized result URL. choose and write
 * skip the picker to drive the screen's local checks for size, file length, format and missing
 * file, as well as a server refusal and an upload reply that is not JSON.
 */
package com.ls2021.androidinforecover.activity.imagerecover;

import static com.ls2021.androidinforecover.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.TestSupport;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.activity.NewMainActivity;
import com.ls2021.androidinforecover.activity.VipPayActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.AppServer;

/** J16 photo clarity repair and J17 colorizing, reached from the home page's photo buttons. */
@RunWith(RobolectricTestRunner.class)
public class ImageRecoverActivityTest {
    /**
     * Opaque ARGB colour used for every test photo, so expected pixels can be worked out from
     * these channel values.
     */
    private static final int PHOTO = 0xff6496c8; // r=100 g=150 b=200
    private AppServer server;
    /**
     * Shared by the insert in repair and the query for the saved JPEG, so both use the same
     * MediaStore.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        ZZApplication.isShowAd = false;
        // Registers storage stats for the external storage path before any screen reads them.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        // The permissions are granted up front, so no permission request interrupts the picker or
        // the save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logged in, taps the home photo button, picks the MediaStore photo, waits for the result. */
    private ImageRecoverActivity repair(int button, Class<? extends ImageRecoverActivity> screen) throws Exception {
        TestSupport.login("13900000016", "pw");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The inserted row is the only image in MediaStore, which is why the picker's list must
        // hold exactly one item.
        Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(row)) {
            photo(1, 1).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ImageRecoverActivity act = Robolectric.buildActivity(screen, next).setup().get();
        act.findViewById(R.id.rl_tip_select_image).performClick();
        // The select tap starts the picker for a result; its intent is used to build the real
        // ImageSelectorActivity.
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ImageSelectorActivity.class, pick.intent).setup().get();
        // The picker's list is taken as the first child of its content view.
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        // The picker's result code and data are passed back to the repair screen as if the system
        // had returned them.
        shadowOf(act).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Both conditions are needed: the save button shows and the result ImageView has a
        // drawable only after the server's answer arrives.
        waitFor(() -> act.findViewById(R.id.btn_save).getVisibility() == View.VISIBLE
                && ((ImageView) act.findViewById(R.id.iv_result)).getDrawable() != null);
        return act;
    }

    private static Bitmap photo(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        return bitmap;
    }

    private static String title(Activity act) {
        return ((TextView) act.findViewById(R.id.tv_base_title)).getText().toString();
    }

    @Test
    public void vipSavesEnhancedPhotoToAlbum() throws Exception {
        ZZApplication.isShowAd = true;
        TestSupport.login("13900000016", "pw");
        // The account is marked paid before repair logs in again, so the save runs as a VIP and
        // does not open the VIP page.
        server.markPaid("13900000016");
        ImageRecoverActivity act = repair(R.id.bt_photo_1, ImageRecoverActivity.class);
        assertEquals("照片恢复清晰", title(act));

        act.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "图片下载完成，已保存到手机相册".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.MIME_TYPE + "='image/jpeg'", null, null)) {
            assertTrue(c.moveToFirst());
            // The saved file's path comes from the DATA column of the first JPEG row.
            int saved = BitmapFactory.decodeFile(c.getString(0)).getPixel(0, 0);
            int[] enhanced = {221, 156, 91}; // b, g, r with the contrast stretched by the server
            for (int i = 0; i < 3; i++) {
                // Shifting by 8*i before masking takes blue, green and red in turn; each may
                // differ by up to 4 because JPEG is lossy, and the hex colour is printed on
                // failure.
                assertTrue(Integer.toHexString(saved), Math.abs((saved >> 8 * i & 255) - enhanced[i]) <= 4);
            }
        }
    }

    @Test
    public void colorizeScreenAsksForColorizing() throws Exception {
        ImageRecoverActivity act = repair(R.id.bt_photo_color, ImageColorRecoverActivity.class);
        assertEquals("黑白照片上色", title(act));
        // grey level 140 on the server's warm palette: r=181 g=143 b=98
        assertEquals(0xffb58f62, ImageIO.read(new URL(act.resultImageUrl)).getRGB(0, 0));
    }

    /** Hands the picker's answer to the screen as the system would; returns the toast it shows. */
    private static String choose(ImageRecoverActivity act, File file) {
        // Clearing the toast first makes sure the value returned is from this choice and not an
        // earlier one.
        ShadowToast.reset();
        act.findViewById(R.id.rl_tip_select_image).performClick();
        // The picker is skipped: its answer is an RESULT_OK intent whose select_result list holds
        // one file path.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(file.getPath()))));
        // The main looper is idled so the checks the screen posts run and show their toast before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static File write(String name, Bitmap bitmap) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void pictureChecksServerRefusalAndSaveGate() throws Exception {
        ImageRecoverActivity act = Robolectric.buildActivity(ImageRecoverActivity.class).setup().get();
        // A width of 3001 is one pixel over the 3000 limit, while the height of 1 is within it.
        assertEquals("图片像素（宽度:3001高度:1）超过像素(3000,3000)要求", choose(act, write("wide.png", photo(3001, 1))));
        File big = write("big.png", photo(2, 2));
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // 10485761 bytes is 10 × 1024 × 1024 plus one byte, padding the 2×2 PNG just past the
            // file-size check.
            raf.setLength(10485761L);
        }
        assertEquals("图片超过了文件大小要求", choose(act, big));
        // The file holds PNG bytes but has a .gif name, and the screen rejects it as an
        // unsupported format.
        assertEquals("图片格式不支持", choose(act, write("anim.gif", photo(2, 2))));
        // A path that does not exist produces the header_obtain_err message.
        assertEquals(act.getString(R.string.header_obtain_err),
                choose(act, new File(Environment.getExternalStorageDirectory(), "gone/x.png")));

        File notImage = new File(Environment.getExternalStorageDirectory(), "text.png");
        Files.write(notImage.toPath(), "not a picture".getBytes());
        choose(act, notImage); // passes the local checks, so it is uploaded and the server refuses it
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片格式不支持", ShadowToast.getTextOfLatestToast());
        // The loading dialog was shown for the upload and must be dismissed once the refusal
        // arrives.
        assertEquals(act.getString(R.string.text_loading), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.GONE, act.findViewById(R.id.btn_save).getVisibility());

        // An upload answer that is no JSON, such as a gateway's error page, ends the wait too.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", ex -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes();
            // The status is 200, so only the HTML body that cannot be parsed as JSON can make the
            // upload fail.
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        gateway.start();
        ZZApplication.serverUrl = "http://127.0.0.1:" + gateway.getAddress().getPort();
        choose(act, write("photo.png", photo(2, 2)));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        gateway.stop(0);
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ZZApplication.isShowAd = true; // "保存" for a non-VIP opens the VIP page
        act.findViewById(R.id.btn_save).performClick();
        // The save button is clicked while still hidden after the failed uploads, and for a
        // non-VIP the next activity is VipPayActivity.
        assertEquals(VipPayActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
