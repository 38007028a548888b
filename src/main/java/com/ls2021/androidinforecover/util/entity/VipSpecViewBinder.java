/*
 * Turns each VipSpecsEntity into a selectable payment-option row from item_vip_payment. Binding
 * writes the price, twice the price, either a per-day price or a lifetime note, and the option
 * name. It picks the background from the entity's isSelected flag. Clicks go to the listener set
 * through setItemClickListener. This binder only reads isSelected and never changes it, so any
 * change of selection has to come from the listener's side.
 */
package com.ls2021.androidinforecover.util.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.adapter.multitype.ItemViewBinder;
import com.ls2021.androidinforecover.util.AmountUtil;

public class VipSpecViewBinder extends ItemViewBinder<VipSpecsEntity, VipSpecViewBinder.ViewHolder> {
    /**
     * Read at click time, not at bind time, so it must be set before any row is clicked; a later
     * replacement applies to rows that are already bound.
     */
    private onItemClickListener itemClickListener;

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup group) {
        View root = inflater.inflate(R.layout.item_vip_payment, group, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, VipSpecsEntity item) {
        Context context = holder.itemView.getContext();
        holder.tv_pay_value.setText(AmountUtil.changeF2Y(context, String.valueOf(item.getSpecsMoney())));
        // The second text shows double the spec money, formatted the same way as the price.
        holder.tv_value_desc2.setText(AmountUtil.changeF2Y(context, String.valueOf(item.getSpecsMoney() * 2)));
        // Either lifetime name, after trimming, gets fixed text, so the per-day division is
        // skipped for those options.
        if ("永久会员".equals(item.getSpecsName().trim()) || "终身会员".equals(item.getSpecsName().trim())) {
            holder.tv_value_desc1.setText("终身永久使用");
        } else {
            // The per-day figure is the spec money divided by the spec days, then formatted.
            holder.tv_value_desc1.setText("仅需" + AmountUtil.changeF2Y(context, String.valueOf(item.getSpecsMoney() / item.getSpecsDay())) + "元/天");
        }
        holder.tv_pay_title.setText(item.getSpecsName());
        // Both branches set a background, so a recycled row never keeps the previous item's
        // selected look.
        if (item.isSelected) {
            holder.cs_pay.setBackgroundResource(R.drawable.shape_vip_payment_selected);
        } else {
            holder.cs_pay.setBackgroundResource(R.drawable.shape_vip_payment);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onupdate(item);
            }
        });
    }

    public interface onItemClickListener {
        /**
         * 选中回调
         */
        void onupdate(VipSpecsEntity entity);
    }

    public onItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_pay_value, tv_value_desc1, tv_pay_title, tv_value_desc2;
        private ConstraintLayout cs_pay;

        ViewHolder(View itemView) {
            super(itemView);
            tv_pay_value = itemView.findViewById(R.id.tv_pay_value);
            tv_value_desc1 = itemView.findViewById(R.id.tv_value_desc1);
            tv_pay_title = itemView.findViewById(R.id.tv_pay_title);
            tv_value_desc2 = itemView.findViewById(R.id.tv_value_desc2);
            cs_pay = itemView.findViewById(R.id.cs_pay);
        }
    }
}
