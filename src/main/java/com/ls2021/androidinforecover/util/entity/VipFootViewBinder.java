/*
 * Turns each VipFootEntity into a footer row inflated from layout_vip_pay_footer. Binding hides
 * the tv_agreement text view every time, so a footer never shows it once bound. The entity carries
 * no data.
 */
package com.ls2021.androidinforecover.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.adapter.multitype.ItemViewBinder;

public class VipFootViewBinder extends ItemViewBinder<VipFootEntity, VipFootViewBinder.ViewHolder> {
    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup group) {
        View root = inflater.inflate(R.layout.layout_vip_pay_footer, group, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, VipFootEntity item) {
        // GONE, unlike INVISIBLE, also frees the view's space in the layout.
        holder.tv_agreement.setVisibility(View.GONE);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_agreement;

        ViewHolder(View itemView) {
            super(itemView);
            tv_agreement = itemView.findViewById(R.id.tv_agreement);
        }
    }
}
