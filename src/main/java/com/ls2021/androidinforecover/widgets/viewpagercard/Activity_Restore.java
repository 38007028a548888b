/*
 * Shows a screen whose title depends on the funtype extra and whose body is a fixed tip text; its
 * only actions are the two back controls, and both of them finish the activity.
 */
package com.ls2021.androidinforecover.widgets.viewpagercard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.activity.BaseActivity;
import com.ls2021.androidinforecover.util.StatusBarCompat;

/**
 * 微信聊天记录/好友恢复: these restores are done by customer service, so the screen only says how
 * to reach it. "funtype" is "wechat" or "contact".
 */
public class Activity_Restore extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title, tv_restore_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        tv_restore_tip = findViewById(R.id.tv_restore_tip);

        // equals is called on the literals, so a null extra causes no exception; a missing extra
        // or any other value matches neither branch, and the title keeps whatever the layout sets.
        String funtype = getIntent().getStringExtra("funtype");
        if ("wechat".equals(funtype)) {
            tv_base_title.setText("微信聊天记录恢复");
        } else if ("contact".equals(funtype)) {
            tv_base_title.setText("微信好友恢复");
        }
        // The same customer-service QQ that the Mine tab copies.
        tv_restore_tip.setText("此项恢复需由人工客服协助完成，请联系客服QQ：123456789");
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the row around it share one handler; clicks on any other view do
        // nothing here.
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
        }
    }
}
