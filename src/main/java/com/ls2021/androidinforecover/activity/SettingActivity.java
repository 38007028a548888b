/*
 * Settings screen that currently only sets up the title bar. It registers with ZZApplication,
 * tints the status bar, and closes when either back control is tapped. It inherits BaseActivity
 * but sends no requests, so the default callbacks are never used.
 */
package com.ls2021.androidinforecover.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.util.StatusBarCompat;

/**
 * 设置: only the title bar; the app names no setting to show here.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registration lets ZZApplication.finishAll close this screen along with the rest.
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("设置");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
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
