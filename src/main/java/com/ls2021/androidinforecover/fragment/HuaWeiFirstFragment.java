/*
 * Shows how full the external storage is, as text and as a two-slice pie chart, and turns taps on
 * a set of buttons into scans in FileScanActivity. Each scan button only records a selector in
 * categoryCode and calls requestPermisson; that call, the permission result callback or the
 * explanation dialog then calls startFunc, which reads categoryCode to build the intent. Storage
 * figures are computed once in initView, and getUsedSpace fills the shared colors, xContents and
 * yContent lists that getPieData reads. SharedPreferencesSettings holds the login values and the
 * one-time flags that decide whether permissions are requested or explained.
 */
package com.ls2021.androidinforecover.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.activity.FileScanActivity;
import com.ls2021.androidinforecover.activity.LoginMainActivity;
import com.ls2021.androidinforecover.activity.imagerecover.ImageColorRecoverActivity;
import com.ls2021.androidinforecover.activity.imagerecover.ImageRecoverActivity;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;
import com.ls2021.androidinforecover.util.StatusBarCompat;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener of every button wired in initView, so onClick must handle
 * each of their ids; a button whose id has no case does nothing.
 */
public class HuaWeiFirstFragment extends BaseAsyncLazyFragment implements View.OnClickListener {
    private Button bt_video;
    private Button bt_xiangce_video;
    private Button bt_weixin_video;
    private Button bt_qq_video;
    private Button bt_voice;
    private Button bt_all_pic;
    private Button bt_word;
    private Button bt_pdf;
    private Button bt_ppt;
    private Button bt_excel;
    private Button bt_rar;
    private Button bt_txt;
    private Button bt_weichat_img;
    private Button bt_qq_img;
    private Button bt_dicm;
    private Button bt_chat;
    private Button bt_friends;
    private TextView tv_model;
    private TextView tv_brand;
    private TextView tv_title;
    private PieChart mPiechart;
    private TextView tv_desc_used;
    private TextView tv_desc_total;
    private TextView tv_left;
    private TextView tv_title_mark1;
    private TextView tv_title_mark2;
    private Button bt_photo_1;
    private Button bt_wechat_audio;
    private Button bt_qq_audio;
    private Button bt_photo_2;
    private String categoryStr = "";
    /**
     * Created in initView and read by onClick, requestPermisson, onRequestPermissionsResult and
     * isVip, so none of these may run before initView.
     */
    private SharedPreferencesSettings sps;

    /**
     * Passes the category through the fragment arguments so that the value is kept when the system
     * recreates the fragment.
     */
    public static HuaWeiFirstFragment newInstance(String category) {
        HuaWeiFirstFragment fragment = new HuaWeiFirstFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_first_huawei;
    }

    @Override
    protected void initView() {
        // Arguments are absent when the fragment is created without newInstance; categoryStr then
        // keeps its empty default.
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryStr = bundle.getString("category");
        }
        sps = new SharedPreferencesSettings(getActivity());
        // The argument value only serves as the default handed to the stored "category" lookup.
        categoryStr = sps.getPreferenceValue("category", categoryStr);
        mPiechart = findView(R.id.mPieChart);
        tv_title = findView(R.id.tv_title);
        tv_desc_used = findView(R.id.tv_desc_used);
        tv_desc_total = findView(R.id.tv_desc_total);
        tv_left = findView(R.id.tv_left);
        // Must come after the chart and the three storage text views are found above, because both
        // space methods write into them.
        memoryContent();
        bt_video = findView(R.id.bt_video);
        bt_voice = findView(R.id.bt_voice);
        bt_all_pic = findView(R.id.bt_all_pic);
        bt_word = findView(R.id.bt_word);
        bt_pdf = findView(R.id.bt_pdf);
        bt_ppt = findView(R.id.bt_ppt);
        bt_excel = findView(R.id.bt_excel);
        bt_rar = findView(R.id.bt_rar);
        bt_txt = findView(R.id.bt_txt);
        bt_qq_img = findView(R.id.bt_qq_img);
        bt_weichat_img = findView(R.id.bt_weichat_img);
        bt_qq_img.setOnClickListener(this);
        bt_weichat_img.setOnClickListener(this);
        bt_dicm = findView(R.id.bt_dicm);
        bt_video.setOnClickListener(this);
        bt_voice.setOnClickListener(this);
        bt_all_pic.setOnClickListener(this);
        bt_word.setOnClickListener(this);
        bt_pdf.setOnClickListener(this);
        bt_ppt.setOnClickListener(this);
        bt_excel.setOnClickListener(this);
        bt_rar.setOnClickListener(this);
        bt_txt.setOnClickListener(this);
        bt_dicm.setOnClickListener(this);
        bt_chat = findView(R.id.bt_chat);
        bt_chat.setOnClickListener(this);
        bt_friends = findView(R.id.bt_friends);
        bt_friends.setOnClickListener(this);
        tv_model = findView(R.id.tv_model);
        tv_brand = findView(R.id.tv_brand);
        // Build.MODEL and Build.BRAND come from the device build; the model line is filled but
        // then hidden, and the brand appears in both the brand label and the title.
        tv_model.setText("手机型号:" + Build.MODEL);
        tv_model.setVisibility(View.GONE);
        tv_brand.setText("手机品牌:" + Build.BRAND);
        tv_title.setText("手机品牌:" + Build.BRAND);
        tv_title_mark1 = findView(R.id.tv_title_mark1);
        tv_title_mark2 = findView(R.id.tv_title_mark2);
        bt_photo_1 = findView(R.id.bt_photo_1);
        bt_photo_2 = findView(R.id.bt_photo_color);
        bt_photo_1.setOnClickListener(this);
        bt_photo_2.setOnClickListener(this);
        tv_title_mark1.setText("数据导出");
        tv_title_mark2.setText("文档导出");
        bt_xiangce_video = findView(R.id.bt_xiangce_video);
        bt_xiangce_video.setOnClickListener(this);
        bt_weixin_video = findView(R.id.bt_weixin_video);
        bt_weixin_video.setOnClickListener(this);
        bt_qq_video = findView(R.id.bt_qq_video);
        bt_qq_video.setOnClickListener(this);
        bt_wechat_audio = findView(R.id.bt_wechat_audio);
        bt_qq_audio = findView(R.id.bt_qq_audio);
        bt_wechat_audio.setOnClickListener(this);
        bt_qq_audio.setOnClickListener(this);
    }

    /**
     * The total is shown first and the used and free figures second; getUsedSpace computes the
     * total again for itself, so the two methods do not depend on each other.
     */
    public void memoryContent() {
        getTotalSpace();
        getUsedSpace();
    }

    /**
     * Measures the volume that holds the external storage directory and shows its size in GB with
     * two decimals.
     */
    public void getTotalSpace() {
        File root = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(root.getPath());
        float totalGb = 0;
        // getTotalBytes needs API 18; on older releases the total stays 0 and the label reads
        // "0.00GB".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Divides by 2^30, so 64424509440 bytes gives 60.0 and is shown as "60.00".
            totalGb = sf.getTotalBytes() / (1024f * 1024f * 1024f);
        }
        DecimalFormat df = new DecimalFormat("0.00");
        String totalStr = df.format(totalGb);
        tv_desc_total.setText("总空间:" + totalStr + "GB");
    }

    /**
     * Shows used and free space and rebuilds the pie chart data from the same two numbers, with
     * used as the first slice and free as the second.
     */
    public void getUsedSpace() {
        File root = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(root.getPath());
        float availableGb = 0;//可用内存  freeMemory
        float totalGb = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // getFreeBytes counts every free block on the volume, including blocks an app may not
            // be able to use, so "free" here can be larger than the space an app can actually
            // write.
            availableGb = sf.getFreeBytes() / (1024f * 1024f * 1024f);
            totalGb = sf.getTotalBytes() / (1024f * 1024f * 1024f);
        }
        // Used is derived rather than queried: 60GB total with 15GB free gives 45GB used; below
        // API 18 both are 0.
        float used = totalGb - availableGb;
        DecimalFormat df = new DecimalFormat("0.00");
        String useStr = df.format(used);
        tv_desc_used.setText("已使用:" + useStr + "GB");
        String leftStr = df.format(availableGb);
        tv_left.setText("还剩余:" + leftStr + "GB");

        // The three lists are fields shared with getPieData; clearing them first keeps a second
        // call from adding a third and fourth slice.
        xContents.clear();
        yContent.clear();
        colors.clear();
        colors.add(Color.rgb(217, 36, 36));
        colors.add(Color.rgb(114, 188, 223));
        xContents.add("已使用");
        xContents.add("还剩余");
        // The second Entry argument is the x index, which pairs each value with the label and
        // color at the same position: index 0 is "已使用" in red and index 1 is "还剩余" in blue.
        yContent.add(new Entry(used, 0));
        yContent.add(new Entry(availableGb, 1));
        PieData mPieData = getPieData(2, 100);
        // The centre value is the used share in percent. For example 45GB used of 60GB gives 75.
        // A total of 0 gives 0.
        showChart(mPiechart, mPieData, totalGb > 0 ? (used / totalGb) * 100 : 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status bar color is applied again on creation, on resume and whenever a hidden
        // fragment is shown, so it comes back after another screen or fragment has changed it.
        setStatusBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setStatusBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBar();
    }

    private void setStatusBar() {
        // getActivity() is used without a null check, so this must only run while the fragment is
        // attached.
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.de_title_bg));
        StatusBarCompat.cancelLightStatusBar(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Both values are read on every tap, so a login or logout made elsewhere takes effect on
        // the next click without reloading the fragment.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        Intent intent = new Intent(getActivity(), FileScanActivity.class);
        // Buttons that start a scan only set categoryCode and go through requestPermisson; the scan itself is
        // launched in startFunc.
        switch (v.getId()) {
            case R.id.bt_video:
                categoryCode = 0;
                requestPermisson();
                break;
            case R.id.bt_voice:
                categoryCode = 1;
                requestPermisson();
                break;
            case R.id.bt_all_pic:
                categoryCode = 2;
                requestPermisson();
                break;
            case R.id.bt_word:
                categoryCode = 3;
                requestPermisson();
                break;
            case R.id.bt_pdf:
                categoryCode = 4;
                requestPermisson();
                break;
            case R.id.bt_ppt:
                categoryCode = 5;
                requestPermisson();
                break;
            case R.id.bt_rar:
                categoryCode = 6;
                requestPermisson();
                break;
            case R.id.bt_excel:
                categoryCode = 7;
                requestPermisson();
                break;
            case R.id.bt_txt:
                categoryCode = 8;
                requestPermisson();
                break;
            case R.id.bt_dicm:
               categoryCode = 9;
                requestPermisson();
                break;
            case R.id.bt_photo_1:
                // Both photo recovery screens need a non-empty token and phone number; if either
                // is missing the login screen opens instead, and no permission check is made on
                // this path.
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(getActivity(), ImageRecoverActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
            case R.id.bt_photo_color:
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(getActivity(), ImageColorRecoverActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
            case R.id.bt_xiangce_video:
                categoryCode = 103;
                requestPermisson();
                break;
            case R.id.bt_weixin_video:
                categoryCode = 104;
                requestPermisson();
                break;
            case R.id.bt_qq_video:
                categoryCode = 105;
                requestPermisson();
                break;
            case R.id.bt_wechat_audio:
                categoryCode = 106;
                requestPermisson();
                break;
            case R.id.bt_qq_audio:
                categoryCode = 107;
                requestPermisson();
                break;
            case R.id.bt_qq_img:
                categoryCode = 102;
                requestPermisson();
                break;
            case R.id.bt_weichat_img:
                categoryCode = 101;
                requestPermisson();
                break;
        }
    }

    /**
     * An empty or missing value is treated like "0" and gives false; any other stored value, for
     * example "1", gives true.
     */
    public boolean isVip() {
        String vip = sps.getPreferenceValue("vipState", "");
        if ("0".equals(TextUtils.isEmpty(vip) ? "0" : vip)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Parallel lists filled by getUsedSpace: position i of colors and xContents belongs to the
     * Entry whose x index is i.
     */
    ArrayList<Integer> colors = new ArrayList<Integer>();
    ArrayList<String> xContents = new ArrayList<String>();
    ArrayList<Entry> yContent = new ArrayList<Entry>();

    /**
     * Builds a data set from the shared lists, so getUsedSpace must fill them first; the count and
     * range arguments are not read here.
     */
    private PieData getPieData(int count, float range) {
        PieDataSet dataSet = new PieDataSet(yContent, null);
        dataSet.setSliceSpace(3f);//块之间的间隔大小
        dataSet.setColors(colors);//填充颜色的使用用到了这里
        // Converts 5dp to pixels, where 160dpi is the base density: at 480dpi the selected slice
        // moves out by 15 pixels.
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);//选中态多出的长度

        dataSet.setSelectionShift(px);
        return new PieData(xContents, dataSet);
    }

    /**
     * The center text rounds the percent to a whole number before adding "%": 75.4 is formatted as
     * "75", parsed to 75 and shown as "75%".
     */
    private void showChart(PieChart pieChart, PieData pieData, float percent) {
        pieChart.setHoleRadius(60f);  //半径
        pieChart.setTransparentCircleRadius(64f); // 半透明圈
        // This later call overrides the 60f radius above, and with hole drawing turned off below
        // the chart is drawn as a solid pie.
        pieChart.setHoleRadius(0f);  //实心圆
        pieChart.setDescription("");

        pieChart.setDrawCenterText(false);
        pieChart.setDrawHoleEnabled(false);//是否显示中间的洞
        pieChart.setRotationAngle(90); // 初始旋转角度
        // 触摸旋转
        pieChart.setRotationEnabled(true);
        // Slice labels show each value's share of the sum of both entries, so 45GB used and 15GB
        // free show as 75% and 25%.
        pieChart.setUsePercentValues(true);//显示成百分比
        //设置中间文件的
        pieChart.setCenterText(Integer.parseInt(String.format("%.0f", percent)) + "%");
        pieChart.setData(pieData);
        Legend mLegend = pieChart.getLegend();  //设置比例图
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);
        pieChart.animateXY(1000, 1000);  //设置动画
    }

    /**
     * Both storage permissions are checked, and only those not yet granted are requested, so the
     * system request may hold one or two entries.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE

    };
    /**
     * Reused by requestPermisson and by the dialog's retry button; each clears it first so that
     * entries from an earlier check are not requested twice.
     */
    List<String> mPermissionList = new ArrayList<>();
    /**
     * Shared between onClick and startFunc; startFunc may run later, after the permission result
     * or a dialog choice, and then uses the value set by the last button tapped, with 0 (video)
     * before any tap.
     */
    int categoryCode = 0;

    /**
     * Requests storage access at most once per installation, and only on the first call; later
     * calls start the scan directly whatever the current grant state.
     */
    public void requestPermisson() {
        if (sps.getPreferenceValue("isFirstAuth", true)) {
            // The flag is cleared before the check, so even when the request is refused or
            // interrupted it is not asked for again through this method.
            sps.setPreferenceValue("isFirstAuth", false);
            //创建一个权限列表，把需要使用而没用授权的的权限存放在这里
            mPermissionList.clear();
            //逐个判断你要的权限是否已经通过
            for (int i = 0; i < permissions.length; i++) {
                if ((ContextCompat.checkSelfPermission(getActivity(), permissions[i])
                        != PackageManager.PERMISSION_GRANTED)) {
                    mPermissionList.add(permissions[i]);//添加还未授予的权限进入列表
                }
            }
            //申请权限
            if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                startFunc();
            } else {//请求权限方法
                String[] missingPermissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将列表转换为数组
                // Request code 9 must match the check in onRequestPermissionsResult, which
                // continues to startFunc or to the explanation dialog.
                requestPermissions(missingPermissions, 9);
            }
        } else {
            // No permission is checked here, so FileScanActivity can start without storage access
            // once the first request has been made.
            startFunc();
        }
    }

    /**
     * Only the first result decides the outcome, and it is the first permission actually
     * requested, which may be either entry of the permissions array depending on what was already
     * granted; an empty result, from an interrupted request, counts as a denial. A denial shows
     * the explanation dialog only once, guarded by "isFirstDialogAuth"; later denials go on to
     * startFunc anyway.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with any other request code only reach the super call below.
        if (requestCode == 9) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startFunc();
            } else if (sps.getPreferenceValue("isFirstDialogAuth", true)) {
                sps.setPreferenceValue("isFirstDialogAuth", false);
                showNormalDialog();
            } else {
                startFunc();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Explains a refused permission and offers either to go on without it or to ask again.
     */
    private void showNormalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("重要提示");
        // Not cancelable, so the user must pick one of the two buttons and the flow never stops
        // without a choice.
        builder.setCancelable(false);
        builder.setMessage("数据读取权限被拒绝，导致功能无法正常使用。\n");
        builder.setPositiveButton("以后就这样使用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continues to the scan for the current categoryCode without any permission.
                startFunc();
            }
        });
        builder.setNegativeButton("重新授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checks both permissions again because the user may have granted them in system
                // settings while the dialog was shown.
                mPermissionList.clear();
                for (int i = 0; i < permissions.length; i++) {
                    if ((ContextCompat.checkSelfPermission(getActivity(), permissions[i])
                            != PackageManager.PERMISSION_GRANTED)) {
                        mPermissionList.add(permissions[i]);//添加还未授予的权限进入列表
                    }
                }
                //申请权限
                if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                    startFunc();
                } else {//请求权限方法
                    String[] missingPermissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将列表转换为数组
                    // Uses the same code 9, so this result goes back to
                    // onRequestPermissionsResult; "isFirstDialogAuth" is already false by then, so
                    // a second refusal starts the scan instead of showing the dialog again.
                    requestPermissions(missingPermissions, 9);
                }
            }
        });
        builder.show();
    }

    /**
     * Maps the selector in categoryCode to the "type" and "name" extras for FileScanActivity. The type string
     * does not always equal categoryCode: for example 2 sends "8", 6 sends "7" and 7 sends "6", so the
     * button order and the scan type order differ.
     */
    public void startFunc() {
        // A new intent is built on each call, so extras from an earlier scan are never carried
        // over.
        Intent intent = new Intent(getActivity(), FileScanActivity.class);
        // Each branch sets the same two extras: "type" selects the scan and "name" is a label, and
        // several selectors share one name, for example 3 to 8 all send "文档". Selector 9 sends
        // "10", and 101 to 107 send their own number as text.
        if (categoryCode == 0) {
            intent.putExtra("type", "1");
            intent.putExtra("name", "视频");
            startActivity(intent);
        } else if (categoryCode == 1) {
            intent.putExtra("type", "2");
            intent.putExtra("name", "语音");
            startActivity(intent);
        } else if (categoryCode == 2) {
            intent.putExtra("type", "8");
            intent.putExtra("name", "图片");
            startActivity(intent);
        } else if (categoryCode == 3) {
            intent.putExtra("type", "3");
            intent.putExtra("name", "文档");
            startActivity(intent);
        } else if (categoryCode == 4) {
            intent.putExtra("type", "4");
            intent.putExtra("name", "文档");
            startActivity(intent);
        } else if (categoryCode == 5) {
            intent.putExtra("type", "5");
            intent.putExtra("name", "文档");
            startActivity(intent);
        } else if (categoryCode == 6) {
            intent.putExtra("type", "7");
            intent.putExtra("name", "文档");
            startActivity(intent);
        } else if (categoryCode == 7) {
            intent.putExtra("type", "6");
            intent.putExtra("name", "文档");
            startActivity(intent);
        } else if (categoryCode == 8) {
            intent.putExtra("type", "9");
            intent.putExtra("name", "文档");
            startActivity(intent);
        } else if (categoryCode == 9) {
            intent.putExtra("type", "10");
            intent.putExtra("name", "图片");
            startActivity(intent);
        } else if (categoryCode == 101) {
            intent.putExtra("type", "101");
            intent.putExtra("name", "图片");
            startActivity(intent);
        } else if (categoryCode == 102) {
            intent.putExtra("type", "102");
            intent.putExtra("name", "图片");
            startActivity(intent);
        } else if (categoryCode == 103) {
            intent.putExtra("type", "103");
            intent.putExtra("name", "视频");
            startActivity(intent);
        } else if (categoryCode == 104) {
            intent.putExtra("type", "104");
            intent.putExtra("name", "视频");
            startActivity(intent);
        } else if (categoryCode == 105) {
            intent.putExtra("type", "105");
            intent.putExtra("name", "视频");
            startActivity(intent);
        } else if (categoryCode == 106) {
            intent.putExtra("type", "106");
            intent.putExtra("name", "语音");
            startActivity(intent);
        } else if (categoryCode == 107) {
            intent.putExtra("type", "107");
            intent.putExtra("name", "语音");
            startActivity(intent);
        }
    }
}
