/*
 * Scans external storage for one category of files, chosen by the "type" extra, and shows each hit
 * in a four-column grid as it arrives. The user can then select, sort, open, delete or copy the
 * hits into a folder under androidinforecover named by the "name" extra. onCreate builds a list of
 * root directories for the type and passes it to ScanMulThreadUtil together with mhandler. Hits
 * come back to the main thread as handler messages that grow the fileList field, and the adapter,
 * the selection code, delete, restore and sort all work on that same field. When
 * ZZApplication.isShowAd is set and the user is not VIP, opening and restoring need a stored token
 * and phone and are limited by per-phone, per-type counters kept through DBHuaWeiHelper.
 */
package com.ls2021.androidinforecover.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.util.CallbackAsyncTask;
import com.ls2021.androidinforecover.util.MD5;
import com.ls2021.androidinforecover.util.ScanMulThreadUtil;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;
import com.ls2021.androidinforecover.util.StatusBarCompat;
import com.ls2021.androidinforecover.util.entity.FileEntity;
import com.ls2021.androidinforecover.util.local.DBHuaWeiHelper;
import com.ls2021.androidinforecover.widgets.DialogMaker;
import com.ls2021.androidinforecover.widgets.VoicePlayerDialog;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * One onClick method serves the select-option row, the back icon and the delete and restore
 * buttons, and it tells them apart by view id. Grid cells get their own listeners inside the
 * adapter's holder instead.
 */
public class FileScanActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private ImageView return_index;

    private RecyclerView id_recyclerview;
    private RecyclerViewGridAdapter recyclerViewGridAdapter;
    /**
     * Holds the scan hits in display order and is the only data the adapter reads. Each entity's
     * isCheck flag is the whole selection state. Message 1 appends to it, delete removes checked
     * entries, and sorting replaces the reference. Code therefore has to read the field each time
     * and must not keep an older reference.
     */
    private List<FileEntity> fileList = new ArrayList<>();

    /**
     * Category code from the launching intent. The handled values are "1" to "10" and "101" to
     * "107". The same value picks the scan roots and title in onCreate, the thumbnail in setData
     * and the viewer in doClick. It is also the key for the open and restore counters.
     */
    private String type;

    private TextView tv_tips, tv_option;
    private LinearLayout ll_select_option;

    private ProgressBar pb_tips;

    /**
     * Shown only once message 3 reports that the scan finished with an empty list. It stays hidden
     * while a scan is still running.
     */
    private View v_empty;

    private ImageView loading_gif;

    private CheckBox checkbox_all;

    private Button button_delete, button_restore;

    /**
     * Becomes the subfolder under androidinforecover that restoreSelectedFile copies into. It is
     * also forwarded to FileScanRestoreActivity.
     */
    private String name;

    /**
     * Keeps two separate sets of per-phone, per-type counters. The ...ViewFile methods count file
     * opens made through doClick. isExists, getCount, insert and updateFreeCount count restores.
     */
    private DBHuaWeiHelper dbHelper;

    private RelativeLayout rl_content_all;

    /**
     * Read for "tokenid" and "userPhone", which together decide whether the user counts as logged
     * in, and for "vipState", which isVip reads.
     */
    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        ZZApplication.getInstance().addActivity(FileScanActivity.this);

        // 修改状态栏颜色
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        StatusBarCompat.cancelLightStatusBar(this);
        dbHelper = new DBHuaWeiHelper(this);
        sps = new SharedPreferencesSettings(FileScanActivity.this);
        id_recyclerview = findViewById(R.id.id_recyclerview);
        rl_content_all = findViewById(R.id.rl_content_all);

        ll_select_option = findViewById(R.id.ll_select_option);
        tv_option = findViewById(R.id.tv_option);

        ll_select_option.setOnClickListener(this);
        // The sort row stays hidden until message 3 reveals it, so sorting is offered only after
        // the scan has ended.
        ll_select_option.setVisibility(View.GONE);

        tv_option.setVisibility(View.GONE);
        v_empty = findViewById(R.id.v_empty);

        // Cells are laid out four to a row and scroll vertically. onCreateViewHolder inflates
        // every cell from item_files.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        id_recyclerview.setLayoutManager(gridLayoutManager);
        recyclerViewGridAdapter = new RecyclerViewGridAdapter(this);
        id_recyclerview.setAdapter(recyclerViewGridAdapter);

        tv_tips = findViewById(R.id.tv_tips);
        pb_tips = findViewById(R.id.pb_tips);
        // setProgressTintList exists only from API 21 (LOLLIPOP), so older devices keep the
        // default progress tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pb_tips.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        }

        loading_gif = findViewById(R.id.loading_gif);
        Glide.with(this).load(R.drawable.loading).into(loading_gif);

        // The grid stays hidden until message 1 adds the first entity whose size is above zero.
        id_recyclerview.setVisibility(View.GONE);

        checkbox_all = findViewById(R.id.checkbox_all);
        // The listener runs only when the checked state actually changes. It then sets the same
        // flag on every entity currently in fileList, rewrites the counter label, and rebinds
        // every cell so each check image matches. For example, with 12 hits, ticking the box marks
        // all 12 and the label reads 12.
        checkbox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (FileEntity f : fileList) {
                    f.setCheck(isChecked);
                }
                updateSelectedShow();
                recyclerViewGridAdapter.notifyDataSetChanged();
            }
        });

        button_delete = findViewById(R.id.button_delete);
        button_delete.setOnClickListener(this);

        button_restore = findViewById(R.id.button_restore);
        button_restore.setOnClickListener(this);

        // The channel string in ZZApplication.qudao is tested for a substring to pick the restore
        // button's label. The restore branch of onClick uses the same test to pick its "nothing
        // selected" toast.
        if (ZZApplication.qudao.contains("huawei")) {
            button_restore.setText("导出文件");
        } else {
            button_restore.setText("恢复文件");
        }

        // type must be non-null here, because a switch on a null String throws
        // NullPointerException. A value with no matching case starts no scan, so the loading
        // animation and tip stay on screen.
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");

        sps = new SharedPreferencesSettings(FileScanActivity.this);

        return_index = findViewById(R.id.return_index);
        return_index.setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);

        // The scanner gets mhandler, so all its results come back as messages on the main thread.
        // Each case below calls getFiles exactly once, with its own list of root directories and
        // the type code.
        ScanMulThreadUtil scanMulThreadUtil = new ScanMulThreadUtil(mhandler, FileScanActivity.this);

        // Types "1" to "9" use this storage root as their only scan root. The scanner is left to
        // pick out files of the requested category from beneath it.
        File file = Environment.getExternalStorageDirectory();

        // Every case follows the same order: set the zero counter label, set the title, clear the
        // entity list, collect roots and start the scan. Cases "8", "10", "101" and "102" start
        // the counter with the 张 unit and all the others with 个.
        switch (type) {
            case "1": {
                checkbox_all.setText("全选\n" + "已选择0个");
                tv_title.setText("视频文件");
                // fileList.clear() still refers to the field, because the local List<File> of the
                // same name is declared on the next line. From that declaration to the end of the
                // block, fileList means the root directories passed to the scanner, not the scan
                // hits.
                fileList.clear();
                List<File> fileList = new ArrayList<>();

                // A root is added only if it exists. If the storage root is missing, the list goes
                // to getFiles empty.
                try {
                    if (file.exists()) {
                        fileList.add(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scanMulThreadUtil.getFiles(fileList, type);
                break;
            }
            case "2": {
                checkbox_all.setText("全选\n" + "已选择0个");
                tv_title.setText("语音音频");
                fileList.clear();
                List<File> fileList = new ArrayList<>();
                try {
                    if (file.exists()) {
                        fileList.add(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(fileList, type);

                break;
            }
            case "3": {
                checkbox_all.setText("全选\n" + "已选择0个");
                tv_title.setText("Word文件");
                fileList.clear();
                List<File> fileList = new ArrayList<>();
                try {
                    if (file.exists()) {
                        fileList.add(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(fileList, type);
                break;
            }
            case "4": {
                checkbox_all.setText("全选\n" + "已选择0个");
                tv_title.setText("PDF文件");
                fileList.clear();
                List<File> fileList = new ArrayList<>();
                try {
                    if (file.exists()) {
                        fileList.add(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(fileList, type);
                break;
            }
            case "5": {
                checkbox_all.setText("全选\n" + "已选择0个");
                tv_title.setText("PPT文件");
                fileList.clear();
                List<File> fileList = new ArrayList<>();
                try {
                    if (file.exists()) {
                        fileList.add(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(fileList, type);
                break;
            }
            case "6": {
                checkbox_all.setText("全选\n" + "已选择0个");
                tv_title.setText("Excel文件");
                fileList.clear();
                List<File> fileList = new ArrayList<>();
                try {
                    if (file.exists()) {
                        fileList.add(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(fileList, type);
                break;
            }
            case "7": {
                checkbox_all.setText("全选\n" + "已选择0个");
                tv_title.setText("压缩文件");
                fileList.clear();
                List<File> fileList = new ArrayList<>();
                try {
                    if (file.exists()) {
                        fileList.add(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(fileList, type);
                break;
            }
            case "8": {
                checkbox_all.setText("全选\n" + "已选择0张");
                tv_title.setText("图片文件");
                fileList.clear();
                List<File> fileList = new ArrayList<>();
                try {
                    if (file.exists()) {
                        fileList.add(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(fileList, type);
                break;
            }
            case "9": {
                checkbox_all.setText("全选\n" + "已选择0个");
                tv_title.setText("文本文件");
                fileList.clear();
                List<File> fileList = new ArrayList<>();
                try {
                    if (file.exists()) {
                        fileList.add(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                scanMulThreadUtil.getFiles(fileList, type);
                break;
            }
            // Album pictures scan six fixed folders under the storage root. Each one is checked in
            // its own try block, so a folder that is missing or throws is skipped without stopping
            // the rest.
            case "10": {
                checkbox_all.setText("全选\n" + "已选择0张");
                tv_title.setText("相册图片");
                fileList.clear();
                List<File> fileList = new ArrayList<>();

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.File_Recycle/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Pictures/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.vivocrash/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Picture/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/DCIM/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/相机/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scanMulThreadUtil.getFiles(fileList, type);

                break;
            }

            // Collects filtered subfolders of Pictures and DCIM first, then adds several fixed
            // folders whole if they exist.
            case "101": {
                checkbox_all.setText("全选\n" + "已选择0张");
                tv_title.setText("微信图片");
                fileList.clear();
                List<File> fileList = new ArrayList<>();

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Pictures/");
                    // Only subdirectories of Pictures become roots, so loose files sitting
                    // directly in Pictures are not in any root for this type. If listFiles returns
                    // null, the for loop throws, the catch logs it, and collection continues with
                    // the DCIM block.
                    if (recyclerDirFile.exists() && recyclerDirFile.isDirectory()) {
                        File[] files = recyclerDirFile.listFiles();
                        for (File f : files) {
                            if (f.isDirectory()) {
                                // A subfolder is kept only if its absolute path contains none of
                                // the listed substrings. The test is a plain case-sensitive
                                // contains on the whole path. For example, ".../Pictures/QQ" is
                                // dropped while ".../Pictures/WeiXin" is kept.
                                if (!f.getAbsolutePath().contains(".gs_fs0") && !f.getAbsolutePath().contains(".gs") && !f.getAbsolutePath().contains("QQ") && !f.getAbsolutePath().contains(".hwthumbnails") && !f.getAbsolutePath().contains(".gs_fs6") && !f.getAbsolutePath().contains(".thumbnails")) {
                                    fileList.add(f);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/DCIM/");
                    if (recyclerDirFile.exists() && recyclerDirFile.isDirectory()) {
                        File[] files = recyclerDirFile.listFiles();
                        for (File f : files) {
                            if (f.isDirectory()) {
                                // Every DCIM subfolder whose path does not contain "Camera"
                                // becomes a root. For example, ".../DCIM/Camera" is dropped and
                                // ".../DCIM/Screenshots" is kept.
                                if (!f.getAbsolutePath().contains("Camera")) {
                                    fileList.add(f);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/tencent/MicroMsg/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Android/data/com.tencent.mm/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.File_Recycle/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.vivocrash/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/相机/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/截屏/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scanMulThreadUtil.getFiles(fileList, type);
                break;
            }

            // Uses the same layout as case "101", but the roots come from a different package data
            // folder, from filtered subfolders of the tencent folder, and from a Pictures filter
            // tuned for this type.
            case "102": {
                checkbox_all.setText("全选\n" + "已选择0张");
                tv_title.setText("QQ图片");
                fileList.clear();
                List<File> fileList = new ArrayList<>();
                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Android/data/com.tencent.mobileqq/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/tencent/");
                    // Each subfolder of the tencent folder is a root unless its path contains
                    // "tassistant" or "MicroMsg". Plain files directly inside tencent are not
                    // added.
                    if (recyclerDirFile.exists() && recyclerDirFile.isDirectory()) {
                        File[] files = recyclerDirFile.listFiles();
                        for (File f : files) {
                            if (f.isDirectory()) {
                                if (!f.getAbsolutePath().contains("tassistant")) {
                                    if (!f.getAbsolutePath().contains("MicroMsg")) {
                                        fileList.add(f);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Pictures/");
                    if (recyclerDirFile.exists() && recyclerDirFile.isDirectory()) {
                        File[] files = recyclerDirFile.listFiles();
                        for (File f : files) {
                            if (f.isDirectory()) {
                                // Same as the Pictures filter in case "101", except that it drops
                                // paths containing "WeiXin" and "Screenshots" instead of "QQ". For
                                // example, ".../Pictures/QQ" is kept here.
                                if (!f.getAbsolutePath().contains(".gs_fs0") && !f.getAbsolutePath().contains(".gs") && !f.getAbsolutePath().contains("WeiXin") && !f.getAbsolutePath().contains("Screenshots") && !f.getAbsolutePath().contains(".hwthumbnails") && !f.getAbsolutePath().contains(".gs_fs6") && !f.getAbsolutePath().contains(".thumbnails")) {
                                    fileList.add(f);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/DCIM/");
                    if (recyclerDirFile.exists() && recyclerDirFile.isDirectory()) {
                        File[] files = recyclerDirFile.listFiles();
                        for (File f : files) {
                            if (f.isDirectory()) {
                                if (!f.getAbsolutePath().contains("Camera")) {
                                    fileList.add(f);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.File_Recycle/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.vivocrash/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/相机/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/截屏/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scanMulThreadUtil.getFiles(fileList, type);
                break;
            }

            // Album videos add each listed folder whole, with no subfolder filtering. Download,
            // Pictures and DCIM are each passed as a single root.
            case "103": {
                checkbox_all.setText("全选\n" + "已选择0个");
                tv_title.setText("相册视频");
                fileList.clear();
                List<File> fileList = new ArrayList<>();
                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Download/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Pictures/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/DCIM/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.File_Recycle/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.vivocrash/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/相机/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/截屏/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scanMulThreadUtil.getFiles(fileList, type);
                break;
            }

            // Adds the tencent folder and a package data folder whole, then adds Pictures
            // subfolders through an inverted filter and DCIM subfolders except Camera.
            case "104": {
                checkbox_all.setText("全选\n" + "已选择0个");
                tv_title.setText("微信视频");
                fileList.clear();
                List<File> fileList = new ArrayList<>();

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/tencent/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Android/data/com.tencent.mm/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Pictures/");
                    if (recyclerDirFile.exists() && recyclerDirFile.isDirectory()) {
                        File[] files = recyclerDirFile.listFiles();
                        for (File f : files) {
                            if (f.isDirectory()) {
                                // A subfolder is skipped only when both parts hold: its path
                                // contains one of ".gs_fs0", ".gs", "QQ" or "Screenshots", and it
                                // contains none of the three thumbnail names. For example,
                                // ".../Pictures/Screenshots" is skipped, while
                                // ".../Pictures/WeiXin" fails the first part and is added.
                                if ((f.getAbsolutePath().contains(".gs_fs0") || f.getAbsolutePath().contains(".gs") || f.getAbsolutePath().contains("QQ") || f.getAbsolutePath().contains("Screenshots")) && !f.getAbsolutePath().contains(".hwthumbnails") && !f.getAbsolutePath().contains(".gs_fs6") && !f.getAbsolutePath().contains(".thumbnails")) {
                                    continue;
                                }
                                fileList.add(f);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/DCIM/");
                    if (recyclerDirFile.exists() && recyclerDirFile.isDirectory()) {
                        File[] files = recyclerDirFile.listFiles();
                        for (File f : files) {
                            if (f.isDirectory()) {
                                if (!f.getAbsolutePath().contains("Camera")) {
                                    fileList.add(f);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.File_Recycle/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.vivocrash/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/相机/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scanMulThreadUtil.getFiles(fileList, type);
                break;
            }

            // Same roots as case "104", plus the DCIM filter below. The Pictures filter here is
            // the one from case "102".
            case "105": {
                checkbox_all.setText("全选\n" + "已选择0个");
                tv_title.setText("QQ视频");
                fileList.clear();
                List<File> fileList = new ArrayList<>();
                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/tencent/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Android/data/com.tencent.mobileqq/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Pictures/");
                    if (recyclerDirFile.exists() && recyclerDirFile.isDirectory()) {
                        File[] files = recyclerDirFile.listFiles();
                        for (File f : files) {
                            if (f.isDirectory()) {
                                if (!f.getAbsolutePath().contains(".gs_fs0") && !f.getAbsolutePath().contains(".gs") && !f.getAbsolutePath().contains("WeiXin") && !f.getAbsolutePath().contains("Screenshots") && !f.getAbsolutePath().contains(".hwthumbnails") && !f.getAbsolutePath().contains(".gs_fs6") && !f.getAbsolutePath().contains(".thumbnails")) {
                                    fileList.add(f);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/DCIM/");
                    if (recyclerDirFile.exists() && recyclerDirFile.isDirectory()) {
                        File[] files = recyclerDirFile.listFiles();
                        for (File f : files) {
                            if (f.isDirectory()) {
                                // DCIM subfolders are dropped if their path contains either
                                // "Camera" or "WeiXin". For example, ".../DCIM/WeiXin" is dropped
                                // here but kept in case "104".
                                if (!f.getAbsolutePath().contains("Camera") && !f.getAbsolutePath().contains("WeiXin")) {
                                    fileList.add(f);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.File_Recycle/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.vivocrash/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/相机/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scanMulThreadUtil.getFiles(fileList, type);
                break;
            }

            // Same root pattern as case "104", but the Pictures filter is a plain exclusion list
            // like the one in case "101", without the thumbnail names.
            case "106": {
                checkbox_all.setText("全选\n" + "已选择0个");
                tv_title.setText("微信音频");
                fileList.clear();
                List<File> fileList = new ArrayList<>();

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Android/data/com.tencent.mm/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/tencent/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Pictures/");
                    if (recyclerDirFile.exists() && recyclerDirFile.isDirectory()) {
                        File[] files = recyclerDirFile.listFiles();
                        for (File f : files) {
                            if (f.isDirectory()) {
                                // Only four substrings are excluded here. Folders such as
                                // ".../Pictures/.thumbnails" therefore become roots for this type.
                                if (!f.getAbsolutePath().contains(".gs_fs0") && !f.getAbsolutePath().contains(".gs") && !f.getAbsolutePath().contains("QQ") && !f.getAbsolutePath().contains("Screenshots")) {
                                    fileList.add(f);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/DCIM/");
                    if (recyclerDirFile.exists() && recyclerDirFile.isDirectory()) {
                        File[] files = recyclerDirFile.listFiles();
                        for (File f : files) {
                            if (f.isDirectory()) {
                                if (!f.getAbsolutePath().contains("Camera")) {
                                    fileList.add(f);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.File_Recycle/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.vivocrash/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/相机/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scanMulThreadUtil.getFiles(fileList, type);
                break;
            }

            // Mirrors case "106", with the Pictures and DCIM filters of case "105" minus the
            // thumbnail exclusions.
            case "107": {
                checkbox_all.setText("全选\n" + "已选择0个");
                tv_title.setText("QQ音频");
                fileList.clear();
                List<File> fileList = new ArrayList<>();

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/tencent/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Android/data/com.tencent.mobileqq/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/Pictures/");
                    if (recyclerDirFile.exists() && recyclerDirFile.isDirectory()) {
                        File[] files = recyclerDirFile.listFiles();
                        for (File f : files) {
                            if (f.isDirectory()) {
                                // Drops ".gs", "WeiXin" and "Screenshots" paths but keeps
                                // thumbnail folders, the same as the filter in case "106" with
                                // "WeiXin" in place of "QQ".
                                if (!f.getAbsolutePath().contains(".gs_fs0") && !f.getAbsolutePath().contains(".gs") && !f.getAbsolutePath().contains("WeiXin") && !f.getAbsolutePath().contains("Screenshots")) {
                                    fileList.add(f);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/DCIM/");
                    if (recyclerDirFile.exists() && recyclerDirFile.isDirectory()) {
                        File[] files = recyclerDirFile.listFiles();
                        for (File f : files) {
                            if (f.isDirectory()) {
                                if (!f.getAbsolutePath().contains("Camera") && !f.getAbsolutePath().contains("WeiXin")) {
                                    fileList.add(f);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.File_Recycle/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/.vivocrash/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File recyclerDirFile = new File(path + "/相机/");
                    if (recyclerDirFile.exists()) {
                        fileList.add(recyclerDirFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                scanMulThreadUtil.getFiles(fileList, type);
                break;
            }
        }
    }

    /**
     * The field is initialized when the activity is constructed, before onCreate, so it exists by
     * the time it is handed to ScanMulThreadUtil. The no-argument Handler binds to the
     * constructing thread's looper, so handleMessage runs on the main thread and may touch views
     * and fileList. Message codes used: 1 is one hit, 3 is scan finished, and 4 is sort finished.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    // A what-1 message must carry a serialized FileEntity under the key "obj". Its
                    // path is only used to measure the size before the entity is listed.
                    FileEntity fileEntity = (FileEntity) bundle.getSerializable("obj");
                    File file = new File(fileEntity.getFilePath());

                    try {
                        // Entities whose measured size is 0 are dropped, which includes files that
                        // no longer exist, since getFileSize then returns 0. For example, an empty
                        // text file never appears, while a 2048-byte file is appended.
                        if (getFileSize(file) > 0) {
                            fileList.add(fileEntity);
                            // The entity is always appended at the end, so the inserted position
                            // is size minus one. Only that cell is notified, which avoids
                            // rebinding the whole grid on every hit.
                            recyclerViewGridAdapter.notifyItemInserted(fileList.size() - 1);
                        }
                    } catch (Exception e) {
                        fileList.add(fileEntity);
                        recyclerViewGridAdapter.notifyItemInserted(fileList.size() - 1);
                    }

                    if (fileList.size() > 0) {
                        id_recyclerview.setVisibility(View.VISIBLE);
                    } else {
                        id_recyclerview.setVisibility(View.GONE);
                    }

                    break;

                // Sent once the scan ends. It switches from the progress look to the finished look
                // and only then reveals the sort option.
                case 3:
                    if (fileList.size() > 0) {
                        v_empty.setVisibility(View.GONE);
                    } else {
                        v_empty.setVisibility(View.VISIBLE);
                    }

                    loading_gif.setVisibility(View.GONE);
                    tv_tips.setText("处理完成");
                    tv_tips.setTextColor(Color.parseColor("#000000"));
                    pb_tips.setVisibility(View.GONE);

                    //选择排序
                    ll_select_option.setVisibility(View.VISIBLE);
                    tv_option.setVisibility(View.VISIBLE);
                    break;

                // Sent by the sort thread in showOptionListDialog once the field holds the
                // reordered list. The whole grid is rebound because every position may have moved.
                // The dismiss is wrapped so a failure there cannot skip the refresh.
                case 4:
                    //数据更新
                    try {
                        DialogMaker.dismissProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    recyclerViewGridAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns the available() estimate of a freshly opened stream, which this class uses as the
     * file's size. It returns 0 when the file does not exist or when opening or reading throws an
     * IOException.
     */
    public long getFileSize(File f) {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                size = fis.available();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Inner class that reads the outer activity's fileList and type at bind time. After fileList
     * is replaced or changed, a notify call is all it needs to show the new data.
     */
    class RecyclerViewGridAdapter extends RecyclerView.Adapter<RecyclerViewGridAdapter.GridViewHolder> {
        private Context mContext;

        public RecyclerViewGridAdapter(Context context) {
            mContext = context;
        }

        @Override
        public GridViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View v = View.inflate(mContext, R.layout.item_files, null);
            return new GridViewHolder(v);
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, final int position) {
            // position indexes the current field list, so every change to that list must be
            // followed by a matching notify on the main thread.
            holder.setData(fileList.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items instead of throwing.
            return fileList != null ? fileList.size() : 0;
        }

        public class GridViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv_icon, icon_play, checkbox;
            private TextView tv_name;
            private CardView cv_root;

            public GridViewHolder(View view) {
                super(view);
                iv_icon = view.findViewById(R.id.iv_icon);
                icon_play = view.findViewById(R.id.icon_play);
                checkbox = view.findViewById(R.id.checkbox);
                tv_name = view.findViewById(R.id.tv_name);
                cv_root = view.findViewById(R.id.cv_root);
            }

            /**
             * Called on every bind, including when a holder is recycled for a different entity.
             * Because of that, both click listeners are attached again each time, capturing the
             * entity now shown.
             */
            public void setData(final FileEntity item) {
                if (item.isCheck) {
                    checkbox.setImageResource(R.drawable.rb_s);
                } else {
                    checkbox.setImageResource(R.drawable.rb_n);
                }

                tv_name.setText(item.getFileName());

                // Video types ("1", "103", "104", "105") load the file's Uri and show the play
                // overlay. Image types load the path. Every other type shows a fixed category
                // icon. For a type not listed here, iv_icon and icon_play keep whatever a recycled
                // holder last showed.
                if ("1".equals(type)) {
                    Glide.with(FileScanActivity.this).load(Uri.fromFile(new File(item.getFilePath()))).into(iv_icon);
                    icon_play.setVisibility(View.VISIBLE);
                } else if ("2".equals(type)) {
                    Glide.with(FileScanActivity.this).load(R.mipmap.file_voice).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("3".equals(type)) {
                    Glide.with(FileScanActivity.this).load(R.mipmap.file_docx).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("4".equals(type)) {
                    Glide.with(FileScanActivity.this).load(R.mipmap.file_pdf).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("5".equals(type)) {
                    Glide.with(FileScanActivity.this).load(R.mipmap.sobot_icon_file_ppt).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("6".equals(type)) {
                    Glide.with(FileScanActivity.this).load(R.mipmap.file_xlsx).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("7".equals(type)) {
                    Glide.with(FileScanActivity.this).load(R.mipmap.file_zip).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("8".equals(type)) {
                    Glide.with(FileScanActivity.this).load(item.getFilePath()).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("9".equals(type)) {
                    Glide.with(FileScanActivity.this).load(R.mipmap.sobot_icon_file_txt).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("10".equals(type)) {
                    Glide.with(FileScanActivity.this).load(item.getFilePath()).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("101".equals(type)) {
                    Glide.with(FileScanActivity.this).load(item.getFilePath()).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("102".equals(type)) {
                    Glide.with(FileScanActivity.this).load(item.getFilePath()).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("103".equals(type)) {
                    Glide.with(FileScanActivity.this).load(Uri.fromFile(new File(item.getFilePath()))).into(iv_icon);
                    icon_play.setVisibility(View.VISIBLE);
                } else if ("104".equals(type)) {
                    Glide.with(FileScanActivity.this).load(Uri.fromFile(new File(item.getFilePath()))).into(iv_icon);
                    icon_play.setVisibility(View.VISIBLE);
                } else if ("105".equals(type)) {
                    Glide.with(FileScanActivity.this).load(Uri.fromFile(new File(item.getFilePath()))).into(iv_icon);
                    icon_play.setVisibility(View.VISIBLE);
                } else if ("106".equals(type)) {
                    Glide.with(FileScanActivity.this).load(R.mipmap.file_voice).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("107".equals(type)) {
                    Glide.with(FileScanActivity.this).load(R.mipmap.file_voice).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                }

                // Opening is gated only when ZZApplication.isShowAd is set. In that case a VIP
                // opens freely, a user without both "tokenid" and "userPhone" is sent to
                // LoginMainActivity, and anyone else is checked against the stored open counter.
                cv_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ZZApplication.isShowAd) {
                            if (isVip()) {
                                doClick(item);
                            } else {
                                String token = sps.getPreferenceValue("tokenid", "");
                                String phone = sps.getPreferenceValue("userPhone", "");
                                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone)) {
                                    // The limit check uses the key item.getFileType(), while
                                    // doClick records the open under the activity's type. A limit
                                    // applies only where both refer to the same stored key.
                                    if (dbHelper.isExistsViewFile(phone, item.getFileType())) {
                                        int preCount = 0;
                                        String count = dbHelper.getCountViewFile(phone, item.getFileType());
                                        // The stored count must parse as an integer, or parseInt
                                        // throws. With a stored "0" the total is 0 and the file
                                        // opens. With "1" or more the VIP dialog is shown instead.
                                        int allCount = preCount + Integer.parseInt(count);
                                        if (allCount >= 1) {
                                            showNormalDialog2("免费次数已经使用完，解锁会员可享受无限次数");
                                        } else {
                                            doClick(item);
                                        }
                                    } else {
                                        doClick(item);
                                    }
                                } else {
                                    Intent intent = new Intent(FileScanActivity.this, LoginMainActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            doClick(item);
                        }
                    }
                });

                // Flips this entity's flag and redraws only this cell's check image, without
                // notifying the adapter. It then rewrites the counter label from a full count of
                // fileList.
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isCheck()) {
                            item.setCheck(false);
                        } else {
                            item.setCheck(true);
                        }

                        if (item.isCheck) {
                            checkbox.setImageResource(R.drawable.rb_s);
                        } else {
                            checkbox.setImageResource(R.drawable.rb_n);
                        }

                        updateSelectedShow();
                    }
                });
            }

            /**
             * Records the open first, then chooses a viewer by type. The counter changes even if
             * the viewer later fails to open the file. "userPhone" is read directly, so with ads
             * off the count is stored under whatever phone value the preferences hold.
             */
            public void doClick(FileEntity item) {
                String phone = sps.getPreferenceValue("userPhone", "");
                if (dbHelper.isExistsViewFile(phone, type)) {
                    int preCount = 0;
                    String count = dbHelper.getCountViewFile(phone, type);
                    // Adds one to the stored count and writes it back as a string. For example, a
                    // stored "2" becomes "3". When no record exists yet, insertViewFile creates
                    // one instead.
                    preCount = preCount + Integer.parseInt(count) + 1;
                    dbHelper.updateFreeCountViewFile(phone, type, preCount + "");
                } else {
                    dbHelper.insertViewFile(phone, type);
                }

                // Video types open Activity_Video with the file path, and audio types open a
                // VoicePlayerDialog for the entity. Document types go to the QbSdk file reader,
                // and image types open Activity_Image.
                if ("1".equals(type) || "103".equals(type) || "104".equals(type) || "105".equals(type)) {
                    //视频
                    Intent intent = new Intent(FileScanActivity.this, Activity_Video.class);
                    intent.putExtra("path", item.getFilePath());
                    startActivity(intent);
                } else if ("2".equals(type) || "106".equals(type) || "107".equals(type)) {
                    //音频
                    new VoicePlayerDialog(FileScanActivity.this, item).showDialog();
                } else if ("3".equals(type) || "4".equals(type) || "5".equals(type) || "6".equals(type) || "7".equals(type) || "9".equals(type)) {
                    //用文件阅读器打开
                    Log.e("xxx", "-----2------");
                    // The map passes style, local and a top bar colour through to
                    // QbSdk.openFileReader. The callback body is empty, so whatever value the
                    // reader reports is ignored.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("style", "1");
                    params.put("local", "true");
                    params.put("topBarBgColor", "#1890FF");
                    QbSdk.openFileReader(FileScanActivity.this, item.getFilePath(), params, new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object o) {
                        }
                    });
                } else if ("8".equals(type) || "10".equals(type) || "101".equals(type) || "102".equals(type)) {
                    //图片
                    Intent intent = new Intent(FileScanActivity.this, Activity_Image.class);
                    intent.putExtra("path", item.getFilePath());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Counts checked entities in fileList on every call. The cost grows with the list, but the
     * count can never drift from the flags.
     */
    public void updateSelectedShow() {
        int i = 0;
        for (FileEntity f : fileList) {
            if (f.isCheck) {
                i++;
            }
        }

        // Only type "8" keeps the 张 unit after an update. For "10", "101" and "102", which start
        // with 张 in onCreate, the first update switches the label to 个.
        if (!"8".equals(type)) {
            checkbox_all.setText("全选\n" + "已选择" + i + "个");
        } else {
            checkbox_all.setText("全选\n" + "已选择" + i + "张");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_option:
                showOptionListDialog();
                break;

            case R.id.return_index:
                finish();
                break;

            case R.id.button_delete:
                // Deletion runs only after the positive button is pressed. The negative button
                // does nothing, and the dialog simply closes.
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
                deleteDialog.setTitle("提示");
                deleteDialog.setMessage("彻底删除之后，您将不可再恢复此文件。确定需要彻底删除吗？");
                deleteDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedFile();
                    }
                });
                deleteDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                deleteDialog.show();
                break;

            // Restore follows three paths. With ads off, or for a VIP, it needs only a non-empty
            // selection. A logged-in non-VIP is limited by the restore counter for this type, and
            // a user who is not logged in is sent to LoginMainActivity.
            case R.id.button_restore:
                if (ZZApplication.isShowAd) {
                    if (isVip()) {
                        int i = 0;
                        for (int j = 0; j < fileList.size(); j++) {
                            if (fileList.get(j).isCheck) {
                                i++;
                            }
                        }

                        // With nothing checked, a toast is shown, and break leaves the outer
                        // switch, so restoreSelectedFile is never called.
                        if (i == 0) {
                            if (ZZApplication.qudao.contains("huawei")) {
                                Toast.makeText(FileScanActivity.this, "请先勾选需要导出的文件", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(FileScanActivity.this, "请先勾选需要恢复导出的文件", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }

                        restoreSelectedFile();
                    } else {
                        String token = sps.getPreferenceValue("tokenid", "");
                        String phone = sps.getPreferenceValue("userPhone", "");
                        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone)) {
                            // Restore uses its own counter methods, separate from the open counter
                            // used by doClick. A stored count of 1 or more blocks further restores
                            // for this phone and type until the user is VIP.
                            if (dbHelper.isExists(phone, type)) {
                                int preCount = 0;
                                String count = dbHelper.getCount(phone, type);
                                int allCount = preCount + Integer.parseInt(count);
                                if (allCount >= 1) {
                                    showNormalDialog2("免费次数已经使用完，解锁会员可享受无限次数");
                                } else {
                                    int i = 0;
                                    for (int j = 0; j < fileList.size(); j++) {
                                        if (fileList.get(j).isCheck) {
                                            i++;
                                        }
                                    }

                                    if (i == 0) {
                                        if (ZZApplication.qudao.contains("huawei")) {
                                            Toast.makeText(FileScanActivity.this, "请先勾选需要导出的文件", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(FileScanActivity.this, "请先勾选需要恢复导出的文件", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    }

                                    // The counter goes up only after the selection is found
                                    // non-empty, so pressing restore with nothing checked does not
                                    // use up the free restore. For example, a stored "0" is
                                    // written back as "1" just before copying.
                                    dbHelper.updateFreeCount(phone, type, (allCount + 1) + "");
                                    restoreSelectedFile();
                                }
                            } else {
                                // For a first restore, the record is inserted before the selection
                                // check. It is created even if the user then turns out to have
                                // nothing checked, and getCount decides on the next press.
                                dbHelper.insert(phone, type);
                                int i = 0;
                                for (int j = 0; j < fileList.size(); j++) {
                                    if (fileList.get(j).isCheck) {
                                        i++;
                                    }
                                }

                                if (i == 0) {
                                    if (ZZApplication.qudao.contains("huawei")) {
                                        Toast.makeText(FileScanActivity.this, "请先勾选需要导出的文件", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(FileScanActivity.this, "请先勾选需要恢复导出的文件", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                }

                                restoreSelectedFile();
                            }
                        } else {
                            Intent intent = new Intent(FileScanActivity.this, LoginMainActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    // With ads off, restore needs only a non-empty selection. No login check or
                    // counter is involved.
                    int i = 0;
                    for (int j = 0; j < fileList.size(); j++) {
                        if (fileList.get(j).isCheck) {
                            i++;
                        }
                    }

                    if (i == 0) {
                        if (ZZApplication.qudao.contains("huawei")) {
                            Toast.makeText(FileScanActivity.this, "请先勾选需要导出的文件", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FileScanActivity.this, "请先勾选需要恢复导出的文件", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }

                    restoreSelectedFile();
                }
                break;

            default:
                break;
        }
    }

    /**
     * The dialog cannot be dismissed by back or by tapping outside, so the user must choose. The
     * positive button opens VipPayActivity and the negative button just closes.
     */
    private void showNormalDialog2(String message) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(FileScanActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(message);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(FileScanActivity.this, VipPayActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        normalDialog.show();
    }

    public void deleteSelectedFile() {
        // The files are deleted in the background from a copy of the list. The entries are
        // dropped on the main thread, where scan hits are added to the list.
        final List<FileEntity> fileListCopy = new ArrayList<>(fileList);
        new CallbackAsyncTask(FileScanActivity.this, true) {
            @Override
            public void run() {
                for (FileEntity fileEntity : fileListCopy) {
                    if (fileEntity.isCheck) {
                        // Only entities still flagged in the copy are deleted. Flags set after the
                        // copy was taken still count, because the copy holds the same entity
                        // objects.
                        FileUtils.deleteFile(fileEntity.filePath);
                    }
                }
            }

            @Override
            public void OnPostExecute() {
                // Entries are removed from the field by their check flag alone, not by the result
                // of deleteFile. The iterator's remove is used because removing inside a for-each
                // loop would throw ConcurrentModificationException.
                Iterator<FileEntity> iterator;
                iterator = fileList.iterator();
                while (iterator.hasNext()) {
                    FileEntity fileEntity = iterator.next();
                    if (fileEntity.isCheck) {
                        iterator.remove();
                    }
                }
                Toast.makeText(FileScanActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

                // The label is recomputed after removal, so it drops to zero. A full refresh
                // follows because the removed positions are scattered.
                updateSelectedShow();
                recyclerViewGridAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    public void restoreSelectedFile() {
        new CallbackAsyncTask(FileScanActivity.this, true) {
            @Override
            public void run() {
                // Reads the fileList field directly rather than a copy, copying each checked
                // entity in list order.
                for (int k = 0; k < fileList.size(); k++) {
                    if (fileList.get(k).isCheck) {
                        // The timestamp is taken per file at second resolution in yyyyMMddHHmmss
                        // form, 14 digits. It is only used in names of files taken from
                        // recycle-style folders.
                        Date d = new Date(System.currentTimeMillis());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        String timestamp = sdf.format(d);
                        String fileName = "";

                        String filePathLowerCase = fileList.get(k).getFilePath().toLowerCase();

                        Log.e("xxx", "filePathLowerCase===>" + filePathLowerCase);

                        // Any lowercased path containing "recycle" is renamed to the MD5 of its
                        // file name, an underscore, the timestamp, a dot and fileRealType. Other
                        // files keep their scanned name.
                        if (filePathLowerCase.contains(".file_recycle") || filePathLowerCase.contains("recycle")) {
                            fileName = MD5.get(fileList.get(k).getFileName()) + "_" + timestamp + "." + fileList.get(k).fileRealType;
                        } else {
                            fileName = fileList.get(k).getFileName();
                        }

                        Log.e("xxx", "fileName===>" + fileName);

                        String path = Environment.getExternalStorageDirectory().getPath();

                        String typeName = name + "/";

                        // Builds the destination as storage root, then androidinforecover, then
                        // name, then fileName. For example, with name "Docs" and file "a.pdf" the
                        // target is "<root>/androidinforecover/Docs/a.pdf".
                        String rootPath = path + "/androidinforecover/" + typeName + fileName;

                        FileUtils.copyFile(fileList.get(k).filePath, rootPath);
                    }
                }
            }

            @Override
            public void OnPostExecute() {
                // Opens FileScanRestoreActivity with the same type and name once the copy loop has
                // finished, so it can show the restored files.
                Intent intent = new Intent(FileScanActivity.this, FileScanRestoreActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        }.execute();
    }

    /**
     * An empty or missing "vipState" is treated as "0". Only the exact string "0" means not VIP,
     * so for example "1" or "2" both return true.
     */
    public boolean isVip() {
        String vipstate = sps.getPreferenceValue("vipState", "");
        vipstate = TextUtils.isEmpty(vipstate) ? "0" : vipstate;

        if ("0".equals(vipstate)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The item index selects the sort: 0 by modification time with the flag false, 1 by time with
     * true, 2 by size with true, and 3 by size with false. The chosen label is shown in tv_option
     * right away.
     */
    private void showOptionListDialog() {
        final String[] items = new String[]{"按时间近到远", "按时间远到近", "按文件大到小", "按文件小到大"};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(FileScanActivity.this);
        listDialog.setTitle("选择排序方式:");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                tv_option.setText(items[which]);

                try {
                    // The progress dialog is shown on the main thread before the worker starts.
                    // Message 4 dismisses it once the sort is done.
                    DialogMaker.showProgressDialog(FileScanActivity.this, getString(R.string.sort_load), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sorting runs on a new plain thread so large lists do not block the UI. The field
                // is replaced with whatever the helper returns, and the grid is only refreshed
                // when message 4 arrives.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        switch (which) {
                            case 0:
                                fileList = com.ls2021.androidinforecover.util.FileUtils.filterSortFileByLastModifiedTime(fileList, false);
                                break;

                            case 1:
                                fileList = com.ls2021.androidinforecover.util.FileUtils.filterSortFileByLastModifiedTime(fileList, true);
                                break;

                            case 2:
                                fileList = com.ls2021.androidinforecover.util.FileUtils.filterSortFileBySize(fileList, true);
                                break;

                            case 3:
                                fileList = com.ls2021.androidinforecover.util.FileUtils.filterSortFileBySize(fileList, false);
                                break;

                            default:
                                break;
                        }

                        // Message 4 is sent even when which matches no case, so the progress
                        // dialog is always dismissed.
                        Message msg = Message.obtain();
                        msg.what = 4;
                        mhandler.sendMessage(msg);
                    }
                }).start();
            }
        });
        listDialog.show();
    }
}
