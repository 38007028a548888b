/*
 * Maps paths under the primary volume's Android/data folder to Storage Access Framework document
 * URIs, checks for a persisted grant on that folder, opens the system folder picker, and walks
 * granted document trees. traverseDirectoryEntries drives the main flow: it lists a tree
 * breadth-first, hands each non-directory row to findSingleFileUpdateUi, and posts each returned
 * FileEntity to a Handler. The path-to-URI helpers strip "/storage/emulated/0/" and replace "/"
 * with "%2F", so they expect absolute paths under that prefix. Shared static state is limited to
 * the precomputed tree URIs and the storage root path.
 */
package com.ls2021.androidinforecover.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.blankj.utilcode.utils.ConvertUtils;
import com.ls2021.androidinforecover.util.entity.FileEntity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class  DocumentfileUriAndroidDataUtils {

    /**
     * Authority of the platform's external storage documents provider; every URI built here pairs
     * it with a document ID of the form "primary:relative/path".
     */
    private static final String EXTERNAL_STORAGE_PROVIDER_AUTHORITY =
            "com.android.externalstorage.documents";
    /**
     * Document ID of the Android folder on the primary volume, in the provider's "volume:relative
     * path" form.
     */
    private static final String ANDROID_DOCUMENT_ID = "primary:Android";
    private static final String ANDROID_DATA_DOCUMENT_ID = "primary:Android/data";
    /**
     * Pattern used by getFileLastModifiedTime; HH gives a 24-hour clock, e.g. "2020-05-01
     * 14:03:09".
     */
    private static final String mformatType = "yyyy-MM-dd HH:mm:ss";

    /**
     * Tree URI rooted at Android/data; in string form this is the same URI isGrant compares
     * persisted grants against.
     */
    private static Uri androidDataTreeUri = DocumentsContract.buildTreeDocumentUri(EXTERNAL_STORAGE_PROVIDER_AUTHORITY, ANDROID_DATA_DOCUMENT_ID);

    /**
     * Children-listing URI for the root document of the Android/data tree; getAndroidDataUri
     * queries it to get one row per entry directly under Android/data.
     */
    private static Uri androidChildDataTreeUri = DocumentsContract.buildChildDocumentsUriUsingTree(androidDataTreeUri, ANDROID_DATA_DOCUMENT_ID);

    /**
     * Primary external storage path plus a trailing slash, computed once when the class loads;
     * treeToPath puts it back in place of the encoded URI prefix.
     */
    public static String root = Environment.getExternalStorageDirectory().getPath() + "/";


    /**
     * 上面是否包含Android/data路径
     *
     * @Param: mPath Android/data的路径
     */
    public static boolean isAndroidData(String mPath) {
        // Plain case-sensitive substring test, so it matches anywhere in the string:
        // "/storage/emulated/0/Android/data/pkg/a.jpg" and "x/Android/data2" both return true; a
        // null path throws NullPointerException.
        if (mPath.contains("Android/data")) {
            return true;
        }
        return false;
    }

    /**
     * 上面是否包含Android/obb路径
     *
     * @Param: mPath Android/obb的路径
     */
    public static boolean isAndroidObb(String mPath) {
        // Same substring rule as isAndroidData, applied to "Android/obb".
        if (mPath.contains("Android/obb")) {
            return true;
        }
        return false;
    }


    /**
     * 是否大于等于android 11
     */
    public static boolean isMoreThanAndroid11() {
        // R is API level 30.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }


    /**
     * 是否已有授权
     */
    public static boolean isGrant(Context activity){
        // Lists the URI grants this app holds in persisted form; grants that were only given for
        // one session are not in this list.
        List<UriPermission> preUriList = activity.getContentResolver().getPersistedUriPermissions();
        for (UriPermission permission : preUriList) {
            // The match is on the exact string of the Android/data tree URI with read access, so a
            // grant on a subfolder or on the whole volume does not count.
            if (permission.isReadPermission() && permission.getUri().toString().equals("content://"+EXTERNAL_STORAGE_PROVIDER_AUTHORITY+"/tree/primary%3AAndroid%2Fdata")) {
                return true;
            }
        }
        return false;
    }

    /**
     * android 11 以上 的 path 转URI
     */
    public static Uri pathToUri(String path) {
        // Example: "/storage/emulated/0/Android/data/pkg/files" becomes
        // ".../tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata%2Fpkg%2Ffiles"; a
        // path without the "/storage/emulated/0/" prefix keeps its leading part, so "/sdcard/x"
        // yields "primary%3A%2Fsdcard%2Fx".
        return Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3A" + (path.replace("/storage/emulated/0/", "").replace("/", "%2F")));
    }

    /**
     * android 11 以上 的 根据路径路径获取对应 documentfile 文件
     */
    public static DocumentFile getDocumentFile(String path, Context activity) {
        Uri uri = pathToUri(path);
        if (uri == null) {
            return null;
        }
        // The URI sits under the Android/data tree, so reading through the returned DocumentFile
        // needs the grant that isGrant looks for.
        DocumentFile file = DocumentFile.fromTreeUri(activity, uri);
        return file;
    }

    /**
     * Opens the document read-only through the content resolver and decodes it at full size; any
     * exception, such as a missing document or no grant, is printed and null is returned.
     */
    public static Bitmap getBitmapFromUri(Uri uri,Context mActivity){
        try {
            ParcelFileDescriptor parcelFileDescriptor = mActivity.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            return image;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据视频的 uri 获取缩略图
     */
    public static Bitmap getVideoThumbnail(ContentResolver cr, Uri uri) {
        // These options take effect only in the getThumbnail call at the end; ARGB_8888 keeps full
        // colour.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Only the _ID column is requested; a null or empty cursor means the uri names no media
        // row, and null is returned after the cursor is closed.
        Cursor cursor = cr.query(uri, new String[]{MediaStore.Video.Media._ID}, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        // Only the first row is read; the cursor is closed before the thumbnail lookup.
        cursor.moveToFirst();
        String videoId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        cursor.close();
        if (videoId == null) {
            return null;
        }
        // The ID string is parsed to a long for the MediaStore lookup; MICRO_KIND requests the
        // smallest thumbnail kind.
        return MediaStore.Video.Thumbnails.getThumbnail(cr, Long.parseLong(videoId), MediaStore.Video.Thumbnails.MICRO_KIND, options);
    }

    /**
     * @return Android/data 下各目录的名字和 uri
     */
    public static Map<String, Uri> getAndroidDataUri(final Context context) {
        // Lists one level only: directories directly under Android/data, keyed by display name;
        // rows of any other MIME type are skipped.
        ContentResolver contentResolver = context.getContentResolver();
        Map<String, Uri> fileList = new HashMap<>();
        Uri parentUri = androidChildDataTreeUri;
        final Cursor cursor = contentResolver.query(parentUri, new String[]{ DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                        DocumentsContract.Document.COLUMN_DOCUMENT_ID,DocumentsContract.Document.COLUMN_MIME_TYPE},
                null, null, null);
        try {
            // If the query returns null, as it may without access, the NullPointerException from
            // moveToNext is caught below and an empty map is returned.
            while (cursor.moveToNext()) {
                // Indices follow the projection order above: 0 display name, 1 document ID, 2 MIME
                // type.
                String displayName = cursor.getString(0);
                String docId = cursor.getString(1);
                String mime = cursor.getString(2);
                Log.e("xxx", "docId: "+docId+", name: "+displayName+", mime: "+mime);
                if(DocumentsContract.Document.MIME_TYPE_DIR.equals(mime)){
                    // androidChildDataTreeUri still carries the Android/data tree ID, so each
                    // value can be queried straight away to list that directory's children.
                    Uri uri = DocumentsContract.buildChildDocumentsUriUsingTree(androidChildDataTreeUri, docId);
                    // HashMap keys are display names, so a second row with the same name replaces
                    // the first.
                    fileList.put(displayName, uri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileList;
    }

    /**
     * 找到所有文件
     *
     * @Param: authorityUri 你选择的path的获取的uri
     * @Param: handler 用于更新ui
     */
    public static void traverseDirectoryEntries(Context context, Uri authorityUri, Handler handler, String fileType) {
        final ContentResolver contentResolver = context.getContentResolver();
        // Starts from the tree's own root document ID, so the walk covers everything under the
        // granted tree.
        final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(authorityUri,
                DocumentsContract.getTreeDocumentId(authorityUri));
        // FIFO queue of children-listing URIs gives a breadth-first walk with no depth limit; the
        // loop runs on the caller's thread and returns only after every queued directory has been
        // listed.
        List<Uri> queue = new LinkedList<>();
        queue.add(childrenUri);
        while (!queue.isEmpty()) {
            // remove(0) on a LinkedList takes the oldest entry in constant time.
            final Uri queuedItem = queue.remove(0);
            // try-with-resources closes each directory's cursor before the next one is dequeued; a
            // null cursor makes that directory yield nothing.
            try (Cursor cursor = contentResolver.query(queuedItem, new String[]{
                            DocumentsContract.Document.COLUMN_DISPLAY_NAME, //文件名称
                            DocumentsContract.Document.COLUMN_MIME_TYPE, //获取文件的MIME类型
                            DocumentsContract.Document.COLUMN_DOCUMENT_ID, //文档 id
                            DocumentsContract.Document.COLUMN_SIZE, //文件大小
                            DocumentsContract.Document.COLUMN_LAST_MODIFIED}, //文件上次修改时间
                    null, null, null)) {
                if (cursor == null) {
                    continue;
                }
                while (cursor.moveToNext()) {
                    // Columns are looked up by name rather than by their position in the
                    // projection.
                    final String displayName = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
                    final String mime = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE));
                    final String docId = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID));
                    final Long size = cursor.getLong(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE));
                    final Long lastModified = cursor.getLong(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED));

                    if (isDirectory(mime)) {
                        // Built from authorityUri rather than queuedItem, so every queued URI
                        // keeps the original tree ID.
                        final Uri childUri = DocumentsContract.buildChildDocumentsUriUsingTree(authorityUri, docId);
                        queue.add(childUri);
                    } else {
                        //如果是需要的文件类型，在这里更新ui
                        FileEntity fileEntity = findSingleFileUpdateUi(context, queuedItem, displayName, mime, docId, size, lastModified, fileType);
                        // With a null handler, files are still matched and entities built, but
                        // nothing is reported.
                        if (handler != null) {
                            if (fileEntity != null) {
                                // what = 1 and the bundle key "obj" are what the receiving handler
                                // must read; the entity is stored with putSerializable, so
                                // FileEntity must be Serializable.
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("obj", fileEntity);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        }
    }

    private static boolean isDirectory(String mimeType) {
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
    }

    /**
     * 找到相应后缀的文件并生成对应的 FileEntity，不匹配时返回 null
     */
    public static FileEntity findSingleFileUpdateUi(Context context, Uri authorityUri, String name, String mime, String docId, Long size, Long lastModified, String fileType) {

        // Document URI for this one file inside the tree, used both to resolve a path and as the
        // entity's fileUri.
        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(authorityUri, docId);
        // Every extension check below runs on this resolved path, not on the display name passed
        // in.
        String path = UriUtils.getPath(context, documentUri);
        // Fields that do not depend on fileType are set before the checks; the entity is dropped
        // if no branch matches.
        FileEntity entity = new FileEntity();
        entity.setAndroidDataSDK30File(true);
        entity.setDocId(docId);
        entity.setFileUri(documentUri);
        entity.setMime(mime);
        entity.setSize(size);
        entity.setDate(lastModified);
        // Lower-casing makes extension checks case-insensitive, so "IMG_01.JPG" matches ".jpg".
        String lowerCasePath = path.toLowerCase();
        String date = getFileLastModifiedTime(lastModified);
        // Human-readable size string from the byte count, kept next to the raw count stored by
        // setLongFileSize.
        String nowSize = ConvertUtils.byte2FitSize(size);
        // Text after the last dot, lower-cased: "/a/b.tar.gz" gives "gz"; with no dot, lastIndexOf
        // returns -1, so the start index is 0 and the whole lower-cased path is used.
        String nowType = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        //文件的类型 1：视频  2：音频   3:word   4：pdf   5：ppt   6：excel    7：压缩包     8：图片    9:txt     10：图片
        //101:微信缓存目录图片   102：缓存目录图片   103:微信缓存视频  104:data目录下的视频    105：可见端口视频   106:微信缓存音频  107：data目录下的音频
        if ("1".equals(fileType) || "103".equals(fileType) || "104".equals(fileType) || "105".equals(fileType)) {//视频以及微信缓存视频
            // Codes 1, 103, 104 and 105 share this one video extension list; the stored fileType
            // stays the requested code, so the caller can tell them apart.
            if (lowerCasePath.endsWith(".mp4") || lowerCasePath.endsWith(".avi") || lowerCasePath.endsWith(".3gp") || lowerCasePath.endsWith(".wmv") || lowerCasePath.endsWith(".flv") || lowerCasePath.endsWith(".rmvb") || lowerCasePath.endsWith(".mov")) {
                entity.setFilePath(path);
                entity.setFileName(name);
                entity.setCheck(false);
                entity.setFileType(fileType);
                entity.setFileRealType(nowType);
                entity.setFileLastModifiedTime(date);
                entity.setFileSize(nowSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(size));
                entity.setLongFileLastModifiedTime(String.valueOf(lastModified));
                return entity;
            }
        } else if ("2".equals(fileType) || "106".equals(fileType) || "107".equals(fileType)) {
            // Codes 2, 106 and 107 share this audio extension list.
            if (lowerCasePath.endsWith(".mp3") || lowerCasePath.endsWith(".amr") || lowerCasePath.endsWith(".m4a") || lowerCasePath.endsWith(".wav") || lowerCasePath.endsWith(".aac") || lowerCasePath.endsWith(".ogg")) {
                entity.setFilePath(path);
                entity.setFileName(name);
                entity.setCheck(false);
                entity.setFileType(fileType);
                entity.setFileRealType(nowType);
                entity.setFileLastModifiedTime(date);
                entity.setFileSize(nowSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(size));
                entity.setLongFileLastModifiedTime(String.valueOf(lastModified));
                return entity;
            }
        } else if ("3".equals(fileType)) {
            // Only the file's ending is tested, so "report.docx" matches but "report.docx.bak"
            // does not.
            if (lowerCasePath.endsWith(".doc") || lowerCasePath.endsWith(".docx")) {
                entity.setFilePath(path);
                entity.setFileName(name);
                entity.setCheck(false);
                entity.setFileType(fileType);
                entity.setFileRealType(nowType);
                entity.setFileLastModifiedTime(date);
                entity.setFileSize(nowSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(size));
                entity.setLongFileLastModifiedTime(String.valueOf(lastModified));
                return entity;
            }
        } else if ("4".equals(fileType)) {
            if (lowerCasePath.endsWith(".pdf")) {
                entity.setFilePath(path);
                entity.setFileName(name);
                entity.setCheck(false);
                entity.setFileType(fileType);
                entity.setFileRealType(nowType);
                entity.setFileLastModifiedTime(date);
                entity.setFileSize(nowSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(size));
                entity.setLongFileLastModifiedTime(String.valueOf(lastModified));
                return entity;
            }
        } else if ("5".equals(fileType)) {
            if (lowerCasePath.endsWith(".ppt") || lowerCasePath.endsWith(".pptx")) {
                entity.setFilePath(path);
                entity.setFileName(name);
                entity.setCheck(false);
                entity.setFileType(fileType);
                entity.setFileRealType(nowType);
                entity.setFileLastModifiedTime(date);
                entity.setFileSize(nowSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(size));
                entity.setLongFileLastModifiedTime(String.valueOf(lastModified));
                return entity;
            }
        } else if ("6".equals(fileType)) {
            if (lowerCasePath.endsWith(".xls") || lowerCasePath.endsWith(".xlsx")) {
                entity.setFilePath(path);
                entity.setFileName(name);
                entity.setCheck(false);
                entity.setFileType(fileType);
                entity.setFileRealType(nowType);
                entity.setFileLastModifiedTime(date);
                entity.setFileSize(nowSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(size));
                entity.setLongFileLastModifiedTime(String.valueOf(lastModified));
                return entity;
            }
        } else if ("7".equals(fileType)) {
            // Archive code 7 accepts zip, rar and 7z endings.
            if (lowerCasePath.endsWith(".zip") || lowerCasePath.endsWith(".rar") || lowerCasePath.endsWith(".7z")) {
                entity.setFilePath(path);
                entity.setFileName(name);
                entity.setCheck(false);
                entity.setFileType(fileType);
                entity.setFileRealType(nowType);
                entity.setFileLastModifiedTime(date);
                entity.setFileSize(nowSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(size));
                entity.setLongFileLastModifiedTime(String.valueOf(lastModified));
                return entity;
            }
        } else if ("8".equals(fileType)) {
            // Codes 8, 10, 101 and 102 all test the same six image endings and differ only in the
            // fileType copied onto the entity; ".jpeg" is not among them.
            if (lowerCasePath.endsWith(".bmp") || lowerCasePath.endsWith(".jpg") || lowerCasePath.endsWith(".png") ||
                    lowerCasePath.endsWith(".tif") || lowerCasePath.endsWith(".gif") || lowerCasePath.endsWith(".webp")) {
                entity.setFilePath(path);
                entity.setFileName(name);
                entity.setCheck(false);
                entity.setFileType(fileType);
                entity.setFileRealType(nowType);
                entity.setFileLastModifiedTime(date);
                entity.setFileSize(nowSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(size));
                entity.setLongFileLastModifiedTime(String.valueOf(lastModified));
                return entity;
            }
        } else if ("9".equals(fileType)) {
            if (lowerCasePath.endsWith(".txt")) {
                entity.setFilePath(path);
                entity.setFileName(name);
                entity.setCheck(false);
                entity.setFileType(fileType);
                entity.setFileRealType(nowType);
                entity.setFileLastModifiedTime(date);
                entity.setFileSize(nowSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(size));
                entity.setLongFileLastModifiedTime(String.valueOf(lastModified));
                return entity;
            }
        } else if ("10".equals(fileType)) {//图片
            if (lowerCasePath.endsWith(".bmp") || lowerCasePath.endsWith(".jpg") || lowerCasePath.endsWith(".png") ||
                    lowerCasePath.endsWith(".tif") || lowerCasePath.endsWith(".gif") || lowerCasePath.endsWith(".webp")) {
                entity.setFilePath(path);
                entity.setFileName(name);
                entity.setCheck(false);
                entity.setFileType(fileType);
                entity.setFileRealType(nowType);
                entity.setFileLastModifiedTime(date);
                entity.setFileSize(nowSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(size));
                entity.setLongFileLastModifiedTime(String.valueOf(lastModified));
                return entity;
            }
        } else if ("101".equals(fileType)) {//微信缓存目录图片
            if (lowerCasePath.endsWith(".bmp") || lowerCasePath.endsWith(".jpg") || lowerCasePath.endsWith(".png") ||
                    lowerCasePath.endsWith(".tif") || lowerCasePath.endsWith(".gif") || lowerCasePath.endsWith(".webp")) {
                entity.setFilePath(path);
                entity.setFileName(name);
                entity.setCheck(false);
                entity.setFileType(fileType);
                entity.setFileRealType(nowType);
                entity.setFileLastModifiedTime(date);
                entity.setFileSize(nowSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(size));
                entity.setLongFileLastModifiedTime(String.valueOf(lastModified));
                return entity;
            }
        } else if ("102".equals(fileType)) {//缓存目录图片
            if (lowerCasePath.endsWith(".bmp") || lowerCasePath.endsWith(".jpg") || lowerCasePath.endsWith(".png") ||
                    lowerCasePath.endsWith(".tif") || lowerCasePath.endsWith(".gif") || lowerCasePath.endsWith(".webp")) {
                entity.setFilePath(path);
                entity.setFileName(name);
                entity.setCheck(false);
                entity.setFileType(fileType);
                entity.setFileRealType(nowType);
                entity.setFileLastModifiedTime(date);
                entity.setFileSize(nowSize);
                entity.setFile(true);
                entity.setDirectory(false);
                entity.setLongFileSize(String.valueOf(size));
                entity.setLongFileLastModifiedTime(String.valueOf(lastModified));
                return entity;
            }
        }
        // Reached when fileType is none of the listed codes or the path's ending is not in that
        // code's list; the caller then sends no message.
        return null;
    }

    /**
     * 删除单个文档
     */
    public static void deleteCurDocument(Context context, Uri uri) {
        try {
            // Deleting needs write access under a granted tree; any exception is printed rather
            // than thrown, so the caller is not told whether the delete succeeded.
            DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Param: 替换为正确路径--/storage/emulated/0/+.... /
     */
    public static String treeToPath(String uriPath) {
        String path = "";
        // Works only for document URIs under the Android/data tree; any other input returns the
        // empty string.
        if (uriPath.contains("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary")) {
            // Inverse of changeToUri: ".../document/primary%3AAndroid%2Fdata%2Fpkg" becomes root +
            // "Android/data/pkg"; only "%2F" is decoded, and other escapes such as "%20" remain.
            path = uriPath.replace("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3A", root);
            path = path.replace("%2F", "/");
        }
        return path;
    }

    /**
     * @Param: 把 /storage/emulated/0/Android/data/ path 转为 content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata uri
     */
    public static String changeToUri(String path) {
        // Dropping one trailing slash keeps the result from ending in "%2F":
        // "/storage/emulated/0/Android/data/pkg/" gives "...primary%3AAndroid%2Fdata%2Fpkg".
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String baseForm = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3A";
        String result = baseForm + path.replace("/storage/emulated/0/", "").replace("/", "%2F");
        return result;
    }

    public void deleteFile(Context context, Uri uri) {
        // Instance method, unlike most of this class; fromSingleUri wraps just the document the
        // uri names.
        DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
        documentFile.delete();
    }

    public void readFile(Context context, Uri uri) {

        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            FileInputStream fis = (FileInputStream) is;
            int length = fis.available();
            byte[] buffer = new byte[length];
            fis.read(buffer);

            String result = new String(buffer, 0, length, "UTF-8");

            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据 /storage/emulated/0/Android/data/ 下的路径获取对应的 documentfile
     */
    public static DocumentFile getDoucmentFile(Context context, String path) {
        // Same trailing-slash and encoding rules as changeToUri, but fromSingleUri gives a
        // DocumentFile for one document that cannot list children, unlike getDocumentFile, which
        // uses fromTreeUri.
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String path2 = path.replace("/storage/emulated/0/", "").replace("/", "%2F");
        return DocumentFile.fromSingleUri(context, Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3A" + path2));
    }

    /**
     * 复制SAF的uri文件到SD卡上
     *
     * @param uri the uri from SAF
     * @param outPath the outPath on SD
     */
    public static void copyFile2SDFromUri(Context context, Uri uri, String outPath) {
        // A missing target is created first along with any missing parent directories; an existing
        // file is truncated when the FileOutputStream opens it.
        File file = new File(outPath);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        InputStream is = null;
        BufferedOutputStream bos = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            bos = new BufferedOutputStream(new FileOutputStream(file));

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int length = 0;
            while((length = is.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing bos also flushes any bytes still held in its buffer.
            try {
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @Param: 把 /storage/emulated/0/Android/data/ path 转为 content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata/ uri
     */
    public static String changeToUri2(String path) {
        // Example: "/storage/emulated/0/Android/data/pkg/files/" splits after the prefix into ["",
        // "pkg", "files"]; empty pieces from leading, doubled or trailing slashes are skipped,
        // giving "...primary%3AAndroid%2Fdata%2Fpkg%2Ffiles".
        String[] info = path.replaceAll("/storage/emulated/0/Android/data", "").split("/");
        StringBuilder baseForm = new StringBuilder();
        baseForm.append("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata");
        for (String aInfo : info) {
            if (aInfo.length() == 0) {
                continue;
            }
            baseForm.append("%2F").append(aInfo);
        }
        return baseForm.toString();
    }

    /**
     * @Param: 把 /storage/emulated/ path 转为 content://com.android.externalstorage.documents/tree/primary%3A uri
     */
    public static String changeToUri3(String path) {
        // Builds a tree URI with no document part for any folder on the primary volume, e.g.
        // "/storage/emulated/0/DCIM" becomes ".../tree/primary%3ADCIM".
        String baseForm = "content://com.android.externalstorage.documents/tree/primary%3A";
        return baseForm + path.replace("/storage/emulated/0/", "").replace("/", "%2F");
    }


    /**
     * 文件最近一次修改时间
     *
     * @param lastModified
     */
    public static String getFileLastModifiedTime(Long lastModified) {
        // Uses the device's default time zone; a null lastModified throws NullPointerException
        // when it is unboxed to long.
        Calendar cal = Calendar.getInstance();
        long time = lastModified;
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat formatter = new SimpleDateFormat(mformatType);
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }


    /**
     * 打开 android 11 data 目录授权界面
     *
     */
    public static void startFor(String path,Activity activity,int requestCode) {
        // Starting location for the picker, built from the path with changeToUri.
        Uri uriTree = Uri.parse(changeToUri(path));
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // These flags ask for read, write, persistable and prefix grants on the folder the user
        // picks; the result comes back to the activity's onActivityResult with requestCode.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // EXTRA_INITIAL_URI is honoured from API 26; on older versions the picker opens at its
        // default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uriTree);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForRoot(Activity activity,int requestCode) {
        Uri uriURL = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
        String appUrl = changeToUri(Environment.getExternalStorageDirectory().getPath());
        Uri uri =Uri.parse(appUrl+"/document/primary%3A"+(Environment.getExternalStorageDirectory().getPath().replace("/storage/emulated/0/", "").replace("/", "%2F")));
        // The DocumentFile's URI points at the root document of the Android/data tree, and is
        // passed below as the picker's starting folder.
        DocumentFile documentFile = DocumentFile.fromTreeUri(activity,uriURL);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION|
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, documentFile.getUri());
        activity.startActivityForResult(intent, requestCode);
    }

    public static DocumentFile getDocumentFilePath(Context context,String uriPath, String authority) {
        DocumentFile documentFile;
        DocumentFile documentFilePath;
        // The walk starts at the root document of the tree named by the authority string.
        documentFile = DocumentFile.fromTreeUri(context,Uri.parse(authority));
        String paths [] = uriPath.split("/");
        documentFilePath = documentFile;
        // Segments from index 3 onward are resolved one at a time by name. For "/a/b/c/d" the
        // split gives ["", "a", "b", "c", "d"], so the lookup starts at "c". findFile returns null
        // when no child has that name, and then null is returned.
        for (int i = 3; i < paths.length && documentFilePath != null; i++) {
            // Each findFile call lists the current directory's children, so the cost grows with
            // both the depth and the size of each directory.
            documentFilePath = documentFilePath.findFile(paths[i]);
        }
        return documentFilePath;
    }


}
