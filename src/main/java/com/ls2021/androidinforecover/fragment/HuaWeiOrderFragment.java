/*
 * Android fragment listing ten categories of exported files, each of which opens the file scan and
 * restore screen with a numeric type code and a display name. Access is gated by a global ad flag
 * plus VIP and login state read from shared preferences, so a tap may instead lead to the payment
 * or login screen. initView wires the views and creates the preferences helper that the click path
 * relies on. The status bar colour is reapplied whenever the fragment becomes visible again.
 */
package com.ls2021.androidinforecover.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.activity.FileScanRestoreActivity;
import com.ls2021.androidinforecover.activity.LoginMainActivity;
import com.ls2021.androidinforecover.activity.VipPayActivity;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;
import com.ls2021.androidinforecover.util.StatusBarCompat;

public class HuaWeiOrderFragment extends BaseAsyncLazyFragment implements View.OnClickListener {
    /**
     * Starts empty, may be filled from the fragment arguments, and is then replaced by any stored
     * preference value in initView.
     */
    private String categoryStr = "";

    private ImageView return_index;
    private TextView tv_title;

    private LinearLayout ll_picture, ll_image, ll_video, ll_voice, ll_word, ll_pdf, ll_ppt, ll_excel, ll_rar, ll_txt;
    private TextView tv_back_video, tv_back_voice, tv_back_image, tv_back_picture, tv_back_word, tv_back_pdf,
            tv_back_ppt, tv_back_excel, tv_back_rar, tv_back_txt;
    /**
     * Created in initView; jumpFileRestoreActivity and isVip read from it, so clicks can only be
     * handled after initView has run.
     */
    private SharedPreferencesSettings sps;

    /**
     * Stores the category under the "category" key, which initView reads back.
     */
    public static HuaWeiOrderFragment newInstance(String category) {
        HuaWeiOrderFragment fragment = new HuaWeiOrderFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        // getArguments returns null when the fragment was built without newInstance, in which case
        // categoryStr keeps its previous value.
        if (bundle != null) {
            categoryStr = bundle.getString("category");
        }
        sps = new SharedPreferencesSettings(getActivity());
        // A saved "category" preference wins over the argument; the argument acts only as the
        // default when nothing is stored.
        categoryStr = sps.getPreferenceValue("category", categoryStr);

        return_index = findView(R.id.return_index);
        // The back arrow is hidden, so this screen offers no return button in its title bar.
        return_index.setVisibility(View.GONE);
        tv_title = findView(R.id.tv_title);
        tv_title.setText("已导出历史记录");
        ll_picture = findView(R.id.ll_picture);
        ll_image = findView(R.id.ll_image);
        ll_video = findView(R.id.ll_video);
        ll_voice = findView(R.id.ll_voice);
        ll_word = findView(R.id.ll_word);
        ll_pdf = findView(R.id.ll_pdf);
        ll_ppt = findView(R.id.ll_ppt);
        ll_excel = findView(R.id.ll_excel);
        ll_rar = findView(R.id.ll_rar);
        ll_txt = findView(R.id.ll_txt);

        ll_picture.setOnClickListener(this);
        ll_image.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        ll_voice.setOnClickListener(this);
        ll_word.setOnClickListener(this);
        ll_pdf.setOnClickListener(this);
        ll_ppt.setOnClickListener(this);
        ll_excel.setOnClickListener(this);
        ll_rar.setOnClickListener(this);
        ll_txt.setOnClickListener(this);

        tv_back_video = findView(R.id.tv_back_video);
        tv_back_voice = findView(R.id.tv_back_voice);
        tv_back_image = findView(R.id.tv_back_image);
        tv_back_picture = findView(R.id.tv_back_picture);
        tv_back_word = findView(R.id.tv_back_word);
        tv_back_pdf = findView(R.id.tv_back_pdf);
        tv_back_ppt = findView(R.id.tv_back_ppt);
        tv_back_excel = findView(R.id.tv_back_excel);
        tv_back_rar = findView(R.id.tv_back_rar);
        tv_back_txt = findView(R.id.tv_back_txt);
        // Replaces the title text set earlier in this method, so "已导出" is what the user finally
        // sees.
        tv_title.setText("已导出");
        tv_back_video.setText("已导出视频");
        tv_back_voice.setText("已导出语音");
        tv_back_image.setText("已导出图片");
        tv_back_picture.setText("已导出照片");
        tv_back_word.setText("已导出Word");
        tv_back_pdf.setText("已导出Pdf");
        tv_back_ppt.setText("已导出PPT");
        tv_back_excel.setText("已导出Excel");
        tv_back_rar.setText("已导出压缩文件");
        tv_back_txt.setText("已导出文本文件");
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status bar is set from three callbacks: here on first creation, in onHiddenChanged
        // when a hidden fragment is shown again (which does not trigger onResume), and in onResume
        // when returning from another activity.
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
        // Applies the title background colour and clears light status bar mode, so the status bar
        // icons are drawn light on that colour.
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.de_title_bg));
        StatusBarCompat.cancelLightStatusBar(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_order;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Each row maps to a type code passed to the restore screen: video 1, voice 2, word 3, pdf
        // 4, ppt 5, excel 6, rar 7, image 8, txt 9, picture 10. The image and picture rows share
        // the name "图片", and the six document rows share "文档" but keep distinct codes.
        switch (view.getId()) {
            case R.id.ll_video:
                jumpFileRestoreActivity("1", "视频");
                break;
            case R.id.ll_voice:
                jumpFileRestoreActivity("2", "语音");
                break;
            case R.id.ll_image:
                jumpFileRestoreActivity("8", "图片");
                break;
            case R.id.ll_picture:
                jumpFileRestoreActivity("10", "图片");
                break;
            case R.id.ll_word:
                jumpFileRestoreActivity("3", "文档");
                break;
            case R.id.ll_pdf:
                jumpFileRestoreActivity("4", "文档");
                break;
            case R.id.ll_ppt:
                jumpFileRestoreActivity("5", "文档");
                break;
            case R.id.ll_excel:
                jumpFileRestoreActivity("6", "文档");
                break;
            case R.id.ll_rar:
                jumpFileRestoreActivity("7", "文档");
                break;
            case R.id.ll_txt:
                jumpFileRestoreActivity("9", "文档");
                break;
        }
    }

    /**
     * When ZZApplication.isShowAd is false, every tap opens the restore screen directly. When it
     * is true, only VIPs do; others go to the payment screen if both tokenid and userPhone are
     * non-empty, otherwise to login. Example: isShowAd true, vipState "0", tokenid "abc",
     * userPhone empty → login screen.
     */
    public void jumpFileRestoreActivity(String type, String name) {
        if (ZZApplication.isShowAd) {
            if (isVip()) {
                Intent intent = new Intent(getActivity(), FileScanRestoreActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("name", name);
                startActivity(intent);
            } else {
                String token = sps.getPreferenceValue("tokenid", "");
                String phone = sps.getPreferenceValue("userPhone", "");
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone)) { //已登录
                    Intent intent2 = new Intent(getActivity(), VipPayActivity.class);
                    startActivity(intent2);
                } else {  //未登录
                    Intent intent2 = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent2);
                }
            }
        } else {
            Intent intent = new Intent(getActivity(), FileScanRestoreActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("name", name);
            startActivity(intent);
        }
    }

    /**
     * A missing or empty vipState is treated as "0" (not VIP); any other stored value, such as
     * "1", counts as VIP.
     */
    public boolean isVip() {
        String vipState = sps.getPreferenceValue("vipState", "");
        if (TextUtils.isEmpty(vipState)) vipState = "0";
        return !"0".equals(vipState);
    }
}
