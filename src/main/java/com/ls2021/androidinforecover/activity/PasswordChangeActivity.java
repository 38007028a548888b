/*
 * Password change screen. A click checks that both fields are filled, shows a progress dialog and
 * sends request 3, which calls action.changePassword with the two values captured at the moment of
 * the click. A code 200 reply shows a success toast and closes the screen. Any other code shows
 * the server's message, and a network failure shows a generic toast. Nothing is saved locally on
 * any path.
 */
package com.ls2021.androidinforecover.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.util.StatusBarCompat;
import com.ls2021.androidinforecover.util.network.http.HttpException;
import com.ls2021.androidinforecover.widgets.DialogMaker;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class PasswordChangeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private EditText et_old_password, et_new_password;
    private Button btn_confirm;

    /**
     * These fields are set on the main thread when the button is clicked and read later by
     * doInBackground.
     */
    String oldPassword = "";
    String newPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("修改密码");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        et_old_password = findViewById(R.id.et_old_password);
        et_new_password = findViewById(R.id.et_new_password);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Neither password is trimmed, so leading and trailing spaces are sent as typed. A
                // field of only spaces passes the empty check below.
                oldPassword = et_old_password.getText().toString();
                newPassword = et_new_password.getText().toString();
                if (TextUtils.isEmpty(oldPassword)) {
                    Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(newPassword)) {
                    Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
                } else {
                    DialogMaker.showProgressDialog(this, getString(R.string.text_loading), false);
                    // Code 3 must match the cases in doInBackground and onSuccess.
                    request(3);
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 3:
                return action.changePassword(oldPassword, newPassword);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The dialog is dismissed before the null check, so it closes even when there is no
        // result.
        DialogMaker.dismissProgressDialog();
        if (result == null)
            return;
        switch (requestCode) {
            case 3:
                try {
                    // A body that is not JSON, or that has no code, throws here and falls to the
                    // catch block, so no toast is shown.
                    JSONObject object = new JSONObject((String) result);
                    if (object.getInt("code") == 200) {
                        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // A wrong old password comes back here with the server's message.
                        Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // After an exception the screen stays open with both fields still filled, so
                    // the user can try again.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
        // Network failures all show the same toast, whatever the state.
        Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
    }
}
