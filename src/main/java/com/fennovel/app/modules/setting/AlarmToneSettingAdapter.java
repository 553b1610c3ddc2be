/*
 * Lists tone entities as single-choice rows built in code. Each row is a CheckedTextView showing
 * the tone's display name, checked from the entity's own flag. The adapter only displays the
 * flags, so moving the check means changing the entities and redrawing the list.
 */
package com.fennovel.app.modules.setting;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmToneEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The tone choices of the message settings: one row per tone with its display name and a check
 * mark on the checked one.
 */
public class AlarmToneSettingAdapter extends BaseAdapter {

    private final Context mContext;
    private List<AlarmToneEntity> mList = new ArrayList<AlarmToneEntity>();

    public AlarmToneSettingAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<AlarmToneEntity> list) {
        // A null list is replaced by an empty one, so getCount and getItem need no null check.
        mList = list == null ? new ArrayList<AlarmToneEntity>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AlarmToneEntity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row;
        if (convertView instanceof CheckedTextView) {
            row = (CheckedTextView) convertView;
        } else {
            float density = mContext.getResources().getDisplayMetrics().density;
            int pad = (int) (15 * density);
            row = new CheckedTextView(mContext);
            row.setPadding(pad, pad, pad, pad);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_1));
            TypedValue value = new TypedValue();
            // Uses the theme's single-choice indicator; if the theme does not resolve it, the row
            // has no check mark.
            if (mContext.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, value, true)) {
                row.setCheckMarkDrawable(value.resourceId);
            }
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        AlarmToneEntity tone = getItem(position);
        row.setText(tone.getPromptToneShowName());
        // The check comes from the entity on every bind, so a recycled row never keeps the
        // previous tone's state.
        row.setChecked(tone.isChecked());
        return row;
    }
}
