/*
 * Account screen that shows whether the user is logged in, their profile and VIP state, an
 * optional banner, and links to settings, agreements, support and logout. Login state is read from
 * shared preferences: the user counts as logged in only when both "tokenid" and "userPhone" are
 * non-empty. doCheckLoginOrNot rebuilds the view from that state and issues requests. The same
 * request codes are matched in doInBackground and onSuccess, and onSuccess writes the fetched
 * profile back into preferences. The banner's target is stored in three fields that onClick later
 * reads. Every view used by doCheckLoginOrNot and onSuccess is assigned in initView, so initView
 * must have run before any of them.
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

/**
 * Implements View.OnClickListener so that one onClick, switching on the view id, serves every view
 * registered in initView.
 */
public class HuaWeiMeDouDianFragment extends BaseAsyncLazyFragment implements View.OnClickListener  {
    private RoundImageView iv_ad;
    //tv
    private TextView tv_vip_hint;
    private TextView tv_version;
    private FrameLayout fl_vip;
    private View ll_share;
    //viewlistener
    private View ll_reminder;
    private View ll_setting;
    private View ll_customer_service;
    private View ll_doc;
    private View ll_complaints;
    private View rl_logout;
    private TextView textView_my_name;
    private TextView textView_phone;
    private View cs_vip;
    private View cs_opened_vip;
    private LinearLayout ll_yh;
    private LinearLayout ll_ys;
    /**
     * Passed as the "obj" extra when ll_edit opens the profile editor; the shown code never
     * reassigns it, so the editor receives this freshly constructed instance.
     */
    private UserEntity userEntity = new UserEntity();
    /**
     * Holds the login and profile keys that decide every logged-in check here; it is created at
     * the start of initView because the later calls read it.
     */
    private SharedPreferencesSettings sps;
    private BroadcastReceiver mBroadcastReceiver;
    //头像
    private CircleImageView circleImageView_my_img;
    /**
     * Target of the banner click, copied from the first banner item in onSuccess; with goType
     * still at its default 0, tapping the banner does nothing.
     */
    private String goContent = "";
    private int goType = 0;
    private String remark = "";

    @Override
    protected void initView() {
        // Must be created before doCheckLoginOrNot or onClick run, since both read preferences
        // through it.
        sps = new SharedPreferencesSettings(getActivity());
        fl_vip=findView(R.id.fl_vip);
        // ZZApplication.isShowAd gates fl_vip and ll_share here, and ll_complaints and the banner
        // request in doCheckLoginOrNot.
        if (ZZApplication.isShowAd){
            fl_vip.setVisibility(View.VISIBLE);
        }else{
            fl_vip.setVisibility(View.GONE);
        }

        iv_ad=findView(R.id.iv_ad);
        iv_ad.setOnClickListener(this);
        ll_ys=findView(R.id.ll_ys);
        ll_yh=findView(R.id.ll_yh);
        ll_ys.setOnClickListener(this);
        ll_yh.setOnClickListener(this);

        tv_vip_hint=findView(R.id.tv_vip_hint);
        tv_vip_hint.setOnClickListener(this);
        ll_share=findView(R.id.ll_share);
        ll_share.setOnClickListener(this);
        if (ZZApplication.isShowAd){
            ll_share.setVisibility(View.VISIBLE);
        }else{
            ll_share.setVisibility(View.GONE);
        }
        cs_vip=findView(R.id.cs_vip);
        cs_vip.setOnClickListener(this);
        cs_opened_vip=findView(R.id.cs_opened_vip);

        ll_reminder=findView(R.id.ll_reminder);
        ll_reminder.setOnClickListener(this);
        ll_setting=findView(R.id.ll_setting);
        ll_setting.setOnClickListener(this);
        findView(R.id.ll_edit).setOnClickListener(this);
        findView(R.id.ll_changepassword).setOnClickListener(this);
        ll_customer_service=findView(R.id.ll_customer_service);
        ll_customer_service.setOnClickListener(this);
        ll_doc=findView(R.id.ll_doc);
        ll_doc.setOnClickListener(this);
        ll_complaints=findView(R.id.ll_complaints);
        ll_complaints.setOnClickListener(this);
        rl_logout=findView(R.id.rl_logout);
        rl_logout.setOnClickListener(this);
        textView_my_name=findView(R.id.textView_my_name);
        tv_version=findView(R.id.tv_version);
        // When getAppVersionName cannot resolve a name it returns "", so the label then shows only
        // "v".
        tv_version.setText("v"+ HuaWeiMeDouDianFragment.getAppVersionName(getActivity()));
        circleImageView_my_img=findView(R.id.circleImageView_my_img);
        circleImageView_my_img.setOnClickListener(this);
        textView_my_name.setOnClickListener(this);
        textView_phone=findView(R.id.textView_phone);
    }

    /**
     * Keeps exactly one of the two VIP cards visible: the purchase card when isOpen is false, the
     * opened-VIP card when it is true.
     */
    public void updateVipShow(boolean isOpen) {
        if (isOpen) {
            //已开通
            cs_vip.setVisibility(View.GONE);
            cs_opened_vip.setVisibility(View.VISIBLE);
        } else {
            //未开通
            cs_vip.setVisibility(View.VISIBLE);
            cs_opened_vip.setVisibility(View.GONE);
        }
    }

//初始化数据
    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        // Layout inflated for this fragment; every findView id used in initView must exist in it.
        return R.layout.huawei_user_fragment_duodian_mine;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs at view creation as well as on unhide and resume, so the first display may run
        // doCheckLoginOrNot twice and send its requests twice.
        setStatusBar();
        doCheckLoginOrNot();
    }

    /**
     * Fragment显示或隐藏的回调函数
     * @param hidden  True if the fragment is now hidden, false if it is not
     *            visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the transition to visible refreshes the status bar and login state; becoming hidden
        // changes nothing.
        if (!hidden) {//不隐藏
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
        // The status bar belongs to the activity rather than this fragment, so its colour and
        // light mode are set again each time this screen is shown.
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.de_title_bg));
        StatusBarCompat.cancelLightStatusBar(getActivity());
    }

    /**
     * 判断是否已有保存登陆数据
     */
    private void doCheckLoginOrNot() {
        // Read fresh on every check, so a logout or login done in another activity shows up on
        // resume or unhide.
        String tokenid = sps.getPreferenceValue("tokenid","");
        String phone = sps.getPreferenceValue("userPhone","");
        // The token is logged only as "***" or empty, which records whether it is present without
        // its value.
        Log.e("xxx", "tokenid = "+(TextUtils.isEmpty(tokenid) ? "" : "***"));
        Log.e("xxx", "phone = "+phone);
        // Both values are required; a stored token with an empty phone still resets the screen to
        // the logged-out state.
        if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
            //未有保存登陆或登陆已过期
            textView_my_name.setText(R.string.un_login);
            textView_phone.setVisibility(View.GONE);
            textView_phone.setText("");
            circleImageView_my_img.setImageResource(R.drawable.mine_image_defaul_n);
            rl_logout.setVisibility(View.GONE);
            updateVipShow(false);
        } else {
            //已登陆，获取用户信息
            textView_phone.setVisibility(View.VISIBLE);
            // The phone view is shown now but filled only when the user-data request succeeds;
            // onFailure changes no views, so the screen keeps whatever text it had.
            request(ReqType_getUserData);
        }
        // The banner is requested on every check while isShowAd is set, whether or not the user is
        // logged in.
        if (ZZApplication.isShowAd){
            ll_complaints.setVisibility(View.VISIBLE);
            request(ReqType_getBannerList);
        }else{
            ll_complaints.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Login state is read at click time, so buttons follow a logout made earlier on this same
        // screen.
        String tokenid = sps.getPreferenceValue("tokenid","");
        String phone = sps.getPreferenceValue("userPhone","");
        switch (v.getId()) {
            case R.id.iv_ad:
                // goType selects the banner action: 0 does nothing, 1 opens goContent in the
                // in-app web page with remark as its title, 2 sends goContent to any app that can
                // view it, 3 opens a store listing for package goContent; other values do nothing.
                if (goType==0){

                }else if(goType==1){
                    ProgressWebActivity.start(getActivity(), remark, goContent);//h5
                }else if(goType==2){
                    // Failures such as no app being able to handle the parsed URI are caught and
                    // ignored, so the tap simply does nothing.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(goContent));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }else if(goType==3){
                    // ZZApplication.qudao picks which store package the listing intent is pinned
                    // to; a value matching none of the listed strings passes "", so
                    // launchAppDetail leaves the intent open to any store.
                    if ("yingyongbao".equals(ZZApplication.qudao)|| "yingyongbao2".equals(ZZApplication.qudao)){
                        launchAppDetail(goContent, "com.tencent.android.qqdownloader");

                    }else  if("huawei".equals(ZZApplication.qudao)|| "huawei2".equals(ZZApplication.qudao)){
                        launchAppDetail(goContent, "com.huawei.appmarket");

                    }else  if("vivo".equals(ZZApplication.qudao)|| "vivo2".equals(ZZApplication.qudao)){
                        launchAppDetail(goContent, "com.bbk.appstore");

                    }else  if("xiaomi".equals(ZZApplication.qudao)|| "xiaomi2".equals(ZZApplication.qudao)|| "xiaomi22".equals(ZZApplication.qudao)){
                        launchAppDetail(goContent, "com.xiaomi.market");

                    }else  if("app360".equals(ZZApplication.qudao)|| "app3602".equals(ZZApplication.qudao)){
                        launchAppDetail(goContent, "com.qihoo.appstore");

                    }else{
                        launchAppDetail(goContent,"");

                    }
                }
                break;
                //会员
            case R.id.cs_vip:
            case R.id.tv_vip_hint:
                //如果已登陆
               if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(phone)) {
                    Intent intent = new Intent(getActivity(), VipPayActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent);
                }
                break;
                //分享
            case R.id.ll_share:
                // The share text is ZZApplication.shareUrl followed directly by a fixed
                // detail-page address ending in this app's package name, with no separator between
                // the two parts.
                String str=ZZApplication.shareUrl+"https://sj.qq.com/myapp/detail.htm?apkName="+getActivity().getPackageName();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,str );
                startActivity(Intent.createChooser(shareIntent, "分享到" ));
                break;
                //隐私协议
            case R.id.ll_ys:
                    // ProgressWebActivity.start takes a title and a URL; the agreement URLs come
                    // from ZZApplication.
                    ProgressWebActivity.start(getActivity(), getString(R.string.private_intro), ZZApplication.YsXieYi);
                break;
                //用户协议
            case R.id.ll_yh:
                ProgressWebActivity.start(getActivity(), getString(R.string.auth_intro), ZZApplication.YhXieYi);
                break;
                //设置
            case R.id.ll_setting:
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
                //联系客服
            case R.id.ll_customer_service:
                    showKefuDialog();
                break;
                //投诉
            case R.id.ll_complaints:
                // The positive button only closes the dialog; the neutral button copies a fixed
                // number to the clipboard and confirms with a toast.
                AlertDialog.Builder complaintsbuilder = new AlertDialog.Builder(getActivity());
                complaintsbuilder.setTitle("提示");
                complaintsbuilder.setMessage("投诉或者退款，请联系下方QQ，我们三个工作日之内处理完成，并给您反馈");
                complaintsbuilder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                complaintsbuilder.setNeutralButton("复制QQ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", "1234567890"));
                        Toast.makeText(getActivity(), "复制成功！", Toast.LENGTH_SHORT).show();
                    }
                });
                complaintsbuilder.show();
                break;
                //编辑资料
            case R.id.textView_my_name:
            case R.id.circleImageView_my_img:
                // Name and avatar open the profile editor without an extra, whereas ll_edit passes
                // userEntity as "obj".
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), ReviseInfoActivity.class));
                }else{
                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_edit:
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(phone)) {
                    Intent intent = new Intent(getActivity(), ReviseInfoActivity.class);
                    intent.putExtra("obj",userEntity);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent);
                }
                break;
                //修改密码
            case R.id.ll_changepassword:
                // Changing the password needs a login; without one the login screen opens instead.
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(phone)) {
                    Intent intent = new Intent(getActivity(), PasswordChangeActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                    startActivity(intent);
                }
                break;
                //退出账号
            case R.id.rl_logout:
                // The positive button keeps the user logged in; logging out sits on the negative
                // button.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("确定要退出账号吗？");
                builder.setPositiveButton("我再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setNegativeButton("退出登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the token and phone is what makes the next doCheckLoginOrNot
                        // show the logged-out state.
                        sps.setPreferenceValue("tokenid","");
                        // The cleared keys match the list that onSuccess stores, so no profile
                        // value from the previous account is left behind.
                        sps.setPreferenceValue("userCode","");
                        sps.setPreferenceValue("userPhone","");
                        sps.setPreferenceValue("userName","");
                        sps.setPreferenceValue("userUrl","");
                        sps.setPreferenceValue("vipState","");
                        sps.setPreferenceValue("vipTime","");
                        sps.setPreferenceValue("vipDay","");
                        sps.setPreferenceValue("gender","");
                        sps.setPreferenceValue("birthDay","");
                        // Refreshing right away hides the logout row and VIP card, since the
                        // emptied token makes the check take the logged-out branch.
                        doCheckLoginOrNot();
                    }
                });
                builder.show();
                break;
        }
    }

    /**
     * 显示客服信息
     */
    private void showKefuDialog() {
        // Shows support hours and offers to copy the same fixed number as the complaints dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("客服上班时间：周一至周五 09:00 - 18:00");
        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNeutralButton("复制客服QQ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", "1234567890"));
                Toast.makeText(getActivity(), "复制成功！", Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }

    //单按钮提示框
    private void showTipsDialog(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage(str);
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * 获取版本名称
     */
    public static String getAppVersionName(Context context) {
        // Returns "" when the package manager lookup fails or the version name is null or empty,
        // so callers never receive null. Being static, it needs only a Context and no fragment
        // instance.
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }



    /**
     * Request codes passed to request and matched in doInBackground and onSuccess; onSuccess has
     * no branch for ReqType_getPaySpecs, so a result for that code is dropped.
     */
    final int ReqType_getUserData = 4;
    final int ReqType_getBannerList = 52;
    final int ReqType_getPaySpecs = 53;

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        if (requestCode == ReqType_getUserData) {
            return action.getUserData();
        } else if(requestCode == ReqType_getBannerList){
            try {
                return action.getBannerList();
            } catch (HttpException e) {
                e.printStackTrace();
            }
        }else if (requestCode == ReqType_getPaySpecs) {
            return action.getPaySpecs();
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object obj) {
        // Any progress dialog is dismissed whatever the request code or result.
        DialogMaker.dismissProgressDialog();
        if (obj != null) {
            // Both handled responses are treated as JSON text; a non-String result would throw
            // here.
            String returnValue = (String) obj;
            if (requestCode == ReqType_getUserData) {
                //获取用户信息
                try {
                    JSONObject jsonObject = new JSONObject(returnValue);
                    String code = jsonObject.optString("code");
                    // Only code "200" counts as success; any other code is treated as an expired
                    // session, clearing stored data and showing the server's "message".
                    if ("200".equals(code)) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        // getString and getJSONObject throw when "token" or "userInfo" is missing;
                        // the outer catch then leaves preferences and views unchanged.
                        String token = dataObj.getString("token");

                        JSONObject userInfoObj = dataObj.getJSONObject("userInfo");
                        String userCode = userInfoObj.optString("userCode");
                        String userPhone = userInfoObj.optString("userPhone");
                        String userName = userInfoObj.optString("userName");
                        String userUrl = userInfoObj.optString("userUrl");
                        String vipState = userInfoObj.optString("vipState");
                        String vipTime = userInfoObj.optString("vipTime");
                        String vipDay = userInfoObj.optString("vipDay");
                        String gender = userInfoObj.optString("gender");
                        String birthDay = userInfoObj.optString("birthDay");
                        // A JSON null read through optString comes back as the text "null", so
                        // that text is normalised to "" along with an empty name.
                        if (userName.equals("null")||userName==null || TextUtils.isEmpty(userName)){
                            userName="";
                        }
                        // The token from the response replaces the stored one, keeping preferences
                        // in step with the server.
                        sps.setPreferenceValue("tokenid",token);
                        sps.setPreferenceValue("userCode",userCode);
                        sps.setPreferenceValue("userPhone",userPhone);
                        sps.setPreferenceValue("userName",userName);
                        sps.setPreferenceValue("userUrl",userUrl);
                        sps.setPreferenceValue("vipState",vipState);
                        sps.setPreferenceValue("vipTime",vipTime);
                        sps.setPreferenceValue("vipDay",vipDay);
                        sps.setPreferenceValue("gender",gender);
                        sps.setPreferenceValue("birthDay",birthDay);

                        // vipState is trimmed and only "1" opens the VIP card; "0", "" or any
                        // other value shows the purchase card.
                        if ("1".equals(vipState.trim())){
                            updateVipShow(true);
                        }else{
                            updateVipShow(false);
                        }
                        // With no name the label becomes the app name followed by userCode, for
                        // example userCode "1001" shows the app name with "1001" appended.
                        if (TextUtils.isEmpty(userName)) {
                            textView_my_name.setText(getString(R.string.app_name) + userCode);
                        } else {
                            textView_my_name.setText(userName);
                        }
                        textView_phone.setText(userPhone);
                        textView_phone.setVisibility(View.VISIBLE);
                        // Image loading errors are caught here, and a failed load shows the
                        // default avatar drawable set in the options.
                        try {
                            RequestOptions options = new RequestOptions();
                            options.centerCrop()
                                    .error(R.drawable.mine_image_defaul_n)//异常时候显示的图片
                                    .diskCacheStrategy(DiskCacheStrategy.ALL);//缓存全尺寸;
                            Glide.with(getActivity())
                                    .load(userUrl)
                                    .apply(options)
                                    .into(circleImageView_my_img);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The logout row appears only after a successful profile fetch, never from
                        // the stored token alone.
                        rl_logout.setVisibility(View.VISIBLE);
                    } else {
                        //未登陆
                        sps.setPreferenceValue("tokenid","");
                        sps.setPreferenceValue("userCode","");
                        sps.setPreferenceValue("userPhone","");
                        sps.setPreferenceValue("userName","");
                        sps.setPreferenceValue("userUrl","");
                        sps.setPreferenceValue("vipState","");
                        sps.setPreferenceValue("vipTime","");
                        sps.setPreferenceValue("vipDay","");
                        sps.setPreferenceValue("gender","");
                        sps.setPreferenceValue("birthDay","");
                        // With the token cleared, this check takes the logged-out branch and sends
                        // no new user request, so the loop ends; the banner request can still be
                        // sent.
                        doCheckLoginOrNot();
                        Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(requestCode == ReqType_getBannerList){

                try {
                    JSONObject jsonObject = new JSONObject(returnValue);

                    String code = jsonObject.optString("code");
                    if ("200".equals(code)) {
                        // Only the first item is used; an empty array hides the banner image.
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        if (jsonArray.length()==0){
                            iv_ad.setVisibility(View.GONE);
                        }else{
                            iv_ad.setVisibility(View.VISIBLE);
                            JSONObject  job=jsonArray.getJSONObject(0);
                            // Fields are assigned in this order, so a missing later key throws
                            // after earlier ones have changed, for example a new remark with the
                            // old goType.
                            String imgUrl=job.getString("imgUrl");
                            remark=job.getString("remarks");
                            goContent=job.getString("goContent");
                            goType=job.getInt("goType");
                            // A blank image URL hides the banner, so its stored target cannot be
                            // tapped.
                            if (TextUtils.isEmpty(imgUrl.trim())){
                                iv_ad.setVisibility(View.GONE);
                            }else{
                                Glide.with(getActivity())
                                        .load(imgUrl)
                                        .into(iv_ad);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


            }

        }
    }

    @Override
    public void onFailure(int requestCode, int errCode, Object errMsg) {
        // Failure only closes the progress dialog; views and preferences stay as they were.
        DialogMaker.dismissProgressDialog();

    }

    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);
            // FLAG_ACTIVITY_NEW_TASK opens the store in its own task instead of on top of this
            // app's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
