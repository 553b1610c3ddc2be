/*
 * Adapts a list of items to a list widget by reusing row views. getView reuses a row whose tag
 * holds a holder; otherwise it asks the subclass for a new row and holder. It then binds the item
 * at that position. The adapter owns its item list: setData copies the items into a fresh list and
 * addData appends to it, and both notify the widget.
 */
package com.fennovel.app.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennovel.app.common.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a List of T whose rows keep a view holder VH as their tag. Subclasses
 * create the row view, build its holder and bind an item to it.
 */
public abstract class BaseViewHolderAdapter<T, VH> extends BaseAdapter {

    protected Context mCtx;
    protected ImageHelper mImageHelper;
    protected LayoutInflater mInflater;
    /**
     * Never null: setData and addData skip a null argument.
     */
    private ArrayList<T> mList = new ArrayList<T>();

    public BaseViewHolderAdapter(Context ctx, ImageHelper imageHelper) {
        mCtx = ctx;
        mImageHelper = imageHelper;
        mInflater = LayoutInflater.from(ctx);
    }

    public abstract View createItemView(LayoutInflater inflater, int itemViewType);

    public abstract VH createAndBindViewHolder(View itemView, int itemViewType);

    public abstract void bindDataToView(VH holder, T item, int position);

    /** Replaces the items. */
    public void setData(List<T> list) {
        // A fresh list, so the caller's list is copied and later changes to it do not show here.
        mList = new ArrayList<T>();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Appends the items. */
    public void addData(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** The items, as an ArrayList (Serializable). */
    public List<T> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the data changes.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        VH holder;
        // A reused row with no tag is rebuilt rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = createItemView(mInflater, type);
            holder = createAndBindViewHolder(convertView, type);
            convertView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        bindDataToView(holder, getItem(position), position);
        return convertView;
    }
}
