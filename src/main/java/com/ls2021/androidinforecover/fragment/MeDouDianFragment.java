/*
 * Shows the user's profile page: login state, name, phone, avatar, VIP status, an optional banner
 * image and entries to settings, policy pages, support and sharing. Login state is read from the
 * SharedPreferencesSettings keys "tokenid" and "userPhone" each time the view is created, shown
 * again or resumed. If both keys are set, request code 4 fetches user data. A "200" reply rewrites
 * the stored keys and the views, while any other code clears them and redraws the logged-out
 * state. When ZZApplication.isShowAd is true, code 52 loads the first banner entry, whose goType
 * and goContent decide what a tap on iv_ad opens.
 */
package com.ls2021.androidinforecover.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.activity.SubmitActivity;
import com.ls2021.androidinforecover.activity.LoginMainActivity;
import com.ls2021.androidinforecover.activity.PasswordChangeActivity;
import com.ls2021.androidinforecover.activity.ProgressWebActivity;
import com.ls2021.androidinforecover.activity.ReviseInfoActivity;
import com.ls2021.androidinforecover.activity.SettingActivity;
import com.ls2021.androidinforecover.activity.VipPayActivity;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;
import com.ls2021.androidinforecover.util.StatusBarCompat;
import com.ls2021.androidinforecover.util.entity.UserEntity;
import com.ls2021.androidinforecover.util.network.http.HttpException;
import com.ls2021.androidinforecover.widgets.CircleImageView;
import com.ls2021.androidinforecover.widgets.DialogMaker;
import com.ls2021.androidinforecover.widgets.RoundImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeDouDianFragment extends BaseAsyncLazyFragment implements View.OnClickListener {

    /**
     * Rows that open the two policy pages in ProgressWebActivity, using titles from string
     * resources and URLs from ZZApplication.
     */
    private LinearLayout ll_yh, ll_ys;

    /**
     * Swapped by updateVipShow together with cs_vip, so exactly one of the two is visible after
     * each call.
     */
    private View cs_opened_vip;
    private View ll_reminder;
    private View ll_setting;
    private View cs_vip, rl_logout;
    private View ll_customer_service;
    private View ll_doc;
    private View ll_complaints;
    private TextView textView_phone;
    private TextView textView_my_name;
    private CircleImageView circleImageView_my_img;
    /**
     * Created once here and sent as it is as the "obj" extra by the ll_edit click; the user-data
     * reply writes to preferences, not to this object.
     */
    private UserEntity userEntity = new UserEntity();
    private FrameLayout fl_vip;
    private View ll_share;
    private RoundImageView iv_ad;
    /**
     * Banner target state, filled from the first banner entry in onSuccess case 52; until then
     * goType 0 makes taps on iv_ad do nothing.
     */
    private String goContent = "";
    private String remark = "";
    private int goType = 0;
    private TextView tv_version;
    /**
     * Created in initView and read by doCheckLoginOrNot and onClick, so both depend on initView
     * having run first.
     */
    private SharedPreferencesSettings sps;

    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.user_fragment_duodian_mine;
    }

    @Override
    protected void initView() {
        // Must exist before onViewCreated calls doCheckLoginOrNot, which reads the login keys
        // through it.
        sps = new SharedPreferencesSettings(getActivity());
        fl_vip = findView(R.id.fl_vip);
        // The banner container and, below, the share row are shown only when ads are enabled for
        // this build or channel.
        if (ZZApplication.isShowAd) {
            fl_vip.setVisibility(View.VISIBLE);
        } else {
            fl_vip.setVisibility(View.GONE);
        }

        iv_ad = findView(R.id.iv_ad);
        iv_ad.setOnClickListener(this);
        ll_ys = findView(R.id.ll_ys);
        ll_yh = findView(R.id.ll_yh);
        ll_ys.setOnClickListener(this);
        ll_yh.setOnClickListener(this);
        // The field is declared further down; this hint shares the VIP click handling with cs_vip.
        tv_vip_hint = findView(R.id.tv_vip_hint);
        tv_vip_hint.setOnClickListener(this);
        ll_share = findView(R.id.ll_share);
        ll_share.setOnClickListener(this);
        if (ZZApplication.isShowAd) {
            ll_share.setVisibility(View.VISIBLE);
        } else {
            ll_share.setVisibility(View.GONE);
        }

        cs_vip = findView(R.id.cs_vip);
        cs_vip.setOnClickListener(this);

        cs_opened_vip = findView(R.id.cs_opened_vip);

        ll_reminder = findView(R.id.ll_reminder);
        ll_reminder.setOnClickListener(this);

        ll_setting = findView(R.id.ll_setting);
        ll_setting.setOnClickListener(this);
        findView(R.id.ll_edit).setOnClickListener(this);
        findView(R.id.ll_changepassword).setOnClickListener(this);

        ll_customer_service = findView(R.id.ll_customer_service);
        ll_customer_service.setOnClickListener(this);

        ll_doc = findView(R.id.ll_doc);
        ll_doc.setOnClickListener(this);

        ll_complaints = findView(R.id.ll_complaints);
        ll_complaints.setOnClickListener(this);

        rl_logout = findView(R.id.rl_logout);
        rl_logout.setOnClickListener(this);

        textView_my_name = findView(R.id.textView_my_name);
        tv_version = findView(R.id.tv_version);
        // Shows just "v" when getAppVersionName falls back to an empty string.
        tv_version.setText("v" + getAppVersionName(getActivity()));

        circleImageView_my_img = findView(R.id.circleImageView_my_img);
        circleImageView_my_img.setOnClickListener(this);
        textView_my_name.setOnClickListener(this);

        textView_phone = findView(R.id.textView_phone);

    }

    private TextView tv_vip_hint;

    /**
     * True shows the opened-VIP block and hides the purchase entry; false does the reverse.
     */
    public void updateVipShow(boolean isVip) {
        if (isVip) {
            cs_vip.setVisibility(View.GONE);
            cs_opened_vip.setVisibility(View.VISIBLE);
        } else {
            cs_vip.setVisibility(View.VISIBLE);
            cs_opened_vip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The login check runs here, on becoming visible and on every resume, so one appearance of the
     * page can start the user-data request more than once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStatusBar();
        doCheckLoginOrNot();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the hidden-to-shown transition refreshes; hiding the fragment leaves the views as
        // they are.
        if (!hidden) {
            setStatusBar();
            doCheckLoginOrNot();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        doCheckLoginOrNot();

    }


    private void setStatusBar() {
        // Sets the status bar to the title background colour and then turns off the light
        // status-bar mode through StatusBarCompat.
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.de_title_bg));
        StatusBarCompat.cancelLightStatusBar(getActivity());
    }


    /**
     * Shows the logged-out state locally when either key is empty; otherwise it leaves the current
     * name and avatar in place until the user-data reply redraws them.
     */
    private void doCheckLoginOrNot() {

        String tokenid = sps.getPreferenceValue("tokenid", "");
        String phone = sps.getPreferenceValue("userPhone", "");

        // Logs only whether a token exists, never its value.
        Log.e("xxx", "tokenid set = " + !TextUtils.isEmpty(tokenid));
        Log.e("xxx", "phone = " + phone);

        // Both the token and the phone must be non-empty; either one missing counts as logged out.
        if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
            ///未登陆的
            textView_my_name.setText(R.string.un_login);
            textView_phone.setVisibility(View.GONE);
            textView_phone.setText("");
            circleImageView_my_img.setImageResource(R.drawable.mine_image_defaul_n);
            rl_logout.setVisibility(View.GONE);
            updateVipShow(false);
        } else {
            textView_phone.setVisibility(View.VISIBLE);
            request(4);
        }

        if (ZZApplication.isShowAd) {
            // The banner request is sent whether or not the user is logged in.
            request(52);//获取轮播图
        }

        // The complaints row is hidden again on every refresh, whatever its state in the layout.
        ll_complaints.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Keys are read fresh on each click, so a login or logout done since the last refresh is
        // seen at once.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String phone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            case R.id.cs_vip:
            case R.id.tv_vip_hint: {
                // Logged-out users go to the login screen instead of the payment screen.
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) { //未登录
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), VipPayActivity.class));
                }
            }
            break;

            case R.id.ll_customer_service: {//客服
                showKefuDialog();

            }
            break;
            case R.id.rl_logout: {//退出登录

                // The positive button only closes the dialog; the negative button logs out by
                // clearing the same ten keys that a user-data reply writes, then redrawing through
                // doCheckLoginOrNot.
                AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
                normalDialog.setTitle("提示");
                normalDialog.setMessage("确定要退出账号吗？");
                normalDialog.setPositiveButton("我再想想",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                normalDialog.setNegativeButton("退出登录",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //退出登录
                                sps.setPreferenceValue("tokenid", "");
                                sps.setPreferenceValue("userCode", "");

                                sps.setPreferenceValue("userPhone", "");
                                sps.setPreferenceValue("userName", "");
                                sps.setPreferenceValue("userUrl", "");
                                sps.setPreferenceValue("vipState", "");
                                sps.setPreferenceValue("vipTime", "");
                                sps.setPreferenceValue("vipDay", "");
                                sps.setPreferenceValue("gender", "");
                                sps.setPreferenceValue("birthDay", "");
                                // With tokenid now empty, this redraw shows the logged-out views
                                // and sends no user-data request.
                                doCheckLoginOrNot();


                            }
                        });
                normalDialog.show();
            }
            break;

            case R.id.ll_complaints:/// 投诉建议

                startActivity(new Intent(getActivity(), SubmitActivity.class));

                break;
            case R.id.circleImageView_my_img://修改个人信息
            case R.id.textView_my_name:

                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ReviseInfoActivity.class));
                }

                break;
            case R.id.ll_edit:

                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    // Unlike the avatar and name taps, this entry passes userEntity to the edit
                    // screen.
                    Intent it = new Intent(getActivity(), ReviseInfoActivity.class);
                    it.putExtra("obj", userEntity);
                    startActivity(it);
                }

                break;
            case R.id.ll_setting://设置

                startActivity(new Intent(getActivity(), SettingActivity.class));


                break;
            case R.id.ll_changepassword://密码修改

                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), PasswordChangeActivity.class));
                }


                break;
            case R.id.iv_ad:
                // goType 0 does nothing, 1 opens goContent in the in-app web page titled by
                // remark, 2 hands goContent to any app that can view that URI, and 3 opens a store
                // page for the package named in goContent; any other value does nothing.
                if (goType == 0) {

                } else if (goType == 1) {
                    ProgressWebActivity.start(getActivity(), remark, goContent);

                } else if (goType == 2) {

                    try {
                        Uri uri = Uri.parse(goContent);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                } else if (goType == 3) {
                    // The channel string in ZZApplication.qudao picks which store app must handle
                    // the link; each store has a base name plus numbered variants. An unknown
                    // channel passes "", which lets the system choose any handler.
                    if ("yingyongbao".equals(ZZApplication.qudao) || "yingyongbao2".equals(ZZApplication.qudao)) {
                        launchAppDetail(goContent, "com.tencent.android.qqdownloader");
                    } else if ("huawei".equals(ZZApplication.qudao) || "huawei2".equals(ZZApplication.qudao)) {
                        launchAppDetail(goContent, "com.huawei.appmarket");
                    } else if ("vivo".equals(ZZApplication.qudao) || "vivo2".equals(ZZApplication.qudao)) {
                        launchAppDetail(goContent, "com.bbk.appstore");
                    } else if ("xiaomi".equals(ZZApplication.qudao) || "xiaomi2".equals(ZZApplication.qudao) || "xiaomi22".equals(ZZApplication.qudao)) {
                        launchAppDetail(goContent, "com.xiaomi.market");
                    } else if ("app360".equals(ZZApplication.qudao) || "app3602".equals(ZZApplication.qudao)) {
                        launchAppDetail(goContent, "com.qihoo.appstore");
                    } else {
                        launchAppDetail(goContent, "");
                    }
                }
                break;

            case R.id.ll_ys:
                ProgressWebActivity.start(getActivity(), getString(R.string.private_intro), ZZApplication.YsXieYi);
                break;
            case R.id.ll_yh:
                ProgressWebActivity.start(getActivity(), getString(R.string.auth_intro), ZZApplication.YhXieYi);
                break;
            case R.id.ll_share: {
                // The share text is shareUrl joined directly to a store detail URL ending in this
                // app's package name, with no separator added.
                String shareText = ZZApplication.shareUrl + "https://sj.qq.com/myapp/detail.htm?apkName=" + getActivity().getPackageName();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                // The chooser lets the user pick the target app instead of using a default.
                startActivity(Intent.createChooser(shareIntent, "分享到"));
            }
            break;
        }
    }

    private void showKefuDialog() {

        // Has a close button that does nothing more, and a neutral button that copies a fixed
        // contact string to the clipboard as plain text labelled "Label" and confirms with a
        // toast.
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
        normalDialog.setTitle("提示");
        normalDialog.setMessage("客服上班时间：周一至周五 09:00 - 18:00");
        normalDialog.setPositiveButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        normalDialog.setNeutralButton("复制客服QQ",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //    获取系统剪贴板
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        //    创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                        ClipData clipData = ClipData.newPlainText("Label", "123456789");
                        //    把数据集设置（复制）到剪贴板
                        clipboard.setPrimaryClip(clipData);
                        Toast.makeText(getActivity(), "复制成功！", Toast.LENGTH_SHORT).show();
                    }
                });
        normalDialog.show();
    }

    private void showTipsDialog(String str) {
        // A single-button dialog that shows the given text; the button only closes it.
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
        normalDialog.setTitle("提示");
        normalDialog.setMessage(str);
        normalDialog.setNegativeButton("知道了",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.show();
    }

    /**
     * Returns "" when the package lookup throws (the exception is logged) or when versionName is
     * null or empty; otherwise it returns the installed version name.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }


    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Code 4 fetches user data and code 53 fetches pay specs, with HttpException passed on to
        // the caller. Code 52 fetches banners, and any other code returns null.
        switch (requestCode) {
            case 53: {
                return action.getPaySpecs();
            }
            case 4: {

                return action.getUserData();
            }

            //获取轮播图
            case 52: {
                try {
                    return action.getBannerList();

                } catch (HttpException ex) {
                    // A banner HttpException is only printed; the method then falls to the final
                    // return null, so onSuccess sees a null result and changes nothing.
                    ex.printStackTrace();
                }
            }
            break;

        }

        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The progress dialog is dismissed before the null check, so it closes even when there is
        // nothing to handle.
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            // Every handled result is expected to be a JSON string; null results are skipped
            // entirely.
            String obj = (String) result;
            switch (requestCode) {

                case 4: {//获取用户信息

                    try {

                        JSONObject jsonObject = new JSONObject(obj);
                        String code = jsonObject.optString("code");
                        String msg = jsonObject.optString("message");

                        // optString yields "" when "code" is absent, so a reply without a code
                        // takes the else branch and logs the user out.
                        if ("200".equals(code)) {

                            // All required fields are read before anything is stored, so a missing
                            // "data", "token" or "userInfo" throws into the catch below and leaves
                            // preferences and views unchanged.
                            JSONObject data = jsonObject.getJSONObject("data");
                            //  token
                            String token = data.getString("token");
                            //  userInfo
                            JSONObject userInfo = data.getJSONObject("userInfo");
                            String userCode = userInfo.optString("userCode");
                            String userPhone = userInfo.optString("userPhone");
                            String userName = userInfo.optString("userName");
                            String userUrl = userInfo.optString("userUrl");
                            String vipState = userInfo.optString("vipState");// 是否vip，"1" 为是
                            String vipTime = userInfo.optString("vipTime");
                            String vipDay = userInfo.optString("vipDay");
                            String gender = userInfo.optString("gender");
                            String birthDay = userInfo.optString("birthDay");

                            // optString turns a JSON null into the text "null", which is treated
                            // here like an empty name.
                            if (userName.equals("null") || userName == null || TextUtils.isEmpty(userName)) {
                                userName = "";
                            }


                            sps.setPreferenceValue("tokenid", token);
                            sps.setPreferenceValue("userCode", userCode);

                            sps.setPreferenceValue("userPhone", userPhone);
                            sps.setPreferenceValue("userName", userName);
                            sps.setPreferenceValue("userUrl", userUrl);
                            sps.setPreferenceValue("vipState", vipState);
                            sps.setPreferenceValue("vipTime", vipTime);
                            sps.setPreferenceValue("vipDay", vipDay);
                            sps.setPreferenceValue("gender", gender);
                            sps.setPreferenceValue("birthDay", birthDay);

                            // Only "1", after trimming, counts as VIP; an empty or missing state
                            // shows the purchase entry.
                            if ("1".equals(vipState.trim())) {
                                updateVipShow(true);
                            } else {
                                updateVipShow(false);
                            }

                            // Without a name, the label is the app name followed directly by
                            // userCode, for example the app name then "1024" for userCode "1024".
                            if (TextUtils.isEmpty(userName)) {
                                textView_my_name.setText(getString(R.string.app_name) + userCode);
                            } else {
                                textView_my_name.setText(userName);
                            }
                            textView_phone.setText(userPhone);
                            textView_phone.setVisibility(View.VISIBLE);

                            try {
                                // A failed or empty avatar URL falls back to the default drawable;
                                // DiskCacheStrategy.ALL caches both the source and the transformed
                                // image.
                                RequestOptions options = new RequestOptions().centerCrop().error(R.drawable.mine_image_defaul_n).diskCacheStrategy(DiskCacheStrategy.ALL);
                                Glide.with(getActivity()).load(userUrl).apply(options).into(circleImageView_my_img);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            rl_logout.setVisibility(View.VISIBLE);

                        } else {

                            // A non-200 reply clears the stored session before redrawing. Because
                            // tokenid is then empty, doCheckLoginOrNot shows the logged-out state
                            // instead of requesting user data again, so a rejected token does not
                            // loop.
                            sps.setPreferenceValue("tokenid", "");
                            sps.setPreferenceValue("userCode", "");

                            sps.setPreferenceValue("userPhone", "");
                            sps.setPreferenceValue("userName", "");
                            sps.setPreferenceValue("userUrl", "");
                            sps.setPreferenceValue("vipState", "");
                            sps.setPreferenceValue("vipTime", "");
                            sps.setPreferenceValue("vipDay", "");
                            sps.setPreferenceValue("gender", "");
                            sps.setPreferenceValue("birthDay", "");
                            doCheckLoginOrNot();
                            // Shows the server's message, which may be empty if the reply had
                            // none.
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

                //获取轮播图
                case 52: {
                    try {
                        JSONObject json = new JSONObject(obj);
                        if ("200".equals(json.optString("code"))) {

                            // Only the first array entry is used; an empty array hides the banner
                            // but keeps the previous goType and goContent.
                            JSONArray data = json.getJSONArray("data");
                            if (data.length() == 0) {
                                iv_ad.setVisibility(View.GONE);
                            } else {
                                iv_ad.setVisibility(View.VISIBLE);
                                JSONObject jsonObject = data.getJSONObject(0);
                                String picUrl = jsonObject.getString("imgUrl");
                                // Fields are assigned in order, so if "goType" is missing, remark
                                // and goContent are already updated when the exception stops the
                                // parse, and the old goType stays.
                                remark = jsonObject.getString("remarks");
                                goContent = jsonObject.getString("goContent");
                                goType = jsonObject.getInt("goType");
                                // A blank image URL hides the banner even though its tap target
                                // was just stored.
                                if (TextUtils.isEmpty(picUrl.trim())) {
                                    iv_ad.setVisibility(View.GONE);
                                } else {
                                    Glide.with(getActivity()).load(picUrl).into(iv_ad);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            }

        }
    }

    @Override
    public void onFailure(int requestCode, int error, Object result) {
        // Failures only close the progress dialog; the views keep whatever state they last showed.
        DialogMaker.dismissProgressDialog();
    }


    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            // An empty package name opens nothing.
            if (TextUtils.isEmpty(appPkg))
                return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);
            // The new-task flag starts the store in its own task. Any failure to start it, for
            // example when the chosen store is not installed, is printed and ignored.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
