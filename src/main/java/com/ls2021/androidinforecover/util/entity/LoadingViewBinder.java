/*
 * Turns each LoadingBean into a RecyclerView row inflated from item_loading. Binding does nothing
 * because the bean holds no data. The holder only keeps a handle to the progress_footer progress
 * bar, found once when the row is created.
 */
package com.ls2021.androidinforecover.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.adapter.multitype.ItemViewBinder;

public class LoadingViewBinder extends ItemViewBinder<LoadingBean, LoadingViewBinder.ViewHolder> {
    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup group) {
        // Inflated without attaching to the parent because RecyclerView attaches item views
        // itself.
        View root = inflater.inflate(R.layout.item_loading, group, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, LoadingBean item) {
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_footer);
        }
    }
}
