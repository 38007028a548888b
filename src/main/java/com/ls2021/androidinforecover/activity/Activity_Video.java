/*
 * Video player screen that plays the file at the "path" intent extra in a VideoView with the
 * standard MediaController. Playback is requested as soon as onCreate runs, and both back controls
 * close the screen.
 */
package com.ls2021.androidinforecover.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.util.StatusBarCompat;

/**
 * 视频播放: plays the file in the "path" extra.
 */
public class Activity_Video extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private VideoView video_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("视频播放");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        video_view = findViewById(R.id.video_view);
        video_view.setVideoPath(getIntent().getStringExtra("path"));
        // The MediaController adds play, pause and seek controls, which appear when the video view
        // is touched.
        video_view.setMediaController(new MediaController(this));
        // Calling start before the video is prepared is allowed, because VideoView remembers the
        // request and begins playback once preparation finishes.
        video_view.start();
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
