/*
 * Slices one page out of a menu list for a GridView inside a pager. The count and item lookups
 * offset each page-relative position by pageIndex*pageSize, and each cell is a centred TextView
 * whose top compound drawable is the entry's icon. The list is held as given, so every page
 * adapter built on it reads the same entries.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fennovel.app.R;

import java.util.HashMap;
import java.util.List;

/**
 * One page of the device function menu: entries [pageIndex*pageSize, (pageIndex+1)*pageSize) of
 * the data, each an "icon" (drawable id) above a "text". Positions are relative to the page.
 */
public class HomeMenuViewPagerGridAdapter extends BaseAdapter {

    private final List<HashMap<String, Object>> mDatas;
    private final Context mContext;
    private final int mPageIndex;
    private final int mPageSize;

    public HomeMenuViewPagerGridAdapter(List<HashMap<String, Object>> datas, Context context, GridView gridView,
                                        int pageIndex, int pageSize) {
        mDatas = datas;
        mContext = context;
        mPageIndex = pageIndex;
        mPageSize = pageSize;
    }

    @Override
    public int getCount() {
        if (mDatas == null) {
            return 0;
        }
        // Counts the entries left from this page's start, capped at one page and floored at zero:
        // with 10 entries and pageSize 8, page 0 shows 8, page 1 shows 2 and page 2 shows 0.
        int left = mDatas.size() - mPageIndex * mPageSize;
        return Math.max(0, Math.min(left, mPageSize));
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return mDatas.get(position + mPageIndex * mPageSize);
    }

    @Override
    public long getItemId(int position) {
        // The id is the absolute index in the whole list, so ids stay distinct across pages.
        return position + mPageIndex * mPageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView item;
        if (convertView instanceof TextView) {
            // A recycled cell keeps the styling it got when it was built; only its drawable and
            // text are rebound below.
            item = (TextView) convertView;
        } else {
            float density = mContext.getResources().getDisplayMetrics().density;
            item = new TextView(mContext);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            item.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_1));
            item.setCompoundDrawablePadding((int) (4 * density));
            int pad = (int) (8 * density);
            item.setPadding(0, pad, 0, pad);
            item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        HashMap<String, Object> data = getItem(position);
        Object icon = data.get("icon");
        Object text = data.get("text");
        // A missing or non-Integer icon passes 0, which leaves the cell with no top drawable.
        item.setCompoundDrawablesWithIntrinsicBounds(0, icon instanceof Integer ? (Integer) icon : 0, 0, 0);
        item.setText(text == null ? "" : text.toString());
        return item;
    }
}
