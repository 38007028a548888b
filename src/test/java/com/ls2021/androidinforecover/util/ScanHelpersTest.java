/*
 * Runs the file scanners and the list helpers as a caller would, collecting every message they
 * post through one main-looper handler into messages. found() waits for the end message, checks it
 * arrives once and last, then turns the file messages into sorted paths relative to external
 * storage. The media-store tests check that both scanner classes report only images whose files
 * exist, and that the cursor they open is closed. The last test lays out loading rows in a
 * three-column grid and checks each row's spacing offsets.
 */
package com.ls2021.androidinforecover.util;

import static com.ls2021.androidinforecover.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.adapter.multitype.MultiTypeAdapter;
import com.ls2021.androidinforecover.util.entity.FileEntity;
import com.ls2021.androidinforecover.util.entity.LoadingBean;
import com.ls2021.androidinforecover.util.entity.LoadingEndBean;
import com.ls2021.androidinforecover.util.entity.LoadingEndViewBinder;
import com.ls2021.androidinforecover.util.entity.LoadingViewBinder;
import com.ls2021.androidinforecover.widgets.SpaceItemDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J19: the scanners' messages and the list helpers, as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class ScanHelpersTest {
    private final File root = Environment.getExternalStorageDirectory();
    /** "1:path" for each found file, "3" for the end message, in arrival order. */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    /**
     * A message with what 1 carries a FileEntity under "obj" and is recorded with its path. Any
     * other message is recorded as its what number alone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        messages.add(msg.what == 1 ? "1:" + ((FileEntity) msg.getData().getSerializable("obj")).getFilePath() : "" + msg.what);
        return true;
    });

    private void files(String... names) throws Exception {
        for (String name : names) {
            File file = new File(root, name);
            // mkdirs creates the nested folders. Each file gets three bytes, so no test depends on
            // empty files.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
    }

    /** Waits for the end message and returns the found files, relative to root, sorted. */
    private List<String> found() throws Exception {
        waitFor(() -> messages.contains("3"));
        // The end message must be last and appear only once, so a file reported after the end or a
        // second end fails here.
        assertEquals("3", messages.get(messages.size() - 1));
        assertEquals(1, Collections.frequency(messages, "3"));
        List<String> paths = new ArrayList<>();
        for (String m : messages.subList(0, messages.size() - 1)) {
            // Cuts everything up to and including root and its separator. For example,
            // "1:<root>/sub/b.AVI" becomes "sub/b.AVI"; the final "3" is left out by subList.
            paths.add(m.substring(m.indexOf(root.getPath()) + root.getPath().length() + 1));
        }
        // Sorting makes the comparison independent of the order in which the scan reports files.
        Collections.sort(paths);
        return paths;
    }

    @Test
    public void scanUtilReportsVideosThenEnd() throws Exception {
        files("a.mp4", "sub/b.AVI", "sub/deep/c.flv", "notes.txt", "noext");
        // Type "1" finds the video files, matching extensions regardless of case, and skips the
        // text file and the file without an extension.
        new ScanUtil(handler, RuntimeEnvironment.getApplication()).getFiles(root, "1");
        assertEquals(Arrays.asList("a.mp4", "sub/b.AVI", "sub/deep/c.flv"), found());
    }

    @Test
    public void getFilesNewWalksSubfoldersOnItsPoolAndEndsOnce() throws Exception {
        files("a.txt", "sub/b.txt", "sub/deep/c.TXT", "sub2/d.txt", "sub2/e.doc");
        // Type "9" matches .txt in any case and leaves out .doc, the same code the restored tab
        // uses for its txt tile.
        new ScanMulThreadUtil(handler, RuntimeEnvironment.getApplication())
                .getFilesNew(Collections.singletonList(root), "9");
        assertEquals(Arrays.asList("a.txt", "sub/b.txt", "sub/deep/c.TXT", "sub2/d.txt"), found());
    }

    @Test
    public void systemPhotoListReportsExistingMediaStoreImages() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            // Each insert adds an empty row. Opening and closing its output stream writes the
            // file, and the DATA column then gives its path on disk.
            Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            resolver.openOutputStream(row).close();
            try (Cursor c = resolver.query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                assertTrue(c.moveToFirst());
                paths[i] = c.getString(0);
            }
        }
        // Deleting the second image leaves one row without a file, which both scanners must skip.
        assertTrue(new File(paths[1]).delete());
        ScanMulThreadUtil.getSystemPhotoList(RuntimeEnvironment.getApplication(), handler);
        ScanUtil.getSystemPhotoList(RuntimeEnvironment.getApplication(), handler);
        waitFor(() -> messages.size() == 2);
        // Each scanner reports the surviving image once, giving exactly two messages.
        assertEquals(Arrays.asList("1:" + paths[0], "1:" + paths[0]), messages);
    }

    @Test
    public void systemPhotoListClosesItsCursor() {
        List<Cursor> cursors = new ArrayList<>();
        // Replaces the media provider with one whose query returns a single row for a file that
        // does not exist. Each cursor it hands out is kept so its state can be checked after the
        // call.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[]{new File(root, "gone.jpg").getPath()});
                cursors.add(cursor);
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        ScanMulThreadUtil.getSystemPhotoList(RuntimeEnvironment.getApplication(), handler);
        assertEquals(1, cursors.size());
        // The cursor must be closed even though its only row names a missing file, so nothing was
        // reported from it.
        assertTrue(cursors.get(0).isClosed());
    }

    @Test
    public void loadingRowsOnMultiTypeAdapterWithGridSpacing() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new GridLayoutManager(list.getContext(), 3));
        // The expected offsets below go with these arguments: 8 on the left of every cell, and 20
        // on top of rows after the first.
        list.addItemDecoration(new SpaceItemDecoration(3, 20, 8));
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        adapter.setItems(Arrays.asList(new LoadingBean(), new LoadingBean(), new LoadingBean(), new LoadingEndBean()));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 1600);

        // All four items fit in 900 × 1600, so each one has a laid-out child view.
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            // The three loading rows each hold a progress bar; the end row does not.
            assertEquals(i < 3, row.findViewById(R.id.progress_footer) instanceof ProgressBar);
            Rect offsets = new Rect();
            list.getLayoutManager().calculateItemDecorationsForChild(row, offsets);
            // With three columns, items 0 to 2 fill the first grid row and get no top offset; item
            // 3 starts the second row and gets 20.
            assertEquals(new Rect(8, i < 3 ? 0 : 20, 0, 0), offsets);
        }
        // The end row's view is itself the text view that shows the end-of-list text.
        assertEquals("没有更多了", ((TextView) list.getChildAt(3)).getText().toString());
    }
}
