/*
 * Mixes item classes in one RecyclerView list. register puts a class and its binder at the same
 * index of two parallel lists. getItemViewType turns an item into that index, and
 * onCreateViewHolder and onBindViewHolder use the index to pick the binder. Every class must be
 * registered before its items are shown. setItems only swaps the list, so the caller has to notify
 * the adapter afterwards.
 */
package com.ls2021.androidinforecover.adapter.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One RecyclerView adapter for rows of several item classes: each item is shown by the binder
 * registered for its class, and the view type is that class's index in the register order.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemViewBinder<?, ?>> binders = new ArrayList<>();
    /**
     * Starts empty, so getItemCount is 0 before setItems; the given list is kept by reference, not
     * copied.
     */
    private List<?> items = Collections.emptyList();

    public MultiTypeAdapter() {
    }

    public <T> void register(Class<? extends T> clazz, ItemViewBinder<T, ?> binder) {
        classes.add(clazz);
        binders.add(binder);
    }

    public void setItems(List<?> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Matches the exact runtime class, not a superclass; an item of an unregistered class
        // gives -1, and binders.get(-1) then throws; a class registered twice resolves to its
        // first index.
        return classes.indexOf(items.get(position).getClass());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return binders.get(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewBinder<Object, RecyclerView.ViewHolder> binder =
                (ItemViewBinder<Object, RecyclerView.ViewHolder>) binders.get(getItemViewType(position));
        binder.onBindViewHolder(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
