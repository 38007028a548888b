/*
 * Login screen. A click checks the phone number and password, shows a progress dialog and sends
 * request 1, which calls action.login with the values captured at the moment of the click. On a
 * code 200 reply, onSuccess saves the token and the listed userInfo fields to SharedPreferences
 * and closes the screen. Any other code shows the server's message, and a network failure shows a
 * generic toast.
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
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;
import com.ls2021.androidinforecover.util.StatusBarCompat;
import com.ls2021.androidinforecover.util.network.http.HttpException;
import com.ls2021.androidinforecover.widgets.DialogMaker;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginMainActivity extends BaseActivity implements View.OnClickListener {
    // The same userInfo fields that MeDouDianFragment stores from the user-data answer.
    private static final String[] USER_KEYS = {"userCode", "userPhone", "userName", "userUrl",
            "vipState", "vipTime", "vipDay", "gender", "birthDay"};

    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private EditText et_phone, et_password;
    private Button btn_login;
    private SharedPreferencesSettings sps;

    /**
     * These fields are written on the main thread at click time and then read by doInBackground,
     * so they hold whatever the user last submitted.
     */
    String phone = "";
    String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("登录");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.btn_login:
                // Only the phone number is trimmed, so " 138 " is sent as "138", while spaces in
                // the password are kept and count as characters.
                phone = et_phone.getText().toString().trim();
                password = et_password.getText().toString();
                // A phone entry of only spaces trims to "" and is rejected here before any request
                // is made.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    DialogMaker.showProgressDialog(this, getString(R.string.text_loading), false);
                    // Code 1 must match the case in doInBackground and onSuccess, or the reply is
                    // ignored.
                    request(1);
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 1:
                return action.login(phone, password);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The dialog is dismissed before the null check, so it closes even when there is no
        // result.
        DialogMaker.dismissProgressDialog();
        // A null result ends quietly, with no toast and nothing stored.
        if (result == null)
            return;
        switch (requestCode) {
            case 1:
                try {
                    // A body that is not JSON, or that lacks code, data, token or userInfo, throws
                    // here and falls to the catch block, so the screen stays open with nothing
                    // saved.
                    JSONObject object = new JSONObject((String) result);
                    if (object.getInt("code") == 200) {
                        JSONObject data = object.getJSONObject("data");
                        String token = data.getString("token");
                        JSONObject userInfo = data.getJSONObject("userInfo");
                        // Nothing is stored until the whole answer has been read.
                        sps.setPreferenceValue("tokenid", token);
                        // optString stores numbers as text, so a vipDay of 30 is saved as "30".
                        for (String key : USER_KEYS) {
                            // A missing field or a JSON null is stored as "", not as the text "null".
                            sps.setPreferenceValue(key, userInfo.isNull(key) ? "" : userInfo.optString(key));
                        }
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // A reply without a "message" field throws here and falls to the catch
                        // block, so no toast is shown.
                        Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // The error is only printed; the dialog is already closed, and the user can
                    // try again.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
        // Every failure shows the same toast, whatever the state or request code.
        Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
    }
}
