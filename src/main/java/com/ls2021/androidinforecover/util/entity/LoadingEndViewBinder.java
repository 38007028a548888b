/*
 * Turns each LoadingEndBean into a RecyclerView row built from the item_loading_end layout. The
 * row is static: creation inflates the layout and binding sets nothing, since the bean carries no
 * data.
 */
package com.ls2021.androidinforecover.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.adapter.multitype.ItemViewBinder;

public class LoadingEndViewBinder extends ItemViewBinder<LoadingEndBean, LoadingEndViewBinder.ViewHolder> {
    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup group) {
        // Passing false for attachToRoot leaves attaching to the RecyclerView, which adds item
        // views itself.
        View root = inflater.inflate(R.layout.item_loading_end, group, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, LoadingEndBean item) {
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
