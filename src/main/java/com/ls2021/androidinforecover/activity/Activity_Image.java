/*
 * Image viewer screen that loads the file named by the "path" intent extra into a single ImageView
 * through Glide. Both back controls close it, and it registers with ZZApplication so that
 * finishAll can close it too.
 */
package com.ls2021.androidinforecover.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.util.StatusBarCompat;

import java.io.File;

/**
 * 图片查看: shows the file in the "path" extra.
 */
public class Activity_Image extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private ImageView iv_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        // Registration keeps this screen in ZZApplication's list until finishAll is called.
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("图片查看");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        iv_image = findViewById(R.id.iv_image);
        // The "path" extra is required, because new File(null) throws NullPointerException inside
        // onCreate. Glide decodes the file off the main thread and ties the load to this
        // activity's lifecycle.
        Glide.with(this).load(new File(getIntent().getStringExtra("path"))).into(iv_image);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The arrow and its surrounding area fall through to the same finish call.
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
        }
    }
}
