/*
 * Shows device brand, storage totals and a used/free pie chart computed from StatFs when the view
 * is built, and turns button taps into file-scan launches. Each scan button stores a code in
 * categoryCode and calls requestPermisson, which either asks for the storage permissions or goes
 * straight to startFunc; the permission callback and the denial dialog also end in startFunc,
 * which reads the stored code to build the FileScanActivity intent. The two photo buttons instead
 * check saved login values and open a recovery screen or the login screen. Preference flags limit
 * the permission check to the first scan tap and the dialog to the first denial.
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
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.activity.FileScanActivity;
import com.ls2021.androidinforecover.activity.LoginMainActivity;
import com.ls2021.androidinforecover.activity.imagerecover.ImageColorRecoverActivity;
import com.ls2021.androidinforecover.activity.imagerecover.ImageRecoverActivity;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;
import com.ls2021.androidinforecover.util.StatusBarCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Home page: shows storage usage in a pie chart and turns each button into a file-scan category.
 * The field categoryCode carries the chosen category across the asynchronous permission flow.
 */
public class FirstFragment extends BaseAsyncLazyFragment implements View.OnClickListener {

    private TextView tv_desc_total, tv_desc_used, tv_left, tv_model, tv_brand, tv_title;
    private PieChart mPiechart;
    private Button bt_pdf, bt_ppt, bt_excel, bt_rar, bt_txt, bt_dicm;
    private TextView tv_title_mark1, tv_title_mark2;
    private Button bt_word, bt_qq_img, bt_weichat_img, bt_all_pic, bt_voice, bt_video;
    private Button bt_photo_1, bt_photo_2;
    private Button bt_chat, bt_friends;
    private Button bt_xiangce_video, bt_weixin_video, bt_qq_video, bt_qq_audio, bt_wechat_audio;
    private String categoryStr = "";

    private SharedPreferencesSettings sps;

    /**
     * The category travels in the arguments Bundle, so it is still there when the system recreates
     * the fragment.
     */
    public static FirstFragment newInstance(String category) {
        FirstFragment fragment = new FirstFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        Bundle args = getArguments();
        if (args != null) {
            categoryStr = args.getString("category");
        }
        sps = new SharedPreferencesSettings(getActivity());
        // A saved "category" preference wins; the argument only serves as the default when none is
        // stored.
        categoryStr = sps.getPreferenceValue("category", categoryStr);

        mPiechart = findView(R.id.mPieChart);
        tv_title = findView(R.id.tv_title);

        tv_desc_used = findView(R.id.tv_desc_used);
        tv_desc_total = findView(R.id.tv_desc_total);
        tv_left = findView(R.id.tv_left);
        // Must follow the lookups of mPiechart and the three text views above, since both space
        // methods write into them.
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
        // The model line is filled in but hidden, and the title repeats the brand.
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
        // Only when ZZApplication.qudao contains "huawei" are the section titles rewritten, with
        // ZZApplication.isShowAd choosing between the two wordings; otherwise the layout's own
        // text stays.
        if (ZZApplication.qudao.contains("huawei")) {
            if (ZZApplication.isShowAd) {
                tv_title_mark1.setText("数据恢复");
                tv_title_mark2.setText("文档恢复");
            } else {
                tv_title_mark1.setText("数据查找");
                tv_title_mark2.setText("文档查找");
            }
        }

        bt_xiangce_video = findView(R.id.bt_xiangce_video);
        bt_xiangce_video.setOnClickListener(this);
        bt_weixin_video = findView(R.id.bt_weixin_video);
        bt_weixin_video.setOnClickListener(this);
        bt_qq_video = findView(R.id.bt_qq_video);
        bt_qq_video.setOnClickListener(this);
        bt_wechat_audio = findView(R.id.bt_wechat_audio);
        bt_wechat_audio.setOnClickListener(this);
        bt_qq_audio = findView(R.id.bt_qq_audio);
        bt_qq_audio.setOnClickListener(this);
    }

    public void memoryContent() {
        getTotalSpace();
        getUsedSpace();
    }

    public void getTotalSpace() {
        float totalSpace = 0;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Below API 18 the total stays 0 and the label reads 0.00GB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalSpace = stat.getTotalBytes();
        }
        // Bytes to GB via 1024 cubed, whose int product 1073741824 fits in an int; e.g.
        // 68719476736 bytes gives 64.00.
        totalSpace = totalSpace / (1024 * 1024 * 1024);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String totalString = decimalFormat.format(totalSpace);
        tv_desc_total.setText("总空间:" + totalString + "GB");
    }

    /**
     * Recomputes total and free itself rather than reusing getTotalSpace's value, and also feeds
     * the pie chart.
     */
    public void getUsedSpace() {
        float freeSpace = 0;
        float totalSpace = 0;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Below API 18 both stay 0, so used and free both read 0.00GB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            freeSpace = stat.getFreeBytes();
            totalSpace = stat.getTotalBytes();
        }
        freeSpace = freeSpace / (1024 * 1024 * 1024);
        totalSpace = totalSpace / (1024 * 1024 * 1024);
        // E.g. total 64 and free 20.5 give used 43.5, shown as 43.50GB.
        float usedSpace = totalSpace - freeSpace;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String usedString = decimalFormat.format(usedSpace);
        tv_desc_used.setText("已使用:" + usedString + "GB");

        String freeString = decimalFormat.format(freeSpace);
        tv_left.setText("还剩余:" + freeString + "GB");

        // Each list is cleared first, so a repeated call replaces the two slices instead of
        // appending more.
        colors.clear();
        colors.add(Color.rgb(217, 36, 36));
        colors.add(Color.rgb(114, 188, 223));

        xContents.clear();
        xContents.add("已使用");
        xContents.add("还剩余");

        yContent.clear();
        // The x-index 0 or 1 ties each value to the label and colour at the same position: used is
        // the red slice, free the light blue one.
        yContent.add(new Entry(usedSpace, 0));
        yContent.add(new Entry(freeSpace, 1));

        PieData mPieData = getPieData(2, 100);
        // Percentage used, e.g. 43.5 / 64 * 100 = 67.97, rounded to 68 in the center text. When
        // totalSpace is 0, the percentage is 0.
        showChart(mPiechart, mPieData, totalSpace > 0 ? usedSpace / totalSpace * 100 : 0);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_first;
    }

    /**
     * Nothing is loaded lazily; all content is filled in during initView.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStatusBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with hide and show get this callback rather than onResume, so the
        // status bar colour is restored here when shown again.
        if (!hidden)
            setStatusBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBar();
    }

    /**
     * Needs an attached activity, since getActivity() is dereferenced without a check.
     */
    private void setStatusBar() {
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.de_title_bg));
        StatusBarCompat.cancelLightStatusBar(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Login values are read on every tap, but only the two photo buttons use them.
        String tokeId = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        Intent intent = new Intent(getActivity(), FileScanActivity.class);
        switch (v.getId()) {
            case R.id.bt_video:
                // categoryCode is read later by startFunc, after any permission prompt.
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
            // E.g. bt_excel stores 7, which startFunc turns into type "6".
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
                // Both the token and the phone must be non-empty; if either is missing the login
                // screen opens instead.
                if (!TextUtils.isEmpty(tokeId) && !TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(getActivity(), ImageRecoverActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
            case R.id.bt_photo_color:
                if (!TextUtils.isEmpty(tokeId) && !TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(getActivity(), ImageColorRecoverActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;

            // bt_qq_img stores 102 and bt_weichat_img stores 101.
            case R.id.bt_qq_img:
                categoryCode = 102;
                requestPermisson();
                break;
            case R.id.bt_weichat_img:
                categoryCode = 101;
                requestPermisson();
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
        }
    }

    /**
     * Any stored value other than "0" counts as VIP; a missing or empty value is treated as "0",
     * so "1" returns true and "" returns false.
     */
    public boolean isVip() {
        String vipState = sps.getPreferenceValue("vipState", "");
        if (TextUtils.isEmpty(vipState)) {
            vipState = "0";
        }
        if ("0".equals(vipState)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Slice colours, labels and values for the pie chart, refilled by getUsedSpace on each call;
     * index i of each list describes the same slice.
     */
    ArrayList<Integer> colors = new ArrayList<Integer>();
    ArrayList<String> xContents = new ArrayList<String>();
    ArrayList<Entry> yContent = new ArrayList<Entry>();
    /**
     * 0 is also the video code, so this default and a tap on bt_video look the same to startFunc.
     */
    int categoryCode = 0;

    private PieData getPieData(int count, float range) {
        PieDataSet pieDataSet = new PieDataSet(yContent, null);
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setColors(colors);
        float densityDpi = getResources().getDisplayMetrics().densityDpi;
        // The selection shift in pixels scales with density at 5 per 160 dpi, e.g. 480 dpi gives
        // 15.
        float pieShift = (densityDpi / 160) * 5f;
        pieDataSet.setSelectionShift(pieShift);
        // PieData pairs the x labels with the data set's entries by index.
        PieData pieData = new PieData(xContents, pieDataSet);
        return pieData;
    }

    private void showChart(PieChart pieChart, PieData pieData, float percent) {
        // The hole radius is set to 60 and then to 0; the later value stays, and with hole drawing
        // turned off below the pie is drawn solid.
        pieChart.setHoleRadius(60f);
        pieChart.setTransparentCircleRadius(64f);
        pieChart.setHoleRadius(0);
        pieChart.setDescription("");
        pieChart.setDrawCenterText(false);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setRotationAngle(90);
        pieChart.setRotationEnabled(true);
        // Slices show their share in percent rather than the raw GB values.
        pieChart.setUsePercentValues(true);
        String center = String.format("%.0f", percent);
        // The "%.0f" output is parsed back to an int.
        pieChart.setCenterText(Integer.parseInt(center) + "%");
        pieChart.setData(pieData);
        Legend mLegend = pieChart.getLegend();
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);
        // Animates both axes over 1000 ms each time the chart is shown.
        int time = 1000;
        pieChart.animateXY(time, time);
    }

    /**
     * Both storage permissions are checked; only those not yet granted are requested.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Reused across calls and cleared before each fill.
     */
    List<String> mPermissionList = new ArrayList<>();

    public void requestPermisson() {
        //布尔类型 判断是否是第一次授权
        boolean isFirstAuth = sps.getPreferenceValue("isFirstAuth", true);
        if (isFirstAuth) {
            //true  更新isFirstAuth=false
            sps.setPreferenceValue("isFirstAuth", false);
            //权限集合置空
            mPermissionList.clear();
            //判断是否有文件读取权限
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(getActivity(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            //权限集合为空，即：有权限
            if (mPermissionList.isEmpty()) {
                startFunc();
            } else {//缺少权限
                // This local array shadows the field permissions and holds only the missing ones.
                String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
                // Code 9 is matched in onRequestPermissionsResult; asking through the fragment
                // routes the result back to this fragment.
                requestPermissions(permissions, 9);
            }
        } else {
            //false
            startFunc();
        }
    }

    //权限申请回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is tested, i.e. the first missing permission, which is
        // WRITE_EXTERNAL_STORAGE when both were missing.
        if (requestCode == 9) {
            //申请通过
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startFunc();
            } else {
                //只第一次弹窗，用户点击拒绝，则弹窗提示，第二次不再提示
                boolean isFirstDialogAuth = sps.getPreferenceValue("isFirstDialogAuth", true);
                if (isFirstDialogAuth) {
                    sps.setPreferenceValue("isFirstDialogAuth", false);
                    showNormalDialog();
                } else {
                    // After the first denial the scan starts anyway, without the permission.
                    startFunc();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //使用AlertDialog.Builder()创建弹窗
    private void showNormalDialog() {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(getActivity());
        mAlertDialog.setTitle("重要提示");
        // Not cancelable, so the user has to pick one of the two buttons.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setMessage("数据读取权限被拒绝，导致功能无法正常使用。\n");
        // Continues to the scan without the permission.
        mAlertDialog.setPositiveButton("以后就这样使用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startFunc();
            }
        });
        // Checks and asks again with code 9; since isFirstDialogAuth is already false, a second
        // denial goes straight to startFunc with no dialog.
        mAlertDialog.setNegativeButton("重新授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPermissionList.clear();
                for (int i = 0; i < permissions.length; i++) {
                    if (ContextCompat.checkSelfPermission(getActivity(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        mPermissionList.add(permissions[i]);
                    }
                }
                //权限集合为空，即：有权限
                if (mPermissionList.isEmpty()) {
                    startFunc();
                } else {//缺少权限
                    int requestCode = 9;
                    String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
                    requestPermissions(permissions, requestCode);
                }
            }
        });
        mAlertDialog.show();
    }

    /**
     * Maps the button code categoryCode to the "type" extra sent to FileScanActivity. Codes 0–9 map to
     * non-sequential types, e.g. categoryCode=6 gives 7 and categoryCode=7 gives 6. Codes 101–107 pass through
     * unchanged. Any other categoryCode starts nothing.
     */
    public void startFunc() {
        // A new Intent on each call, so extras never carry over between taps; the "name" extra
        // repeats one label across several types, e.g. codes 3 to 8 all send 文档.
        Intent intent = new Intent(getActivity(), FileScanActivity.class);
        if (categoryCode == 0) {//视频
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
