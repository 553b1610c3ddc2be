/*
 * ViewPager adapter that shows a date list five per page. It recycles three RadioGroups, chosen by
 * position % 3, and relabels them for each page. Selecting a day moves the LineView marker,
 * unchecks the recently button, mirrors the checked id onto the other groups and passes the date
 * to the listener. setLineView, setRecentlyCheckBox and setLocationList must be called before the
 * first selection, because the handler uses those fields unchecked.
 */
package com.fennovel.app.entitys;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fennovel.app.views.LineView;

import java.util.ArrayList;
import java.util.List;

public class ScrollerCalendarAdapter extends PagerAdapter {

    private final Context context;
    private List<RadioGroup> viewList = new ArrayList<>();
    private List<String> dateList;
    private OnTimeSelectedListener timeSelectedListener;
    private RadioButton calendarRecently;
    private LineView lineView;
    private List<Integer> locationList;//RadioButton位置
    boolean isremove = false;
    public boolean isCalendarSelected = false;
    public int distance = 0;

    public ScrollerCalendarAdapter(Context context, List<String> dateList, List<RadioGroup> viewList) {
        this.context = context;
        this.dateList = dateList;
        this.viewList = viewList;
    }

    public List<RadioGroup> getViewList() {
        return viewList;
    }

    public void setRecentlyCheckBox(RadioButton calendarRecently) {
        this.calendarRecently = calendarRecently;
    }

    public void setLineView(LineView lineView) {
        this.lineView = lineView;
    }


    public void setOnTimeSelectedListener(OnTimeSelectedListener timeSelectedListener) {
        this.timeSelectedListener = timeSelectedListener;
    }

    @Override
    public int getCount() {
        return getViewPagerSize(dateList.size());
    }

    /*
    日期分页后的页数。
     */
    public int getPagerSize() {
        return getViewPagerSize(dateList.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // viewList needs at least three groups; pages 0, 3 and 6 share the same group.
        final RadioGroup inflate = viewList.get(position % 3);
        // A recycled group may still be attached from an earlier page, so it is detached here.
        // isremove then makes the next destroyItem skip removing it and reset the flag.
        if (container.findViewById(inflate.getId()) != null) {
            container.removeView(inflate);
            isremove = true;
        }
        bindDate(inflate, position);
        // Each group's id becomes its page position, which the handler compares to skip the group
        // that fired.
        inflate.setId(position);
        inflate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton sender = (RadioButton) group.findViewById(checkedId);
                // The listener also fires when a button is unchecked, so anything but a newly
                // checked button is ignored.
                if (sender == null || checkedId == -1 || !sender.isChecked()) return;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getId() == checkedId) {
                        // The child index selects the stored button position. With distance 40,
                        // the first argument is that position plus 10 and the second is 20.
                        lineView.upLines(locationList.get(i) + (distance/4), distance/2);
                        break;
                    }
                }
                calendarRecently.setChecked(false);
                for (RadioGroup rg : viewList) {
                    //跳过触发本次选中的页面，其余页面同步选中状态
                    if (rg.getId() == group.getId()) {
                        continue;
                    }
                    // Detaching first stops check from re-entering this handler. Afterwards this
                    // same listener object is attached to the other group.
                    rg.setOnCheckedChangeListener(null);
                    rg.check(checkedId);
                    rg.setOnCheckedChangeListener(this);
                }
                // Blank slots past the end of the list carry a null tag, which is passed on as the
                // date.
                String date = (String) sender.getTag();
                if (timeSelectedListener != null) {
                    timeSelectedListener.onTimeSelected(date, group, checkedId);
                }
            }
        });
        container.addView(inflate);
        return inflate;
    }

    //绑定日期数据
    private void bindDate(RadioGroup inflate, int position) {
        // Page 2 starts at date index 10 and fills up to five buttons with indexes 10 to 14. Each
        // button shows the third "-"-separated part of its date, so every date needs at least two
        // dashes.
        int dateIndex = position * 5;
        for (int i = 0; i < inflate.getChildCount(); i++) {
            RadioButton childAt = (RadioButton) inflate.getChildAt(i);
            if (dateIndex < dateList.size()) {
                String date = dateList.get(dateIndex);
                childAt.setTag(date);
                childAt.setText(date.split("-")[2]);
            } else {
                childAt.setText("");
                childAt.setTag(null);
            }
            dateIndex++;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        RadioGroup v = (RadioGroup) object;
        // While a calendar selection is active, pages stay in the container instead of being
        // removed.
        if (isCalendarSelected) {
            Log.e("CalendarAdapter", "isCalendarSelected = " + isCalendarSelected);
        } else if (container.findViewById(v.getId()) != null && !isremove) {
            v.setOnCheckedChangeListener(null);
            container.removeView(v);
        } else {
            isremove = false;
        }
    }

    public void setLocationList(List<Integer> locationList) {
        this.locationList = locationList;
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String date, RadioGroup group, int checkedId);
    }

    //每页5个日期，计算所需页数
    public int getViewPagerSize(int itemCount) {
        // Rounds up: 12 dates need 3 pages, 10 need 2, and 0 need 0.
        return itemCount % 5 == 0 ? itemCount / 5 : (itemCount / 5) + 1;
    }
}
