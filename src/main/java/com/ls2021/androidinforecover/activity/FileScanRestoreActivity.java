/*
 * Shows, in a four-column grid, the files found in one folder under the external storage root, and
 * lets the user share or open each one. onCreate reads the "type" and "name" intent extras, builds
 * the folder path from "name" and hands it, with "type", to ScanMulThreadUtil together with
 * mhandler. The scanner reports each file as a what==1 message carrying a FileEntity under "obj";
 * mhandler appends it to fileList, which the inner adapter reads directly. The "type" code picks
 * both the thumbnail drawn for each item and the viewer opened on tap. When ZZApplication.isShowAd
 * is set, the help page and the share/view actions need isVip, and other users are sent to login
 * or payment depending on the stored token and phone.
 */
package com.ls2021.androidinforecover.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.util.ScanMulThreadUtil;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;
import com.ls2021.androidinforecover.util.StatusBarCompat;
import com.ls2021.androidinforecover.util.entity.FileEntity;
import com.ls2021.androidinforecover.widgets.VoicePlayerDialog;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileScanRestoreActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView id_recyclerview;
    private RecyclerViewGridAdapter recyclerViewGridAdapter;
    private View v_empty;
    private ImageView return_index;
    private TextView tv_title, tips_how2use, tips_top;
    private SharedPreferencesSettings sps;

    /**
     * Shared by mhandler, which only appends, and the adapter, which reads by position, so the
     * adapter's positions always match the order in which the scanner reported files.
     */
    private List<FileEntity> fileList = new ArrayList<>();
    /**
     * Category code compared as a string against "1" to "10" and "101" to "107" in setData and
     * doClickItem; if the extra is missing it is null and no branch matches, so items get no icon
     * and tapping "查看详情" does nothing.
     */
    private String type;
    /**
     * Used both as the folder name under /androidinforecover/ and in the title text; a missing
     * extra concatenates as the text "null", giving a folder path ending in "/null/".
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filestore);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(FileScanRestoreActivity.this, getResources().getColor(R.color.de_title_bg));
        StatusBarCompat.cancelLightStatusBar(this);
        sps = new SharedPreferencesSettings(this);
        id_recyclerview = findViewById(R.id.id_recyclerview);
        // Four equal columns scrolling vertically; each item comes from R.layout.item_files.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 4);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        id_recyclerview.setLayoutManager(mGridLayoutManager);
        recyclerViewGridAdapter = new RecyclerViewGridAdapter(this);
        id_recyclerview.setAdapter(recyclerViewGridAdapter);
        v_empty = findViewById(R.id.v_empty);
        // Stays visible until mhandler receives the first file, so an empty or missing folder
        // leaves only this view on screen.
        v_empty.setVisibility(View.VISIBLE);
        tips_top = findViewById(R.id.tips_top);
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");
        tips_how2use = findViewById(R.id.tips_how2use);
        // The channel string decides the wording: a channel containing "huawei" gets export
        // wording, any other gets recover wording; the same test picks the title, the top tip and
        // the help page below.
        if (ZZApplication.qudao.contains("huawei")){
            tips_how2use.setText("如何找导出后的文件?");
        }else {
            tips_how2use.setText("如何找恢复后的文件?");
        }
        // Underlines the tip so it reads as a link; the listener below does the navigation.
        tips_how2use.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tips_how2use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With ads enabled the help page is VIP-only: a non-VIP user without both a stored
                // token and phone goes to login, one with both goes to payment. With ads disabled
                // the page opens directly.
                if (ZZApplication.isShowAd) {
                    if (!isVip()) {
                        String token = sps.getPreferenceValue("tokenid", "");
                        String userPhone = sps.getPreferenceValue("userPhone", "");
                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userPhone)) {
                            Intent intent = new Intent(FileScanRestoreActivity.this, LoginMainActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(FileScanRestoreActivity.this, VipPayActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        if (ZZApplication.qudao.contains("huawei")) {
                            ProgressWebActivity.start(FileScanRestoreActivity.this, "如何找导出后的文件?", "file:///android_asset/how2use_huawei.html");
                        } else {
                            ProgressWebActivity.start(FileScanRestoreActivity.this, "如何找恢复后的文件?", "file:///android_asset/how2use.html");
                        }
                    }
                }else {
                    if (ZZApplication.qudao.contains("huawei")) {
                        ProgressWebActivity.start(FileScanRestoreActivity.this, "如何找导出后的文件?", "file:///android_asset/how2use_huawei.html");
                    } else {
                        ProgressWebActivity.start(FileScanRestoreActivity.this, "如何找恢复后的文件?", "file:///android_asset/how2use.html");
                    }
                }
            }
        });
        sps = new SharedPreferencesSettings(this);
        return_index = findViewById(R.id.return_index);
        return_index.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        if (ZZApplication.qudao.contains("huawei")){
            tv_title.setText("已导出" + name);
            tips_top.setText("已导出的" + name + "文件\n是存在手机存储(内部存储)的根目录下\n/androidinforecover/" + name + "/文件夹中");
        }else{
            tv_title.setText("已恢复" + name);
            tips_top.setText("已恢复的" + name + "文件\n是存在手机存储(内部存储)的根目录下\n/androidinforecover/" + name + "/文件夹中");
        }

        // mhandler is passed in so the scanner can post each found file back as a message instead
        // of returning a list.
        ScanMulThreadUtil fileScanUtil = new ScanMulThreadUtil(mhandler, this);
        // For a storage root "/storage/emulated/0" and name "Video", the path built below is
        // "/storage/emulated/0/androidinforecover/Video/".
        StringBuilder pathBuilder = new StringBuilder(Environment.getExternalStorageDirectory().getPath());
        // Starts from an empty list so the adapter's count of zero matches the visible empty view
        // before any message arrives.
        fileList.clear();
        pathBuilder.append("/androidinforecover/").append(name + "/");
        List<File> filesPath = new ArrayList<>();
        try {
            File file = new File(pathBuilder.toString());
            // Only an existing folder is added, so when it is absent the scanner receives an empty
            // list.
            if (file.exists()) {
                filesPath.add(file);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        fileScanUtil.getFiles(filesPath, type);
        Log.e("xxx", "FileScanRestoreActivity.type==>" + type);
        tips_top.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the return button registers this activity as its listener, so other ids never reach
        // here.
        if (v.getId() == R.id.return_index) {
            finish();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage runs where touching fileList and the views is allowed.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what==1 is handled; any other message code is ignored.
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                FileEntity mediaFile = (FileEntity) bundle.getSerializable("obj");
                fileList.add(mediaFile);
                // Each file is appended at the end, so the inserted position is size minus one:
                // after the third file arrives, size is 3 and item 2 is announced.
                recyclerViewGridAdapter.notifyItemInserted(fileList.size() - 1);
                // Hides the empty view as soon as the list holds at least one file.
                if (fileList.size() > 0) {
                    v_empty.setVisibility(View.GONE);
                } else {
                    v_empty.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Holds no data of its own; it reads the outer fileList and type, so both must be set before
     * items are bound.
     */
    class RecyclerViewGridAdapter extends RecyclerView.Adapter<RecyclerViewGridAdapter.GridViewHolder> {
        private Context mContext;

        public RecyclerViewGridAdapter(Context context) {
            mContext = context;
        }

        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(mContext, R.layout.item_files, null);
            GridViewHolder viewHolder = new GridViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, int position) {
            FileEntity myPhotoEntity = fileList.get(position);
            holder.setData(myPhotoEntity);
        }

        @Override
        public int getItemCount() {
            // Falls back to zero items if fileList is null.
            return fileList != null ? fileList.size() : 0;
        }

        public class GridViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv_icon, checkbox, icon_play;
            private TextView tv_name;
            private CardView cv_root;

            public GridViewHolder(View itemView) {
                super(itemView);
                iv_icon = itemView.findViewById(R.id.iv_icon);
                icon_play = itemView.findViewById(R.id.icon_play);
                checkbox = itemView.findViewById(R.id.checkbox);
                tv_name = itemView.findViewById(R.id.tv_name);
                cv_root = itemView.findViewById(R.id.cv_root);
            }

            /**
             * Called on every bind, including for recycled holders, so it resets the name, icon,
             * play overlay and click listener each time.
             */
            public void setData(final FileEntity entity) {
                tv_name.setText(entity.getFileName());
                // The check image follows isCheck, but the checkbox is then hidden, so selection
                // state is not shown in this screen.
                if (entity.isCheck) {
                    checkbox.setImageResource(R.drawable.rb_s);
                } else {
                    checkbox.setImageResource(R.drawable.rb_n);
                }
                checkbox.setVisibility(View.GONE);
                // Video codes 1, 103, 104 and 105 load a frame from the local file via a file Uri
                // and show the play overlay; codes 8, 10, 101 and 102 load the file path itself as
                // an image; the rest use a fixed icon for their file kind.
                if ("1".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(Uri.fromFile(new File(entity.getFilePath()))).into(iv_icon);
                    icon_play.setVisibility(View.VISIBLE);
                } else if ("2".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.file_voice).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("3".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.file_docx).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("4".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.file_pdf).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("5".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.sobot_icon_file_ppt).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("6".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.file_xlsx).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("7".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.file_zip).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("8".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(entity.getFilePath()).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("9".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.sobot_icon_file_txt).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if ("10".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(entity.getFilePath()).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if("101".equals(type)){
                    Glide.with(FileScanRestoreActivity.this).load(entity.getFilePath()).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                } else if("102".equals(type)){
                    Glide.with(FileScanRestoreActivity.this).load(entity.getFilePath()).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                }else if ("103".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(Uri.fromFile(new File(entity.getFilePath()))).into(iv_icon);
                    icon_play.setVisibility(View.VISIBLE);
                }else if ("104".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(Uri.fromFile(new File(entity.getFilePath()))).into(iv_icon);
                    icon_play.setVisibility(View.VISIBLE);
                }else if ("105".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(Uri.fromFile(new File(entity.getFilePath()))).into(iv_icon);
                    icon_play.setVisibility(View.VISIBLE);
                }else if ("106".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.file_voice).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                }else if ("107".equals(type)) {
                    Glide.with(FileScanRestoreActivity.this).load(R.mipmap.file_voice).into(iv_icon);
                    icon_play.setVisibility(View.GONE);
                }
                // A fresh listener is set on each bind so it captures the entity now bound, not
                // one from an earlier use of this recycled holder.
                cv_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With ads enabled the choice dialog still opens for everyone; the VIP
                        // check happens only after an option is picked, and non-VIP users get
                        // login or payment instead of the action.
                        if (ZZApplication.isShowAd) {
                            String[] items = {"分享发送", "查看详情"};
                            AlertDialog.Builder builder = new AlertDialog.Builder(FileScanRestoreActivity.this);
                            builder.setTitle("请选择功能：");
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isVip()) {
                                        // which follows the items array order: 0 is "分享发送"
                                        // (share), 1 is "查看详情" (view details).
                                        if (which == 0) {
                                            shareFile(FileScanRestoreActivity.this, entity.getFilePath());
                                        } else {
                                            doClickItem(entity);
                                        }
                                    } else {
                                        String token = sps.getPreferenceValue("tokenid", "");
                                        String userPhone = sps.getPreferenceValue("userPhone", "");
                                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userPhone)) {
                                            Intent intent = new Intent(FileScanRestoreActivity.this, LoginMainActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(FileScanRestoreActivity.this, VipPayActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            });
                            builder.show();
                        } else {
                            String[] items = {"分享发送", "查看详情"};
                            AlertDialog.Builder builder = new AlertDialog.Builder(FileScanRestoreActivity.this);
                            builder.setTitle("请选择功能：");
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        shareFile(FileScanRestoreActivity.this, entity.getFilePath());
                                    } else {
                                        doClickItem(entity);
                                    }
                                }
                            });
                            builder.show();
                        }
                    }
                });
            }

            /**
             * Routes by type group: video codes to Activity_Video, audio codes to
             * VoicePlayerDialog, document codes to the QbSdk file reader, and image codes to
             * Activity_Image. A code outside these groups does nothing.
             */
            public void doClickItem(FileEntity entity) {
                if ("1".equals(type) || "103".equals(type) || "104".equals(type) || "105".equals(type)) {
                    Intent intent = new Intent(FileScanRestoreActivity.this, Activity_Video.class);
                    intent.putExtra("path", entity.getFilePath());
                    startActivity(intent);
                } else if ("2".equals(type) || "106".equals(type) || "107".equals(type)) {
                    new VoicePlayerDialog(FileScanRestoreActivity.this, entity).showDialog();
                } else if ("3".equals(type) || "4".equals(type) || "5".equals(type) || "6".equals(type) || "7".equals(type) || "9".equals(type)) {
                    // Options map handed to QbSdk.openFileReader with the local path; the callback
                    // ignores the value it receives.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("style", "1");
                    map.put("local", "true");
                    map.put("topBarBgColor", "#1890FF");
                    QbSdk.openFileReader(FileScanRestoreActivity.this, entity.getFilePath(), map, new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object o) {

                        }
                    });
                } else if ("8".equals(type) || "10".equals(type) || "101".equals(type) || "102".equals(type)) {
                    Intent intent = new Intent(FileScanRestoreActivity.this, Activity_Image.class);
                    intent.putExtra("path", entity.getFilePath());
                    startActivity(intent);
                }
            }

            /**
             * Shares one file through the system chooser, or shows a short toast if the path no
             * longer exists, for example after the file was deleted since the scan.
             */
            public void shareFile(Context context, String path) {
                File file = new File(path);
                if (file.exists()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //如果是7.0以上的系统使用分享功能的时候
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.ls2021.androidinforecover.provider", file));
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                    // A wildcard MIME type lets any app that accepts a stream be offered, whatever
                    // the file kind.
                    shareIntent.setType("*/*"); //此处可发送多种文件
                    // setFlags replaces every flag set so far, including the read grant added
                    // above, which is why the grant is added again on the next line.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Starts from the passed context with FLAG_ACTIVITY_NEW_TASK set, and the
                    // chooser lets the user pick the target app.
                    context.startActivity(Intent.createChooser(shareIntent, "分享文件"));
                } else {
                    Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reads "vipState" from preferences; a missing or empty value counts as "0" and means not VIP,
     * while any other value, such as "1", counts as VIP.
     */
    public boolean isVip() {
        String vipState = sps.getPreferenceValue("vipState", "");
        vipState = TextUtils.isEmpty(vipState) ? "0" : vipState;
        if ("0".equals(vipState)) {
            return false;
        }
        return true;
    }
}
