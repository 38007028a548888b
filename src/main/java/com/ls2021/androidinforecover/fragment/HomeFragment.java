/*
 * Home screen fragment that shows how full the primary external storage is and offers buttons that
 * open the file scanner or a restore screen. initView binds the views, fills the storage texts and
 * the circle view through memoryContent, and registers this fragment as the click listener for
 * every button. onClick turns the clicked button into an Intent for FileScanActivity carrying a
 * type code, or, for the chat and friends buttons, follows a tree built from
 * ZZApplication.isShowAd, the stored VIP flag and ZZApplication.switchRemarkMode. setStatusBar
 * runs on view creation, on resume and when the fragment is shown again; it sets the status bar
 * colour and shows or hides the contact row and image by mode. The preference wrapper sps and the
 * views are set in initView and read by the later callbacks, so those callbacks depend on initView
 * having run first.
 */
package com.ls2021.androidinforecover.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.activity.FileScanActivity;
import com.ls2021.androidinforecover.activity.LoginMainActivity;
import com.ls2021.androidinforecover.activity.VipPayActivity;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;
import com.ls2021.androidinforecover.util.StatusBarCompat;
import com.ls2021.androidinforecover.widgets.MemoryCircleView;
import com.ls2021.androidinforecover.widgets.viewpagercard.Activity_Restore;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Serves as its own click listener, so every button registered in initView is routed to the single
 * onClick switch below.
 */
public class HomeFragment extends BaseAsyncLazyFragment implements View.OnClickListener {
    private MemoryCircleView memoryCircleView;
    private TextView tv_desc_total;
    private TextView tv_desc_used;
    private TextView tv_left;
    private SharedPreferencesSettings sps;
    private TextView tv_model;
    private TextView tv_brand;
    private Button bt_video;
    private Button bt_voice;
    private Button bt_all_pic;
    private Button bt_word;
    private Button bt_pdf;
    private Button bt_ppt;
    private Button bt_excel;
    private Button bt_rar;
    private Button bt_dicm;
    private Button bt_txt;
    private Button bt_chat;
    private Button bt_friends;
    private ImageView iv_hp;
    private LinearLayout ll_wechat_contact;
    /**
     * Starts as an empty string; initView replaces it with the argument and then with any stored
     * preference.
     */
    private String categoryStr = "";
    /**
     * The category travels in the fragment's arguments Bundle rather than a field, so the
     * framework keeps it when it recreates the fragment.
     */
    public static HomeFragment newInstance(String category) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_d;
    }
    @Override
    protected void initData() {

    }
    @Override
    protected void initView() {
        Bundle args = getArguments();
        if (args != null) {
            categoryStr = args.getString("category");
        }
        // sps is created here and later read by onClick and isVip; the click listeners are
        // registered further down in this method, so sps always exists before any click can
        // arrive.
        sps = new SharedPreferencesSettings(getActivity());

        // A stored "category" preference wins over the argument; the argument is only the default
        // when nothing is stored.
        categoryStr = sps.getPreferenceValue("category", categoryStr);
        memoryCircleView = findView(R.id.memory_view);
        tv_desc_used = findView(R.id.tv_desc_used);
        tv_desc_total = findView(R.id.tv_desc_total);
        tv_left = findView(R.id.tv_left);
        // Must come after the four storage views above are bound, because memoryContent writes
        // into them and into memoryCircleView.
        memoryContent();
        bt_video = findView(R.id.bt_video);
        bt_voice = findView(R.id.bt_voice);
        bt_all_pic = findView(R.id.bt_all_pic);
        bt_word = findView(R.id.bt_word);
        bt_pdf = findView(R.id.bt_pdf);
        bt_ppt = findView(R.id.bt_ppt);
        bt_excel = findView(R.id.bt_excel);
        bt_rar = findView(R.id.bt_rar);
        bt_txt = findView(R.id.bt_txt);
        iv_hp = findView(R.id.iv_hp);
        ll_wechat_contact = findView(R.id.ll_wechat_contact);
        bt_dicm = findView(R.id.bt_dicm);
        bt_video.setOnClickListener(this);
        bt_voice.setOnClickListener(this);
        bt_all_pic.setOnClickListener(this);
        bt_word.setOnClickListener(this);
        bt_pdf.setOnClickListener(this);
        bt_ppt.setOnClickListener(this);
        bt_excel.setOnClickListener(this);
        bt_rar.setOnClickListener(this);
        bt_txt.setOnClickListener(this);
        bt_dicm.setOnClickListener(this);
        bt_chat = findView(R.id.bt_chat);
        bt_chat.setOnClickListener(this);
        bt_friends = findView(R.id.bt_friends);
        bt_friends.setOnClickListener(this);
        tv_model = findView(R.id.tv_model);
        tv_brand = findView(R.id.tv_brand);
        // The model line is filled but then hidden, so only the brand line is visible.
        tv_model.setText("手机型号:" + Build.MODEL);
        tv_model.setVisibility(View.GONE);
        tv_brand.setText("手机品牌:" + Build.BRAND);

    }

    //内存大小数值
    public void memoryContent() {
        // Each of the two calls builds its own StatFs on the same path, so they measure the
        // storage separately.
        getTotalSpace();
        getUsedSpace();
    }
    /**
     * 获取手机内存总空间
     */
    public void getTotalSpace() {
        float totalSpace;
        // Reads the primary shared external storage, not internal app storage.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // getTotalBytes exists only from API 18 (JELLY_BEAN_MR2), so older devices show a total of
        // 0.00GB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //外存总容量
            totalSpace = stat.getTotalBytes();
            // The 1024f literal makes this float division; for example 64,000,000,000 bytes /
            // 1,073,741,824 gives about 59.6046, shown as "59.60".
            totalSpace = totalSpace / (1024 * 1024 * 1024f);
        } else {
            totalSpace = 0;
        }
        // The "0.00" pattern always prints two decimals, so a value of 0 becomes "0.00".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String totalStr = decimalFormat.format(totalSpace);
        tv_desc_total.setText("总空间:" + totalStr + "GB");
    }

    /**
     * 获取手机内存已使用空间
     */
    public void getUsedSpace() {
        float totalSpace = 0;     //外存总容量
        float freeSpace = 0;     //外存空闲区域，包括系统保留区域

        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //外存空闲区域，包括系统保留区域；外存总容量
            freeSpace = stat.getFreeBytes();
            totalSpace = stat.getTotalBytes();
            freeSpace = freeSpace / (1024 * 1024 * 1024f);
            totalSpace = totalSpace / (1024 * 1024 * 1024f);
        }
        // On API levels below 18 both sizes stay 0, so used and free both show 0.00 and the
        // percentage below is 0.
        float usedSize = totalSpace - freeSpace;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String usedStr = decimalFormat.format(usedSize);
        tv_desc_used.setText("已使用:" + usedStr + "GB");
        String leftStr = decimalFormat.format(freeSpace);
        tv_left.setText("还剩余:" + leftStr + "GB");
        // The guard avoids 0/0, which would give NaN, format as "NaN" and make parseInt throw;
        // with the numbers above, 39.60 / 59.60 * 100 ≈ 66.44, and "%.0f" rounds that to "66".
        String percentUsedString = String.format("%.0f", totalSpace > 0 ? ((usedSize / totalSpace) * 100) : 0f);
        int percentUsed = Integer.parseInt(percentUsedString);
        // Receives the rounded whole-number percentage as its second argument, in the range 0 to
        // 100 for normal sizes.
        memoryCircleView.startAnimation(0, percentUsed, 2000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs the status-bar and mode-visibility logic as soon as the view exists; it relies on
        // ll_wechat_contact and iv_hp having already been bound.
        setStatusBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again through a show/hide transaction does not get onResume, so this is
        // the hook that refreshes the colour and mode visibility in that case.
        if (!hidden) {
            setStatusBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBar();
    }

    private void setStatusBar() {
        // getActivity() is dereferenced directly, so the fragment must be attached when this runs.
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.de_title_bg));
        // Mode "0" hides both views, "1" shows only the contact row, and "2" and "3" show both; a
        // null or other value matches no branch and leaves visibility unchanged.
        if ("0".equals(ZZApplication.switchRemarkMode)) {
            ll_wechat_contact.setVisibility(View.GONE);
            iv_hp.setVisibility(View.GONE);
        } else if ("1".equals(ZZApplication.switchRemarkMode)) {
            ll_wechat_contact.setVisibility(View.VISIBLE);
            iv_hp.setVisibility(View.GONE);
        } else if ("2".equals(ZZApplication.switchRemarkMode)) {
            ll_wechat_contact.setVisibility(View.VISIBLE);
            iv_hp.setVisibility(View.VISIBLE);
        } else if ("3".equals(ZZApplication.switchRemarkMode)) {
            ll_wechat_contact.setVisibility(View.VISIBLE);
            iv_hp.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // One Intent is built up front; the file-type cases only add extras to it, and the chat
        // and friends cases never start it.
        Intent intent = new Intent(getActivity(), FileScanActivity.class);
        switch (v.getId()) {
            case R.id.bt_video:
                // Type codes sent to FileScanActivity: video 1, voice 2, word 3, pdf 4, ppt 5,
                // excel 6, rar 7, all pictures 8, txt 9, dicm 10; "name" is the display label,
                // shared as "文档" by the document types.
                intent.putExtra("type", "1");
                intent.putExtra("name", "视频");
                startActivity(intent);
                break;
            case R.id.bt_voice:
                intent.putExtra("type", "2");
                intent.putExtra("name", "语音");
                startActivity(intent);
                break;
            case R.id.bt_all_pic:
                intent.putExtra("type", "8");
                intent.putExtra("name", "图片");
                startActivity(intent);
                break;
            case R.id.bt_word:
                intent.putExtra("type", "3");
                intent.putExtra("name", "文档");
                startActivity(intent);
                break;
            case R.id.bt_pdf:
                intent.putExtra("type", "4");
                intent.putExtra("name", "文档");
                startActivity(intent);
                break;
            case R.id.bt_ppt:
                intent.putExtra("type", "5");
                intent.putExtra("name", "文档");
                startActivity(intent);
                break;
            case R.id.bt_excel:
                intent.putExtra("type", "6");
                intent.putExtra("name", "文档");
                startActivity(intent);
                break;
            case R.id.bt_rar:
                intent.putExtra("type", "7");
                intent.putExtra("name", "文档");
                startActivity(intent);
                break;
            case R.id.bt_txt:
                intent.putExtra("type", "9");
                intent.putExtra("name", "文档");
                startActivity(intent);
                break;
            case R.id.bt_dicm:
                intent.putExtra("type", "10");
                intent.putExtra("name", "图片");
                startActivity(intent);
                break;
            // With isShowAd true, a VIP follows the mode rules and a non-VIP is sent to payment or
            // login; with isShowAd false, the mode rules apply to everyone. Modes "1" and "3" show
            // a notice dialog, "2" opens Activity_Restore, and any other mode does nothing.
            case R.id.bt_chat:
                if (ZZApplication.isShowAd) {
                    boolean isVip = isVip();
                    if (isVip) {
                        if ("1".equals(ZZApplication.switchRemarkMode)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("提示");
                            builder.setMessage("暂时不支持该机型，如有需要请联系我们！");
                            // The listener does nothing; tapping the button only closes the
                            // dialog, which is the default for AlertDialog buttons.
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        } else if ("2".equals(ZZApplication.switchRemarkMode)) {
                            Intent intent1 = new Intent(getActivity(), Activity_Restore.class);
                            // The "funtype" extra tells Activity_Restore which restore flow to
                            // run; this button sends "wechat".
                            intent1.putExtra("funtype", "wechat");
                            startActivity(intent1);
                        } else if ("3".equals(ZZApplication.switchRemarkMode)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("提示");
                            builder.setMessage("暂时不支持该机型，如有需要请联系我们！");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }
                    } else {
                        String tokenID = sps.getPreferenceValue("tokenid", "");
                        String userPhone = sps.getPreferenceValue("userPhone", "");
                        // Both a token and a phone number must be stored to count as logged in; if
                        // either is empty the user goes to the login screen instead of payment.
                        if (!TextUtils.isEmpty(tokenID) && !TextUtils.isEmpty(userPhone)) {
                            Intent intent1 = new Intent(getActivity(), VipPayActivity.class);
                            startActivity(intent1);
                        } else {
                            Intent intent1 = new Intent(getActivity(), LoginMainActivity.class);
                            startActivity(intent1);
                        }
                    }
                } else {
                    // Same mode handling as the VIP branch above, applied when isShowAd is false,
                    // with no VIP or login check.
                    if ("1".equals(ZZApplication.switchRemarkMode)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("提示");
                        builder.setMessage("暂时不支持该机型，如有需要请联系我们！");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else if ("2".equals(ZZApplication.switchRemarkMode)) {
                        Intent intent1 = new Intent(getActivity(), Activity_Restore.class);
                        intent1.putExtra("funtype", "wechat");
                        startActivity(intent1);
                    } else if ("3".equals(ZZApplication.switchRemarkMode)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("提示");
                        builder.setMessage("暂时不支持该机型，如有需要请联系我们！");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                }
                break;
            // Same decision tree as bt_chat; the only difference is that mode "2" sends funtype
            // "contact".
            case R.id.bt_friends:
                if (ZZApplication.isShowAd) {
                    boolean isVip = isVip();
                    if (isVip) {
                        if ("1".equals(ZZApplication.switchRemarkMode)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("提示");
                            builder.setMessage("暂时不支持该机型，如有需要请联系我们！");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        } else if ("2".equals(ZZApplication.switchRemarkMode)) {
                            Intent intent1 = new Intent(getActivity(), Activity_Restore.class);
                            intent1.putExtra("funtype", "contact");
                            startActivity(intent1);
                        } else if ("3".equals(ZZApplication.switchRemarkMode)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("提示");
                            builder.setMessage("暂时不支持该机型，如有需要请联系我们！");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }
                    } else {
                        // As for bt_chat, a non-VIP needs both a stored token and phone to reach
                        // VipPayActivity; otherwise LoginMainActivity opens.
                        String tokenID = sps.getPreferenceValue("tokenid", "");
                        String userPhone = sps.getPreferenceValue("userPhone", "");
                        if (!TextUtils.isEmpty(tokenID) && !TextUtils.isEmpty(userPhone)) {
                            Intent intent1 = new Intent(getActivity(), VipPayActivity.class);
                            startActivity(intent1);
                        } else {
                            Intent intent1 = new Intent(getActivity(), LoginMainActivity.class);
                            startActivity(intent1);
                        }
                    }
                } else {
                    if ("1".equals(ZZApplication.switchRemarkMode)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("提示");
                        builder.setMessage("暂时不支持该机型，如有需要请联系我们！");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else if ("2".equals(ZZApplication.switchRemarkMode)) {
                        Intent intent1 = new Intent(getActivity(), Activity_Restore.class);
                        intent1.putExtra("funtype", "contact");
                        startActivity(intent1);
                    } else if ("3".equals(ZZApplication.switchRemarkMode)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("提示");
                        builder.setMessage("暂时不支持该机型，如有需要请联系我们！");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                }

                break;
        }
    }

    /**
     * 获取是否购买VIP
     */
    public boolean isVip() {
        // A missing or empty "vipState" is treated as "0"; only the exact value "0" means not VIP,
        // so any other stored string, for example "1", returns true.
        String vipState = sps.getPreferenceValue("vipState", "");
        vipState = TextUtils.isEmpty(vipState) ? "0" : vipState;
        return !("0".equals(vipState));
    }
}
