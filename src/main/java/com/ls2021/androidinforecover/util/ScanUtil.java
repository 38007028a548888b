/*
 * Finds media and document files and reports each hit to an Android Handler, one message per hit,
 * rather than collecting them in a result. getFiles runs the recursive extension filter on a new
 * thread. Every match is sent as what = 1 with a FileEntity in the Bundle under "obj", and when
 * the walk is done a what = 3 message follows. getSystemPhotoList reports images from the
 * MediaStore index the same way, but on the calling thread. getVideoThumbNail supplies the frame
 * attached to video hits.
 */
package com.ls2021.androidinforecover.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.ls2021.androidinforecover.util.entity.FileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The handler passed in is the one channel for all results of the directory walk. With a null
 * handler the walk still recurses but posts no hits.
 */
public class ScanUtil {
    private Context mContext;
    /**
     * Receives every message the walk posts, from whatever thread runs the walk; the static photo
     * method takes its own handler instead.
     */
    private Handler mHandler;
    public ScanUtil(Handler mHandler, Context mContext) {
        this.mHandler=mHandler;
        this.mContext=mContext;
    }

    /**
     * Runs the walk on a new thread so a deep tree does not block the caller. The walk and the
     * final what = 3 message come from the same thread to the same handler, so the receiver sees
     * every what = 1 hit before the end signal. The list the walk returns is ignored here.
     */
    public void getFiles(final File file, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listFilesInDirWithFilter(file, type);
                // Message.obtain takes a message from the shared pool instead of allocating one
                // each time.
                final Message message = Message.obtain();
                message.what = 3;
                mHandler.sendMessage(message);
            }
        }).start();

    }


    /**
     * Walks the directory tree and posts every file whose extension matches
     * the given type to the handler (message.what = 1).
     */
    public  List<File> listFilesInDirWithFilter(File root,String type) {
        // A null or non-directory root gives null, not an empty list. Recursive calls below only
        // pass directories, so only a top-level call can get null.
        if (root == null || !com.blankj.utilcode.utils.FileUtils.isDir(root)) {
            return null;
        }
        List<File> allFiles = new ArrayList<File>();
        File[] files = root.listFiles();
        // listFiles returns null when a directory cannot be read. An empty or
        // unreadable directory ends this branch with an empty list.
        if (files == null || files.length == 0) {
            return allFiles;
        }
        // Files and subdirectories are handled in the order listFiles gives them, so hit messages
        // follow that order within each directory.
        for (File file : files) {
            if (file.isDirectory()) {
                // Recursion descends into every subdirectory at any depth. The child is a
                // directory, so the call never returns null, and the walk goes down before it
                // moves to the next sibling.
                allFiles.addAll(listFilesInDirWithFilter(file,type));
            } else {
                final String name = file.getName();
                // lastIndexOf keeps the dot and takes only the last suffix. "Clip.MP4" gives
                // ".MP4", which equalsIgnoreCase matches against ".mp4", and "a.tar.zip" gives
                // ".zip". A name with no dot gives -1 and is skipped, while a name like ".mp4"
                // gives 0 and still matches.
                int i = name.lastIndexOf('.');
                if (i != -1) {
                    String s = name.substring(i);
                    // The type string selects one extension set. A value outside "1" to "10"
                    // matches no branch, so the walk runs but posts nothing. Calling equals on the
                    // literal means a null type also falls through without throwing.
                    if ("1".equals(type)) {
                        if (s.equalsIgnoreCase(".mp4") || s.equalsIgnoreCase(".avi") || s.equalsIgnoreCase(".3gp") || s.equalsIgnoreCase(".wmv") || s.equalsIgnoreCase(".flv")) {
                            if (mHandler != null) {
                                Message message = Message.obtain();
                                message.what = 1;

                                FileEntity fileEntity = new FileEntity();
                                String path = file.getPath();
                                String fileName = file.getName();
                                fileEntity.setFilePath(path);
                                fileEntity.setFileName(fileName);
                                // Only this branch attaches a thumbnail. It decodes a frame
                                // synchronously on the walking thread for each matching video, so
                                // video scans are slower per hit. A failed decode stores null, and
                                // the hit is still posted.
                                fileEntity.setBitmap(getVideoThumbNail(path));
                                fileEntity.setCheck(false);

                                Bundle bundle = new Bundle();
                                // Each hit gets a fresh FileEntity with check false, stored under
                                // the key "obj"; the receiver must read it back with the same key.
                                bundle.putSerializable("obj", fileEntity);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        }
                    } else if ("2".equals(type)) {
                        // Audio set: .mp3, .amr and .m4a; like every branch after the video one,
                        // no thumbnail is attached.
                        if (s.equalsIgnoreCase(".mp3") || s.equalsIgnoreCase(".amr") || s.equalsIgnoreCase(".m4a")) {
                            if (mHandler != null) {
                                Message message = Message.obtain();
                                message.what = 1;

                                FileEntity fileEntity = new FileEntity();
                                String path = file.getPath();
                                String fileName = file.getName();
                                fileEntity.setFilePath(path);
                                fileEntity.setFileName(fileName);
                                fileEntity.setCheck(false);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("obj", fileEntity);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        }
                    } else if ("3".equals(type)) {
                        // Sets "3" to "7" and "9" each accept only the suffixes listed; for
                        // example ".doc" and ".docx" match here but ".rtf" matches no branch.
                        if (s.equalsIgnoreCase(".doc") || s.equalsIgnoreCase(".docx")) {
                            if (mHandler != null) {
                                Message message = Message.obtain();
                                message.what = 1;

                                FileEntity fileEntity = new FileEntity();
                                String path = file.getPath();
                                String fileName = file.getName();
                                fileEntity.setFilePath(path);
                                fileEntity.setFileName(fileName);
                                fileEntity.setCheck(false);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("obj", fileEntity);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        }
                    } else if ("4".equals(type)) {
                        if (s.equalsIgnoreCase(".pdf")) {
                            if (mHandler != null) {
                                Message message = Message.obtain();
                                message.what = 1;

                                FileEntity fileEntity = new FileEntity();
                                String path = file.getPath();
                                String fileName = file.getName();
                                fileEntity.setFilePath(path);
                                fileEntity.setFileName(fileName);
                                fileEntity.setCheck(false);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("obj", fileEntity);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        }
                    } else if ("5".equals(type)) {
                        if (s.equalsIgnoreCase(".ppt")) {
                            if (mHandler != null) {
                                Message message = Message.obtain();
                                message.what = 1;

                                FileEntity fileEntity = new FileEntity();
                                String path = file.getPath();
                                String fileName = file.getName();
                                fileEntity.setFilePath(path);
                                fileEntity.setFileName(fileName);
                                fileEntity.setCheck(false);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("obj", fileEntity);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        }
                    } else if ("6".equals(type)) {
                        if (s.equalsIgnoreCase(".xls") || s.equalsIgnoreCase(".xlsx")) {
                            if (mHandler != null) {
                                Message message = Message.obtain();
                                message.what = 1;

                                FileEntity fileEntity = new FileEntity();
                                String path = file.getPath();
                                String fileName = file.getName();
                                fileEntity.setFilePath(path);
                                fileEntity.setFileName(fileName);
                                fileEntity.setCheck(false);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("obj", fileEntity);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        }
                    } else if ("7".equals(type)) {
                        if (s.equalsIgnoreCase(".zip") || s.equalsIgnoreCase(".rar") || s.equalsIgnoreCase(".7z")) {
                            if (mHandler != null) {
                                Message message = Message.obtain();
                                message.what = 1;

                                FileEntity fileEntity = new FileEntity();
                                String path = file.getPath();
                                String fileName = file.getName();
                                fileEntity.setFilePath(path);
                                fileEntity.setFileName(fileName);
                                fileEntity.setCheck(false);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("obj", fileEntity);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        }
                    } else if ("8".equals(type)) {
                        // Set "8" also accepts .tif, .gif and .webp. Set "10" below is the
                        // narrower .bmp, .jpg and .png, so a .gif is reported under "8" but not
                        // under "10".
                        if (s.equalsIgnoreCase(".bmp") || s.equalsIgnoreCase(".jpg") || s.equalsIgnoreCase(".png") || s.equalsIgnoreCase(".tif") || s.equalsIgnoreCase(".gif") || s.equalsIgnoreCase(".webp")) {
                            if (mHandler != null) {
                                Message message = Message.obtain();
                                message.what = 1;

                                FileEntity fileEntity = new FileEntity();
                                String path = file.getPath();
                                String fileName = file.getName();
                                fileEntity.setFilePath(path);
                                fileEntity.setFileName(fileName);
                                fileEntity.setCheck(false);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("obj", fileEntity);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        }
                    } else if ("9".equals(type)) {
                        if (s.equalsIgnoreCase(".txt")) {
                            if (mHandler != null) {
                                Message message = Message.obtain();
                                message.what = 1;

                                FileEntity fileEntity = new FileEntity();
                                String path = file.getPath();
                                String fileName = file.getName();
                                fileEntity.setFilePath(path);
                                fileEntity.setFileName(fileName);
                                fileEntity.setCheck(false);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("obj", fileEntity);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        }
                    }else if ("10".equals(type)) {
                        if (s.equalsIgnoreCase(".bmp") || s.equalsIgnoreCase(".jpg") || s.equalsIgnoreCase(".png")) {
                            if (mHandler != null) {
                                Message message = Message.obtain();
                                message.what = 1;

                                FileEntity fileEntity = new FileEntity();
                                String path = file.getPath();
                                String fileName = file.getName();
                                fileEntity.setFilePath(path);
                                fileEntity.setFileName(fileName);
                                fileEntity.setCheck(false);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("obj", fileEntity);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                }
            }
        }
        // Matches travel through the handler messages; getFiles, the caller in this file, does not
        // use this return value.
        return allFiles;
    }

    /**
     * Reads the system image index instead of walking directories. It runs on the calling thread
     * and sends no what = 3 end message, so the caller knows it finished when the method returns.
     * Each reported row uses the same what = 1 and "obj" layout as the walk.
     */
    public static void getSystemPhotoList(Context context, Handler mHandler) {
        List<FileEntity> fileEntityList = new ArrayList<>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = context.getContentResolver();
        // A null projection, selection and sort order ask for every column of every image row. A
        // null cursor ends the method without sending any message.
        Cursor mCursor = mContentResolver.query(mImageUri, null, null, null, null);
        if (mCursor != null) {
            try {
                // An empty result skips the loop; moveToNext advances one row per pass and returns
                // false after the last.
                if (mCursor.getCount() > 0) {
                    while (mCursor.moveToNext()) {
                        //获取图片路径
                        String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        // Rows whose recorded path no longer exists on disk are skipped, so only
                        // files still present are reported. If the DATA column is absent,
                        // getColumnIndexOrThrow throws IllegalArgumentException, which leaves the
                        // loop through the finally block.
                        File file = new File(path);
                        if (file.exists()) {
                            if (mHandler != null) {
                                Message message = Message.obtain();
                                message.what = 1;

                                FileEntity fileEntity = new FileEntity();
                                String path1 = file.getPath();
                                String fileName = file.getName();
                                fileEntity.setFilePath(path1);
                                fileEntity.setFileName(fileName);
                                fileEntity.setCheck(false);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("obj", fileEntity);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                }
            } finally {
                // The cursor is closed also when an exception is thrown inside the loop.
                mCursor.close();
            }
        }
    }

    /**
     * Returns one frame decoded from the video at path, or null when the source cannot be opened
     * or no frame can be read. Failures are printed, not rethrown, so callers only ever see null.
     * getFrameAtTime with no argument lets the retriever choose the frame.
     */
    public static Bitmap getVideoThumbNail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // release runs after both success and failure so the retriever's resources are freed.
            // Its own exception is caught so it cannot replace the bitmap already obtained.
            try {
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Stays null unless getFrameAtTime completed and returned a frame.
        return bitmap;
    }
}
