/*
 * Drives FileScanActivity through the home screen's category buttons on external storage: each
 * test writes files with a chosen content, size and age, taps a button, builds the started scan
 * screen from its intent and waits for the end message. The grid is read by laying out the
 * RecyclerView at a fixed 1080x1920 and collecting its child cells. The tests then check which
 * files were found, the selection counter, deletion and the four sort orders. Storage permissions
 * and fixed storage figures are set before the home screen is created.
 */
package com.ls2021.androidinforecover.activity;

import static com.ls2021.androidinforecover.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J4-J6: FileScanActivity as the home page's category buttons open it. */
@RunWith(RobolectricTestRunner.class)
public class FileScanActivityTest {
    /**
     * Header bytes written at the start of picture files; put pads them with zeros up to the
     * requested size.
     */
    private static final byte[] JPG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F', 'I', 'F'};
    /**
     * Header bytes for video files, padded in the same way.
     */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
    private NewMainActivity main;

    @Before
    public void setUp() {
        ZZApplication.isShowAd = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    /**
     * put writes data and then size zero bytes, so put(p, JPG, 50, 0) yields a 60-byte file;
     * ageSeconds moves its modification time that far into the past.
     */
    private static File put(String path, byte[] data, int size, long ageSeconds) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
            out.write(new byte[size]);
        }
        f.setLastModified(System.currentTimeMillis() - ageSeconds * 1000);
        return f;
    }

    /** Taps a home button and opens the scan screen it starts, after the scan's end message. */
    private FileScanActivity scan(int button) throws Exception {
        main.findViewById(button).performClick();
        // Robolectric only records the started intent, so the scan screen is built here from that
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        FileScanActivity a = Robolectric.buildActivity(FileScanActivity.class, intent).setup().get();
        // The tips text reaching 处理完成 marks the end of the asynchronous scan.
        waitFor(() -> "处理完成".equals(text(a.findViewById(R.id.tv_tips))));
        return a;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Lays the grid out and reads the cells it shows, in order. */
    private static List<View> cells(FileScanActivity a) {
        RecyclerView rv = a.findViewById(R.id.id_recyclerview);
        // RecyclerView creates child views only after measure and layout, so without these calls
        // getChildCount is zero; cells below the 1920 px height are not returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            cells.add(rv.getChildAt(i));
        }
        return cells;
    }

    private static List<String> names(FileScanActivity a) {
        List<String> names = new ArrayList<>();
        for (View c : cells(a)) {
            names.add(text(c.findViewById(R.id.tv_name)));
        }
        return names;
    }

    @Test
    public void albumVideoScanFindsByExtensionAndRecycleContentThenShowsEnd() throws Exception {
        // Expected outcome: the camera clip matches by its extension and the extensionless recycle
        // file by its video header, while the empty recycle file, the recycle picture and the file
        // under Music are left out.
        put("DCIM/Camera/clip.mp4", MP4, 100, 0);
        put(".File_Recycle/3f9a01", MP4, 100, 0);
        put(".File_Recycle/empty.mp4", new byte[0], 0, 0);
        put(".File_Recycle/photo", JPG, 100, 0);
        put("Music/other.mp4", MP4, 100, 0);
        FileScanActivity a = scan(R.id.bt_xiangce_video);

        List<String> found = names(a);
        // Grid order is not part of this check, so the names are sorted first.
        found.sort(null);
        assertEquals(Arrays.asList("3f9a01", "clip.mp4"), found);
        assertEquals("相册视频", text(a.findViewById(R.id.tv_title)));
        assertEquals(View.GONE, a.findViewById(R.id.loading_gif).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pb_tips).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_select_option).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.v_empty).getVisibility());
    }

    @Test
    public void everyHomeCategoryScansToTheEmptyView() throws Exception {
        // The directories exist but hold no files, so every category scan must end on the empty
        // view.
        for (String dir : new String[]{"Pictures/WeiXin", "DCIM/Camera", "tencent/MicroMsg", ".File_Recycle",
                "Android/data/com.tencent.mm", "Android/data/com.tencent.mobileqq"}) {
            new File(Environment.getExternalStorageDirectory(), dir).mkdirs();
        }
        int[] buttons = {R.id.bt_video, R.id.bt_voice, R.id.bt_all_pic, R.id.bt_word, R.id.bt_pdf, R.id.bt_ppt,
                R.id.bt_rar, R.id.bt_excel, R.id.bt_txt, R.id.bt_dicm, R.id.bt_weichat_img, R.id.bt_qq_img,
                R.id.bt_xiangce_video, R.id.bt_weixin_video, R.id.bt_qq_video, R.id.bt_wechat_audio, R.id.bt_qq_audio};
        // Each scan consumes the intent it reads, so the next button's intent is the next one
        // returned.
        for (int b : buttons) {
            FileScanActivity a = scan(b);
            assertFalse(text(a.findViewById(R.id.tv_title)).isEmpty());
            assertEquals(View.VISIBLE, a.findViewById(R.id.v_empty).getVisibility());
        }
    }

    @Test
    public void selectAllUncheckOneAndDeleteTheChecked() throws Exception {
        File a1 = put("DCIM/a1.jpg", JPG, 50, 0);
        File a2 = put("DCIM/a2.jpg", JPG, 50, 0);
        File keep = put("DCIM/keep.jpg", JPG, 50, 0);
        FileScanActivity a = scan(R.id.bt_all_pic);
        TextView all = a.findViewById(R.id.checkbox_all);

        // Checking and then unchecking one cell moves the counter through 0, 1, 0; select-all then
        // counts all three pictures.
        View first = cells(a).get(0);
        first.findViewById(R.id.checkbox).performClick();
        assertEquals("全选\n已选择1张", text(all));
        first.findViewById(R.id.checkbox).performClick();
        assertEquals("全选\n已选择0张", text(all));
        all.performClick();
        assertEquals("全选\n已选择3张", text(all));
        for (View c : cells(a)) {
            if ("keep.jpg".equals(text(c.findViewById(R.id.tv_name)))) {
                // Unchecking keep.jpg leaves a1 and a2 selected, so the counter drops to 2.
                c.findViewById(R.id.checkbox).performClick();
            }
        }
        assertEquals("全选\n已选择2张", text(all));

        // Delete asks for confirmation first; its positive button starts the deletion behind a
        // progress dialog.
        a.findViewById(R.id.button_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertFalse(a1.exists() || a2.exists());
        assertTrue(keep.exists());
        // After deletion the grid holds only the unchecked file, and the counter is back at 0.
        assertEquals(Arrays.asList("keep.jpg"), names(a));
        assertEquals("全选\n已选择0张", text(all));
    }

    @Test
    public void sortOptionReordersTheGridFourWays() throws Exception {
        // Sizes and ages are chosen so that each sort gives a distinct order: a is 100 bytes and
        // 3000 s old, b is 10 bytes and 1000 s old, c is 300 bytes and 2000 s old.
        put("Documents/a.txt", new byte[0], 100, 3000);
        put("Documents/b.txt", new byte[0], 10, 1000);
        put("Documents/c.txt", new byte[0], 300, 2000);
        FileScanActivity a = scan(R.id.bt_txt);
        // Option 0 lists newest first (b, c, a), option 1 oldest first (a, c, b), option 2 largest
        // first (c, a, b) and option 3 smallest first (b, a, c).
        String[] expected = {"[b.txt, c.txt, a.txt]", "[a.txt, c.txt, b.txt]", "[c.txt, a.txt, b.txt]",
                "[b.txt, a.txt, c.txt]"};
        for (int which = 0; which < 4; which++) {
            a.findViewById(R.id.ll_select_option).performClick();
            AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
            options.getListView().performItemClick(null, which, which);
            // Choosing an option shows a progress dialog, and the grid is read only after it has
            // closed.
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
            assertEquals(expected[which], names(a).toString());
        }
        assertEquals("按文件小到大", text(a.findViewById(R.id.tv_option)));
        a.findViewById(R.id.checkbox_all).performClick();
        // Documents are counted with 个, where pictures use 张.
        assertEquals("全选\n已选择3个", text(a.findViewById(R.id.checkbox_all)));
    }
}
