/*
 * Builds the alarm-type rows in code and keeps each row's switch in step with its entity. getView
 * creates a horizontal name-and-checkbox row once and caches its views in a ViewHolder tag. On
 * every bind it sets the text, the checked state and a fresh click listener tied to that position.
 * After setData the list held is the caller's own, and a null list empties the view.
 */
package com.fennovel.app.modules.setting;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmReceiveEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per alarm type with a switch, checked when the type's alarmConfig is "1". Tapping the
 * switch hands the row to AlarmReceiveSettingActivity.onAlarmClick after the switch has toggled.
 */
public class AlarmReceiveSettingAdapter extends BaseAdapter {

    private final Context mContext;
    private List<AlarmReceiveEntity> mList = new ArrayList<AlarmReceiveEntity>();

    public AlarmReceiveSettingAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<AlarmReceiveEntity> list) {
        // Null is replaced by an empty list, so getCount and getItem need no null check.
        mList = list == null ? new ArrayList<AlarmReceiveEntity>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AlarmReceiveEntity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            // 15dp in pixels, for example 30 px at density 2.0, used on all four sides.
            int pad = (int) (15 * density);
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Keeps the row from taking the tap from the switch.
            row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder = new ViewHolder();
            holder.alarmName = new TextView(mContext);
            holder.alarmName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.alarmName.setTextColor(ContextCompat.getColor(mContext, R.color.common_text_1));
            // Zero width with weight 1 lets the name take the space left beside the checkbox.
            row.addView(holder.alarmName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            CheckBox checkBox = new CheckBox(mContext);
            // Unfocusable, so it does not take focus away from the list row.
            checkBox.setFocusable(false);
            holder.alarmStatu = checkBox;
            row.addView(checkBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AlarmReceiveEntity entity = getItem(position);
        // A null name shows as blank rather than as the text "null".
        holder.alarmName.setText(entity.getAlarmName() == null ? "" : entity.getAlarmName());
        // Any config other than "1", null included, shows unchecked; setChecked does not fire the
        // click listener, so rebinding never reports a tap.
        holder.alarmStatu.setChecked("1".equals(entity.getAlarmConfig()));
        // Set on every bind because a recycled row may now show another entity; the listener
        // captures this entity, position and holder.
        holder.alarmStatu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside AlarmReceiveSettingActivity a tap only toggles the checkbox, and nothing
                // is reported.
                if (mContext instanceof AlarmReceiveSettingActivity) {
                    ((AlarmReceiveSettingActivity) mContext).onAlarmClick(entity, position, holder);
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public TextView alarmName;
        public CompoundButton alarmStatu;
    }
}
