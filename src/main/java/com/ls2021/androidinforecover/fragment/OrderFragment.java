/*
 * Keeps the huawei order screen's layout and behaviour and only relabels its title and ten tiles
 * after the parent has set up its views.
 */
package com.ls2021.androidinforecover.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.ls2021.androidinforecover.R;

/**
 * Restore-history screen for channels other than huawei: the same tiles and gate as
 * HuaWeiOrderFragment, worded "已恢复" instead of "已导出".
 */
public class OrderFragment extends HuaWeiOrderFragment {

    /**
     * The category goes in the arguments Bundle so it survives the system recreating the fragment
     * through its no-argument constructor.
     */
    public static OrderFragment newInstance(String category) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        // The parent's setup runs first so these labels are the last text written to the views.
        super.initView();
        ((TextView) findView(R.id.tv_title)).setText("已恢复");
        ((TextView) findView(R.id.tv_back_video)).setText("已恢复视频");
        ((TextView) findView(R.id.tv_back_voice)).setText("已恢复语音");
        ((TextView) findView(R.id.tv_back_image)).setText("已恢复图片");
        ((TextView) findView(R.id.tv_back_picture)).setText("已恢复照片");
        ((TextView) findView(R.id.tv_back_word)).setText("已恢复Word");
        ((TextView) findView(R.id.tv_back_pdf)).setText("已恢复Pdf");
        ((TextView) findView(R.id.tv_back_ppt)).setText("已恢复PPT");
        ((TextView) findView(R.id.tv_back_excel)).setText("已恢复Excel");
        ((TextView) findView(R.id.tv_back_rar)).setText("已恢复压缩文件");
        ((TextView) findView(R.id.tv_back_txt)).setText("已恢复文本文件");
    }
}
