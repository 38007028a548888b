/*
 * Scans storage folders for files that match a type code and reports each match to a Handler, as a
 * message whose Bundle holds a FileEntity under "obj". getFiles walks the given folders
 * depth-first on one new thread. getFilesNew lists only the top level itself, queues each
 * subfolder in a shared ConcurrentLinkedQueue, and lets a fixed pool of workers drain that queue,
 * with each worker pushing deeper subfolders back onto it. Both paths filter every file through
 * findSingleFileUpdateUi and send a message with what 3 once the walk ends. getSystemPhotoList
 * instead reads image paths from MediaStore and reports each one that exists, without filtering.
 */
package com.ls2021.androidinforecover.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.ls2021.androidinforecover.util.entity.FileEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 多线程扫描文件并按类型筛选
 */
public class ScanMulThreadUtil {
    /**
     * Pattern for getFileLastModifiedTime: four-digit year, month, day, then 24-hour time with
     * seconds, so every result is 19 characters long.
     */
    private static final String mformatType = "yyyy-MM-dd HH:mm:ss";
    List<Runnable> runnableList = new ArrayList<Runnable>();
    private Context mContext;
    /**
     * Receives every result; what 1 carries one FileEntity and what 3 marks the end of a scan.
     */
    private Handler mHandler;
    /**
     * One queue per instance, shared by all workers of getFilesNew; two scans started together on
     * the same instance would take folders from each other.
     */
    private ConcurrentLinkedQueue<File> mFileConcurrentLinkedQueue;

    public ScanMulThreadUtil(Handler handler, Context mContext) {
        // A null handler leaves mHandler null, and the per-file sends check for that and skip the
        // message.
        if (handler != null)
            this.mHandler = handler;
        this.mContext = mContext;
        mFileConcurrentLinkedQueue = new ConcurrentLinkedQueue<File>();
    }

    /**
     * Returns at once; the given folders are walked one after another on a new thread, matches
     * arrive as what 1 messages while the walk runs, and a single what 3 follows after the last
     * folder.
     */
    public void getFiles(List<File> dirfiles, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (File f : dirfiles) {
                    // The returned list is dropped; results reach the caller only through the
                    // handler.
                    listFilesInDirWithFilterNew(f, type);
                }

                Message message = Message.obtain();
                message.what = 3;
                mHandler.sendMessage(message);

            }
        }).start();
    }

    /**
     * Depth-first recursion over the folder tree; each level adds one stack frame, so depth is
     * bounded by the thread's stack. Files are reported as they are met rather than gathered, and
     * the returned list only ever receives the results of the recursive calls.
     */
    private List<File> listFilesInDirWithFilterNew(File dir, final String type) {
        // A null or non-folder argument yields an empty list, so a plain file passed at the top
        // level is not reported by this path, unlike getFilesNew.
        if (dir == null || !com.blankj.utilcode.utils.FileUtils.isDir(dir)) {
            return new ArrayList<File>();
        }
        try {
            // On HarmonyOS any path containing "Android/data" is skipped with its whole subtree;
            // if the check throws, the trace is printed and the folder is scanned as usual.
            if (HarmonyUtil.isHarmonyOs()) {
                if (dir.getAbsolutePath().contains("Android/data"))
                    return new ArrayList<File>();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        List<File> dirFileNameList = new ArrayList<File>();
        // listFiles() gives null for a folder that cannot be read, and an empty folder gives a
        // zero-length array; both end this level with an empty list.
        File[] files = dir.listFiles();
        if (files == null || files.length == 0)
            return dirFileNameList;
        for (File f : files) {
            if (f.isDirectory()) {
                dirFileNameList.addAll(listFilesInDirWithFilterNew(f, type));
            } else {
                //把单个文件扫描放出来
                FileEntity mFileEntity = findSingleFileUpdateUi(f, type);
                // One message per matching file, sent from the scanning thread; the Handler
                // delivers it on its own looper.
                if (mHandler != null && mFileEntity != null) {
                    Message message = Message.obtain();
                    message.what = 1;
                    Bundle data = new Bundle();
                    data.putSerializable("obj", mFileEntity);
                    message.setData(data);
                    mHandler.sendMessage(message);
                }
            }
        }
        return dirFileNameList;
    }

    /**
     * Returns at once: the top level is listed on a single-thread executor, and that same thread
     * later submits the folder workers and waits for them before sending what 3.
     */
    public void getFilesNew(List<File> files,
                            final String type) {
        ExecutorService topLevelExecutor = Executors.newSingleThreadExecutor();
        // shutdown() below lets this one task finish, then ends the executor's thread.
        topLevelExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Holds one runnable per top-level subfolder; this local list shadows the field of
                // the same name.
                List<Runnable> runnableList = new ArrayList<Runnable>();

                for (File f : files) {
                    if (f != null) {
                        try {
                            if (HarmonyUtil.isHarmonyOs()) {
                                if (f.getAbsolutePath().contains("Android/data"))
                                    continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only one level is listed here; everything below a top-level subfolder is
                        // handled by the workers.
                        if (f.isDirectory()) {
                            File[] topFiles = f.listFiles();
                            // listFiles() gives null for a folder that cannot be read; it is skipped.
                            if (topFiles == null) {
                                continue;
                            }
                            for (File f3 : topFiles) {
                                //new thread
                                if (f3.isDirectory()) {
                                    Log.e("xxx", "f.eng===>" + f3.getAbsolutePath());
                                    // Each top-level subfolder adds one folder to the queue and
                                    // one worker task, but no task is bound to a folder: every
                                    // task drains the whole shared queue. With three subfolders,
                                    // three tasks start and each polls whatever folder is next. A
                                    // task stops as soon as it finds the queue empty, so folders
                                    // pushed later are taken by tasks still running, including the
                                    // one that pushed them.
                                    mFileConcurrentLinkedQueue.offer(f3);
                                    runnableList.add(new Runnable() {
                                        @Override
                                        public void run() {
                                            listFilesInDirWithFilter(type);
                                        }
                                    });
                                } else {
                                    //此处是单个
                                    FileEntity mFileEntity = findSingleFileUpdateUi(f3, type);
                                    if (mHandler != null && mFileEntity != null) {
                                        Message message = Message.obtain();
                                        message.what = 1;
                                        Bundle data = new Bundle();
                                        data.putSerializable("obj", mFileEntity);
                                        message.setData(data);
                                        mHandler.sendMessage(message);
                                    }
                                }


                            }
                        } else {
                            //此处是单个
                            FileEntity mFileEntity = findSingleFileUpdateUi(f, type);
                            if (mHandler != null && mFileEntity != null) {
                                Message message = Message.obtain();
                                message.what = 1;
                                Bundle data = new Bundle();
                                data.putSerializable("obj", mFileEntity);
                                message.setData(data);
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                }

                // Pool size equals the processor count; on an eight-core device at most eight
                // tasks run together and the rest wait in the pool's own queue.
                ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
                for (final Runnable runnable : runnableList) {
                    executorService.submit(runnable);
                }
                // shutdown() refuses new tasks but lets every submitted one finish; without it
                // isTerminated() would never turn true.
                executorService.shutdown();

                // The outer thread spins here until every worker has finished, then sends what 3
                // exactly once. With no subfolders the pool has no tasks and terminates right
                // after shutdown(), so what 3 follows the top-level matches at once.
                while (true) {
                    if (executorService.isTerminated()) {
                        //finished
                        Message message = Message.obtain();
                        message.what = 3;
                        mHandler.sendMessage(message);
                        break;
                    }
                }

            }
        });
        topLevelExecutor.shutdown();


    }


    /**
     * Worker body: takes folders from the shared queue until it sees it empty, which gives a
     * roughly breadth-first order across all workers.
     */
    private void listFilesInDirWithFilter(final String type) {

        // isEmpty() and poll() are two separate steps. Another worker may take the last entry in
        // between, and then poll() returns null. A folder that cannot be read lists null.
        while (!mFileConcurrentLinkedQueue.isEmpty()) {
            File f2 = mFileConcurrentLinkedQueue.poll();
            File[] f2Files = f2 == null ? null : f2.listFiles();
            if (f2Files == null) {
                continue;
            }
            Log.e("xxx", "f.tmpFile===>" + f2.getAbsolutePath());
            for (File f3 : f2Files) {
                Log.e("xxx", "f.tmpFile2===>" + f3.getAbsolutePath());
                Log.e("xxx", "f.isDirectory===>" + f3.isDirectory());

                if (f3.isDirectory()) {
                    // Subfolders go back onto the shared queue instead of being walked here, so
                    // any worker may pick them up and deep trees spread across threads.
                    mFileConcurrentLinkedQueue.offer(f3);
                } else {
                    //此处是单个
                    FileEntity mFileEntity = findSingleFileUpdateUi(f3, type);
                    if (mHandler != null && mFileEntity != null) {
                        Message message = Message.obtain();
                        message.what = 1;
                        Bundle data = new Bundle();
                        data.putSerializable("obj", mFileEntity);
                        message.setData(data);
                        mHandler.sendMessage(message);
                    }
                }
            }

        }


    }


    /**
     * Returns a FileEntity for a file whose name or detected type fits the requested type code, or
     * null when it does not fit or the code is not one handled below. The detected type,
     * modification time and size are computed for every file before the code is checked, even when
     * no entity is built.
     */
    public FileEntity findSingleFileUpdateUi(File mfile, final String type) {
        Log.e("xxx", "file=1111==>" + mfile.getAbsolutePath());

        // Every entity starts unchecked.
        boolean mischeck = false;
        String filePath = mfile.getAbsolutePath();
        String filePathLowerCase = filePath.toLowerCase();
        FileEntity f = null;
        // The string CheckFileTypeUtil reports for the path is compared case-insensitively below,
        // alongside the lower-cased extension.
        String fileType = CheckFileTypeUtil.getFileType(filePath);

        String filelastModifiedTime = getFileLastModifiedTime(mfile);
        String filesize = com.blankj.utilcode.utils.FileUtils.getFileSize(mfile);

        Log.e("xxx", "file===22==>" + mfile.getAbsolutePath());

        // Video rule: a listed extension always matches. A detected video type matches only if the
        // path contains "recycle" (".file_recycle" also contains it), except that a detected
        // "rmvb" or "mov" matches anywhere. For example, a file named "abc" under ".file_recycle"
        // with detected type "mp4" matches, but the same file elsewhere does not.
        if ("1".equals(type) || "103".equals(type) || "104".equals(type) || "105".equals(type)) {
            if (filePathLowerCase.endsWith(".mp4") || filePathLowerCase.endsWith(".avi") || filePathLowerCase.endsWith(".3gp") || filePathLowerCase.endsWith(".wmv")
                    || filePathLowerCase.endsWith(".flv") || filePathLowerCase.endsWith(".rmvb") || filePathLowerCase
                    .endsWith(".mov") || (filePathLowerCase.contains(".file_recycle") &&
                    (fileType.equalsIgnoreCase("flv") ||
                            fileType.equalsIgnoreCase("wmv") ||
                            fileType.equalsIgnoreCase("3gp") ||
                            fileType.equalsIgnoreCase("avi") ||
                            fileType.equalsIgnoreCase("mp4") ||
                            fileType.equalsIgnoreCase("rmvb") ||
                            fileType.equalsIgnoreCase("mov"))) || (
                    filePathLowerCase.contains("recycle") && (
                            fileType.equalsIgnoreCase("flv") ||
                                    fileType.equalsIgnoreCase("wmv") ||
                                    fileType.equalsIgnoreCase("3gp") ||
                                    fileType.equalsIgnoreCase("avi") ||
                                    fileType.equalsIgnoreCase("mp4"))) || fileType.equalsIgnoreCase("rmvb") || fileType.equalsIgnoreCase("mov")) {
                Log.e("xxx", "fileType==>" + fileType);
                Log.e("xxx", "filePathLowerCase==>" + filePathLowerCase);
                f = new FileEntity();
                String filename = mfile.getName();
                f.setFilePath(filePath);
                f.setFileName(filename);
                f.setCheck(mischeck);
                // The entity keeps the requested code as its type and the detected string as its
                // real type, so the two can differ.
                f.setFileType(type);
                f.setFileRealType(fileType);
                f.setFileLastModifiedTime(filelastModifiedTime);
                f.setFileSize(filesize);
            }
        } else if ("2".equals(type) || "106".equals(type) || "107".equals(type)) {
            // Audio rule: a listed extension or a matching detected type, wherever the file sits.
            if (filePathLowerCase.endsWith(".mp3") || filePathLowerCase.endsWith(".amr") || filePathLowerCase.endsWith(".m4a") || filePathLowerCase
                    .endsWith(".wav") || filePathLowerCase.endsWith(".aac") || filePathLowerCase.endsWith(".ogg") || fileType.equalsIgnoreCase("mp3") || fileType.equalsIgnoreCase("amr") || fileType.equalsIgnoreCase("m4a") || fileType.equalsIgnoreCase("wav") || fileType.equalsIgnoreCase("aac") || fileType.equalsIgnoreCase("ogg")) {
                f = new FileEntity();
                String filename = mfile.getName();
                f.setFilePath(filePath);
                f.setFileName(filename);
                f.setCheck(mischeck);
                f.setFileType(type);
                f.setFileRealType(fileType);
                f.setFileLastModifiedTime(filelastModifiedTime);
                f.setFileSize(filesize);
            }
        } else if ("3".equals(type)) {
            // Documents, PDFs, presentations, sheets, archives and text files below match by
            // extension only; the path is lower-cased first, so "REPORT.DOCX" matches code "3".
            if (filePathLowerCase.endsWith(".doc") || filePathLowerCase.endsWith(".docx")) {
                f = new FileEntity();
                String filename = mfile.getName();
                f.setFilePath(filePath);
                f.setFileName(filename);
                f.setCheck(mischeck);
                f.setFileType(type);
                f.setFileRealType(fileType);
                f.setFileLastModifiedTime(filelastModifiedTime);
                f.setFileSize(filesize);
            }
        } else if ("4".equals(type)) {
            if (filePathLowerCase.endsWith(".pdf")) {
                f = new FileEntity();
                String filename = mfile.getName();
                f.setFilePath(filePath);
                f.setFileName(filename);
                f.setCheck(mischeck);
                f.setFileType(type);
                f.setFileRealType(fileType);
                f.setFileLastModifiedTime(filelastModifiedTime);
                f.setFileSize(filesize);
            }
        } else if ("5".equals(type)) {
            if (filePathLowerCase.endsWith(".ppt") || filePathLowerCase.endsWith(".pptx")) {
                f = new FileEntity();
                String filename = mfile.getName();
                f.setFilePath(filePath);
                f.setFileName(filename);
                f.setCheck(mischeck);
                f.setFileType(type);
                f.setFileRealType(fileType);
                f.setFileLastModifiedTime(filelastModifiedTime);
                f.setFileSize(filesize);
            }
        } else if ("6".equals(type)) {
            if (filePathLowerCase.endsWith(".xls") || filePathLowerCase.endsWith(".xlsx")) {
                f = new FileEntity();
                String filename = mfile.getName();
                f.setFilePath(filePath);
                f.setFileName(filename);
                f.setCheck(mischeck);
                f.setFileType(type);
                f.setFileRealType(fileType);
                f.setFileLastModifiedTime(filelastModifiedTime);
                f.setFileSize(filesize);
            }
        } else if ("7".equals(type)) {
            if (filePathLowerCase.endsWith(".zip") || filePathLowerCase.endsWith(".rar") || filePathLowerCase.endsWith(".7z")) {
                f = new FileEntity();
                String filename = mfile.getName();
                f.setFilePath(filePath);
                f.setFileName(filename);
                f.setCheck(mischeck);
                f.setFileType(type);
                f.setFileRealType(fileType);
                f.setFileLastModifiedTime(filelastModifiedTime);
                f.setFileSize(filesize);
            }
        } else if ("8".equals(type)) {
            // Images match by extension or detected type; codes "8", "10", "101" and "102" use
            // this same test, and each entity carries the code it was requested with.
            if (filePathLowerCase.endsWith(".bmp") || filePathLowerCase.endsWith(".jpg") || filePathLowerCase.endsWith(".png") ||
                    filePathLowerCase.endsWith(".tif") || filePathLowerCase.endsWith(".gif") || filePathLowerCase.endsWith(".webp")
                    || fileType.equalsIgnoreCase("bmp") || fileType.equalsIgnoreCase("jpg") || fileType.
                    equalsIgnoreCase("png") || fileType.equalsIgnoreCase("tif") || fileType.equalsIgnoreCase
                    ("gif") || fileType.equalsIgnoreCase("webp")) {
                f = new FileEntity();
                String filename = mfile.getName();
                f.setFilePath(filePath);
                f.setFileName(filename);
                f.setCheck(mischeck);
                f.setFileType(type);
                f.setFileRealType(fileType);
                f.setFileLastModifiedTime(filelastModifiedTime);
                f.setFileSize(filesize);
            }
        } else if ("9".equals(type)) {
            if (filePathLowerCase.endsWith(".txt")) {
                f = new FileEntity();
                String filename = mfile.getName();
                f.setFilePath(filePath);
                f.setFileName(filename);
                f.setCheck(mischeck);
                f.setFileType(type);
                f.setFileRealType(fileType);
                f.setFileLastModifiedTime(filelastModifiedTime);
                f.setFileSize(filesize);
            }
        } else if ("10".equals(type)) {
            if (filePathLowerCase.endsWith(".bmp") || filePathLowerCase.endsWith(".jpg") || filePathLowerCase.endsWith(".png") ||
                    filePathLowerCase.endsWith(".tif") || filePathLowerCase.endsWith(".gif") || filePathLowerCase.endsWith(".webp")
                    || fileType.equalsIgnoreCase("bmp") || fileType.equalsIgnoreCase("jpg") || fileType.
                    equalsIgnoreCase("png") || fileType.equalsIgnoreCase("tif") || fileType.equalsIgnoreCase
                    ("gif") || fileType.equalsIgnoreCase("webp")) {
                f = new FileEntity();
                String filename = mfile.getName();
                f.setFilePath(filePath);
                f.setFileName(filename);
                f.setCheck(mischeck);
                f.setFileType(type);
                f.setFileRealType(fileType);
                f.setFileLastModifiedTime(filelastModifiedTime);
                f.setFileSize(filesize);
            }
        } else if ("101".equals(type)) {
            if (filePathLowerCase.endsWith(".bmp") || filePathLowerCase.endsWith(".jpg") || filePathLowerCase.endsWith(".png") ||
                    filePathLowerCase.endsWith(".tif") || filePathLowerCase.endsWith(".gif") || filePathLowerCase.endsWith(".webp")
                    || fileType.equalsIgnoreCase("bmp") || fileType.equalsIgnoreCase("jpg") || fileType.
                    equalsIgnoreCase("png") || fileType.equalsIgnoreCase("tif") || fileType.equalsIgnoreCase
                    ("gif") || fileType.equalsIgnoreCase("webp")) {
                f = new FileEntity();
                String filename = mfile.getName();
                f.setFilePath(filePath);
                f.setFileName(filename);
                f.setCheck(mischeck);
                f.setFileType(type);
                f.setFileRealType(fileType);
                f.setFileLastModifiedTime(filelastModifiedTime);
                f.setFileSize(filesize);
            }
        } else if ("102".equals(type)) {
            if (filePathLowerCase.endsWith(".bmp") || filePathLowerCase.endsWith(".jpg") || filePathLowerCase.endsWith(".png") ||
                    filePathLowerCase.endsWith(".tif") || filePathLowerCase.endsWith(".gif") || filePathLowerCase.endsWith(".webp")
                    || fileType.equalsIgnoreCase("bmp") || fileType.equalsIgnoreCase("jpg") || fileType.
                    equalsIgnoreCase("png") || fileType.equalsIgnoreCase("tif") || fileType.equalsIgnoreCase
                    ("gif") || fileType.equalsIgnoreCase("webp")) {
                f = new FileEntity();
                String filename = mfile.getName();
                f.setFilePath(filePath);
                f.setFileName(filename);
                f.setCheck(mischeck);
                f.setFileType(type);
                f.setFileRealType(fileType);
                f.setFileLastModifiedTime(filelastModifiedTime);
                f.setFileSize(filesize);
            }
        }
        // Still null here when the type code is not matched by any branch above or the file failed
        // its branch's test.
        return f;
    }

    /**
     * lastModified() returns 0 for a file that is missing or unreadable, so such a file shows the
     * epoch in the device's default time zone. A new SimpleDateFormat is built per call because
     * instances are not safe to share, and this runs on several worker threads at once.
     */
    public static String getFileLastModifiedTime(File f) {
        Calendar cal = Calendar.getInstance();
        long time = f.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat(mformatType);
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }

    /**
     * Runs synchronously on the caller's thread and queries every column of the external image
     * table. Each row whose path exists is sent as a what 1 message whose entity holds only path,
     * name and an unchecked flag, with no type, time or size; no what 3 follows.
     */
    public static void getSystemPhotoList(Context mContext, Handler mHandler) {
        List<File> fl = new ArrayList<File>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = mContext.getContentResolver();
        Cursor cursor = mContentResolver.query(mImageUri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // getColumnIndexOrThrow throws when the data column is absent; the finally
                        // block still closes the cursor.
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        File f1 = new File(path);
                        // Rows whose file is no longer on disk are skipped.
                        if (f1.exists()) {
                            if (mHandler != null) {
                                Message message = Message.obtain();
                                message.what = 1;
                                FileEntity f = new FileEntity();
                                String filePath = f1.getPath();
                                String filename = f1.getName();
                                f.setFilePath(filePath);
                                f.setFileName(filename);
                                f.setCheck(false);
                                Bundle data = new Bundle();
                                data.putSerializable("obj", f);
                                message.setData(data);
                                mHandler.sendMessage(message);
                            }
                        }

                    }
                }
            } finally {
                // Closed in finally, so an exception while reading rows still releases the cursor.
                cursor.close();
            }
        }
    }


}
