/*
 * Nickname editing screen. The field starts filled with the stored userName. A click trims the
 * input, rejects an empty value and sends request 2 with action.updateUserName. Only a code 200
 * reply writes the new name to SharedPreferences and closes the screen. Other codes show the
 * server's message, and a network failure shows a generic toast.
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
 * 修改昵称
 */
public class ReviseInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private EditText et_nickname;
    private Button btn_save;
    private SharedPreferencesSettings sps;

    /**
     * This field is set on the main thread when Save is clicked and read later by doInBackground
     * and onSuccess.
     */
    String userName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_info);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("修改昵称");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        et_nickname = findViewById(R.id.et_nickname);
        // The field falls back to an empty box when no name has been stored yet.
        et_nickname.setText(sps.getPreferenceValue("userName", ""));
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.btn_save:
                // For example, " Tom " is sent and stored as "Tom", while an entry of only spaces
                // trims to "" and is rejected.
                userName = et_nickname.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
                } else {
                    DialogMaker.showProgressDialog(this, getString(R.string.text_loading), false);
                    // Code 2 must match the cases in doInBackground and onSuccess.
                    request(2);
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 2:
                return action.updateUserName(userName);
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
            case 2:
                try {
                    // A body that is not JSON, or that has no code, falls to the catch block with
                    // nothing stored.
                    JSONObject object = new JSONObject((String) result);
                    if (object.getInt("code") == 200) {
                        // The Mine tab shows the stored name when it comes back.
                        sps.setPreferenceValue("userName", userName);
                        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // After an error the screen stays open with the typed name kept.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Every failure shows the same toast, and the stored name is left unchanged.
        DialogMaker.dismissProgressDialog();
        Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
    }
}
