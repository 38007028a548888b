/*
 * Turns each VipHeadEntity into a header row from layout_vip_pay_header. The row is filled from
 * shared preferences, not from the entity, which holds no data. Each bind reads the stored user
 * name, code and phone, and falls back to a generated name when no user name is stored.
 */
package com.ls2021.androidinforecover.util.entity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.adapter.multitype.ItemViewBinder;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;

public class VipHeadViewBinder extends ItemViewBinder<VipHeadEntity, VipHeadViewBinder.ViewHolder> {
    /**
     * Replaced on every bind by a new instance for the row's context.
     */
    SharedPreferencesSettings sps;

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup group) {
        View root = inflater.inflate(R.layout.layout_vip_pay_header, group, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, VipHeadEntity item) {
        Context context = holder.itemView.getContext();
        // 初始化SharedPreferencesSettings
        sps = new SharedPreferencesSettings(context);
        String nickname = sps.getPreferenceValue("userName", "");
        String usercode = sps.getPreferenceValue("userCode", "");
        // A missing or empty name falls back to the app name followed by userCode. For example,
        // code "1024" gives the app name plus "1024", and with no code stored the result is just
        // the app name.
        if (TextUtils.isEmpty(nickname)) {
            nickname = context.getString(R.string.app_name) + usercode;
        }
        holder.tv_nick.setText(nickname);
        holder.tv_vip_hint.setText(sps.getPreferenceValue("userPhone", ""));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_avatar;
        private TextView tv_nick;
        private TextView tv_vip_hint;

        ViewHolder(View itemView) {
            super(itemView);
            iv_avatar = itemView.findViewById(R.id.iv_avatar);
            tv_nick = itemView.findViewById(R.id.tv_nick);
            tv_vip_hint = itemView.findViewById(R.id.tv_vip_hint);
        }
    }
}
