/*
 * Screen that shows a web page with a title and a loading bar. The static start method packs the
 * title and URL into an intent, and onCreate reads them back. The WebView runs with JavaScript
 * enabled, keeps navigation inside itself, and drives the progress bar from the chrome client.
 */
package com.ls2021.androidinforecover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.util.StatusBarCompat;

/**
 * 网页: shows the "title" extra and loads the "url" extra with a progress bar.
 */
public class ProgressWebActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private ProgressBar pb_web;
    private WebView web_view;

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context,
     * and this method does not add that flag.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, ProgressWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_web);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        // A missing "title" extra gives null, which the TextView shows as empty text.
        tv_base_title.setText(getIntent().getStringExtra("title"));
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        pb_web = findViewById(R.id.pb_web);
        web_view = findViewById(R.id.web_view);
        // Pages that depend on scripts would not run them without this setting.
        web_view.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page instead of handing off to a browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_web.setProgress(newProgress);
                // The bar hides only when progress reaches 100 and shows again for any later load
                // that reports less.
                pb_web.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        web_view.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back controls close the whole screen instead of going back through the page
            // history.
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
        }
    }
}
