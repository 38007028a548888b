package com.ls2021.androidinforecover.adapter.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Creates and binds the rows of one item class for MultiTypeAdapter.
 */
public abstract class ItemViewBinder<T, VH extends RecyclerView.ViewHolder> {

    /**
     * Called when the adapter needs a new row holder for items of class T.
     */
    protected abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

    /**
     * Holders are reused, so set every view here each time.
     */
    protected abstract void onBindViewHolder(VH holder, T item);
}
