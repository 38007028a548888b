/*
 * Collects feedback text and shows a submit flow for it, with two back controls that close the
 * screen. On submit, empty input only triggers a toast asking for content. Otherwise a progress
 * dialog appears, and one second later it is dismissed, a thank-you toast is shown and the
 * activity finishes.
 */
package com.ls2021.androidinforecover.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.util.StatusBarCompat;
import com.ls2021.androidinforecover.widgets.DialogMaker;

public class SubmitActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title,tv_submit,tv_title;
    private EditText ed_feed;
    /**
     * Holds the text read at the last submit press; it starts empty and is overwritten on every
     * press.
     */
    String content="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);
        // Passes this activity to the application singleton's addActivity as soon as the layout is
        // set.
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        rl_left_back = findViewById(R.id.rl_left_back);
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        // Both the icon and its surrounding layout finish the activity, so a tap on either goes
        // back.
        rl_left_back.setOnClickListener(this);
        ed_feed = findViewById(R.id.ed_feed);
        tv_submit = findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.tv_submit:
                content = ed_feed.getText().toString();
                // TextUtils.isEmpty is true only for zero length, so text of just spaces counts as
                // content.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(SubmitActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();
                }else {
                    DialogMaker.showProgressDialog(SubmitActivity.this, getString(R.string.text_loading), false);
                    // Nothing is sent; the delay only keeps the progress dialog visible before closing.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(SubmitActivity.this, "提交成功,感谢您的反馈", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }, 1000);


                }


                break;
        }
    }

}
