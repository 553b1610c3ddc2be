/*
 * Shows a paged strip of day buttons covering about six months back from today, with the month in
 * a title and a "recently" button that excludes picking a single day. Dates are built once as
 * "year-month-day" strings, newest first, and handed with three reusable RadioGroup pages to
 * ScrollerCalendarAdapter after the first layout pass, when widths are known. The adapter reports
 * taps through onTimeSelected, page swipes come in through onPageSelected, and the host activity
 * can jump to a date; all three update the title and may notify the
 * OntimeRefreshCompletedListener. The shared flags isRecentlyDateRequired and the adapter's
 * isCalendarSelected stop a notification while in recently mode or during an activity-driven jump.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.CalendarHelper;
import com.fennovel.app.common.Functions;
import com.fennovel.app.entitys.ScrollerCalendarAdapter;
import com.fennovel.app.modules.device.DeviceRouteActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceRouteView extends LinearLayout implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener, ScrollerCalendarAdapter.OnTimeSelectedListener {
    private FrameLayout calendarIcon;//日历图标
    private TextView calendarTitle;//日历开头字
    private RadioButton calendarRecently;//最近日期
    private ViewPager viewPager;//存放日期表
    private LinearLayout.LayoutParams layoutParams;//选择框设置属性
    private LineView lineView;//蓝色线
    private ViewTreeObserver viewTreeObserver;//监听日期表，获取日期坐标
    private OntimeRefreshCompletedListener listener;//提交最近日期返回
    /**
     * Screen position of the recently button, filled in the posted runnable and reused to place
     * the blue line when the button is checked again.
     */
    private int[] checkBoxLocation;//最近日期CheckBox位置
    /**
     * Holds the index of the last page, not the page count, because it is decremented right after
     * it is read from the adapter.
     */
    private int pagerSize;//页面数
    private DeviceRouteActivity mActivity;
    /**
     * 设置年份，因为只从当前月份往前选择
     **/
    private int lastYear, lastMonth = 12;
    private List<String> dateList = new ArrayList<>();//存放日期
    private List<RadioGroup> childViewList = new ArrayList<>();
    private int currentYear, currentMonth, currentDay;//当前年，当前月，当前日
    private int daysOfMonth;//每月的天数
    private boolean isEngLanguage;//判断是不是英语
    private ScrollerCalendarAdapter scrollerCalendarAdapter;//PagerAdapter适配器
    /**
     * childCount 5 is the number of day buttons on each pager page; the button margins and
     * getCurrentPosition are worked out from it.
     */
    private int checkedId = -1, redundantCount = 0, childCount = 5;
    /**
     * Reused buffer for getLocationOnScreen; each x is copied into locationList before the next
     * call overwrites it.
     */
    private int[] location = new int[2];
    private List<Integer> locationList = new ArrayList<>();//CheckBox的坐标
    private String deviceImei;//当前设备IMEI
    /**
     * True while the recently button is checked; it stops swipes from reporting a single day.
     */
    private boolean isRecentlyDateRequired = false;//是否请求最近日期
    private int radioChildWidth = 0;//RadioButton宽度
    private ImageView image_recentlyIcon;

    public DeviceRouteView(Context context) {
        super(context);
        // The view must be created by a DeviceRouteActivity; any other context makes this cast
        // throw.
        mActivity = (DeviceRouteActivity) context;
        isEngLanguage = Functions.isEngLanguageLocation(context);
        addChildView(context);
        initChildDate();
    }

    public DeviceRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (DeviceRouteActivity) context;
        isEngLanguage = Functions.isEngLanguageLocation(context);
        addChildView(context);
        initChildDate();
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    /**
     * 初始化日期
     **/
    private void initChildDate() {

        currentDay = CalendarHelper.getCurrentDay();//获取当前日
        currentMonth = CalendarHelper.getCurrentMonth();//获取当前月份
        currentYear = CalendarHelper.getCurrentYear();//获取当前年

        if (isEngLanguage) {
            calendarTitle.setText(currentMonth + "");
        } else {
            calendarTitle.setText(currentMonth + "");
        }
        // Six passes add six months of days, newest first. Example with currentMonth 2 and
        // currentDay 10: pass 0 adds days 10 down to 1 of month 2, pass 1 adds all of month 1, and
        // passes 2 to 5 add months 12, 11, 10 and 9 of the previous year.
        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                // The current month is added only up to today, so no future day appears.
                addDate(currentYear, currentMonth, currentDay);
            } else {
                if (currentMonth > 0) {
                    daysOfMonth = CalendarHelper.getDaysofMonth(currentYear, currentMonth);
                    addDate(currentYear, currentMonth, daysOfMonth);
                } else if (currentMonth == 0) {
                    lastYear = currentYear - 1;
                    daysOfMonth = CalendarHelper.getDaysofMonth(lastYear, lastMonth);
                    addDate(lastYear, lastMonth, daysOfMonth);
                    lastMonth--;
                } else if (currentMonth < 0) {
                    daysOfMonth = CalendarHelper.getDaysofMonth(lastYear, lastMonth);
                    addDate(lastYear, lastMonth, daysOfMonth);
                    lastMonth--;
                }
            }
            // Decremented on every pass, including pass 0, so pass 1 starts at the month before
            // the current one.
            currentMonth--;
        }
    }

    private void addDate(int year, int month, int daysOfMonth) {
        // Days are added from the last day down to 1, so dateList runs from newest to oldest with
        // no zero padding, e.g. 9 rather than 09.
        for (int i = daysOfMonth; i > 0; i--) {
            dateList.add(year + "-" + month + "-" + i);
        }
    }

    private void initChildView(final Context context) {
        // Posted so the work runs after the pager has been measured; earlier, getMeasuredWidth
        // would be 0 and the margins would be wrong.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                int measuredWidth = viewPager.getMeasuredWidth();
                layoutParams = new LinearLayout.LayoutParams(dip2px(context, 30), dip2px(context, 30));
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                // The width left after five 30dp buttons is split into ten equal margins, one on
                // each side of each button. Example: width 1080px at density 3 gives 90px buttons,
                // (1080 - 450) / 10 = 63px per side.
                layoutParams.rightMargin = ((measuredWidth - dip2px(context, 30) * childCount) / 10);
                layoutParams.leftMargin = ((measuredWidth - dip2px(context, 30) * childCount) / 10);
                // Only three page views are created; the adapter receives them with the full date
                // list and fills them for whichever pages are shown.
                for (int i = 0; i < 3; i++) {
                    RadioGroup childView = (RadioGroup) LayoutInflater.from(context).inflate(R.layout.date_select_item, null);
                    for (int j = 0; j < childView.getChildCount(); j++) {
                        childView.getChildAt(j).setLayoutParams(layoutParams);
                    }
                    childViewList.add(childView);
                }
                //获取本地最近日期ID坐标
                checkBoxLocation = new int[2];
                calendarRecently.getLocationOnScreen(checkBoxLocation);
                // Starts the blue line under the recently button: it begins a third of the way
                // across the button and is a third of its width long.
                lineView.upLines(checkBoxLocation[0] + calendarRecently.getMeasuredWidth() / 3, calendarRecently.getMeasuredWidth() / 3);
                // The listener is attached only after checkBoxLocation is filled, because
                // onCheckedChanged reads it.
                calendarRecently.setOnCheckedChangeListener(DeviceRouteView.this);
                scrollerCalendarAdapter = new ScrollerCalendarAdapter(context, dateList, childViewList);
                scrollerCalendarAdapter.setLineView(lineView);
                pagerSize = scrollerCalendarAdapter.getPagerSize();
                pagerSize--;
                scrollerCalendarAdapter.setRecentlyCheckBox(calendarRecently);//设置最近日期radio
                scrollerCalendarAdapter.setOnTimeSelectedListener(DeviceRouteView.this);
                viewPager.setAdapter(scrollerCalendarAdapter);
                viewPager.addOnPageChangeListener(DeviceRouteView.this);
            }
        });
        // The global layout listener collects the screen x of the five buttons on the first page
        // so the adapter can place the line under a tapped day.
        viewTreeObserver = viewPager.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // After one successful collection the next layout pass removes the listener, so
                // positions are measured only once.
                if (locationList.size() != 0) {
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    return;
                }
                RadioGroup group = (RadioGroup) viewPager.getChildAt(0);
                // Page 0 may not exist yet on early layout passes; the callback then waits for a
                // later pass.
                if (group != null) {
                    for (int i = 0; i < childCount; i++) {
                        RadioButton radioButton = (RadioButton) group.getChildAt(i);
                        if (radioChildWidth == 0) {
                            radioChildWidth = radioButton.getMeasuredWidth();
                        }
                        radioButton.getLocationOnScreen(location);
                        locationList.add(location[0]);
                    }
                    scrollerCalendarAdapter.distance = radioChildWidth;//RadioButton宽度
                    scrollerCalendarAdapter.setLocationList(locationList);
                }
            }
        });
    }

    private void addChildView(final Context context) {
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the newly added children.
        View deviceRouteViewLayout = LayoutInflater.from(context).inflate(R.layout.device_route_view_layout, this, true);
        calendarIcon = (FrameLayout) deviceRouteViewLayout.findViewById(R.id.calendar_icon);
        calendarTitle = (TextView) deviceRouteViewLayout.findViewById(R.id.calendar_title);
        calendarRecently = (RadioButton) deviceRouteViewLayout.findViewById(R.id.calendar_recently);
        viewPager = (ViewPager) deviceRouteViewLayout.findViewById(R.id.view_pager);
        lineView = (LineView) deviceRouteViewLayout.findViewById(R.id.line_view);
        TextView calendar_year = (TextView) deviceRouteViewLayout.findViewById(R.id.calendar_year);
        calendar_year.setText(CalendarHelper.getCurrentYear() + "");
        image_recentlyIcon = (ImageView) deviceRouteViewLayout.findViewById(R.id.recently_icon);

        //监听日期选择，拿到选择日期，在Viewpage跳转到日期对应的RadioButton，并且勾上
        // 设置选择历史日期信息
        mActivity.setonCalendarTimeSelectedListener(new DeviceRouteActivity.OnCalendarTimeSelectedListener() {
            @Override
            public void onCalendarTimeSelected(String str, int days) {
                // Set before the jump so the onPageSelected it triggers does not notify the
                // listener and request data a second time.
                scrollerCalendarAdapter.isCalendarSelected = true; // 用于切换日期时避免请求
                // days is used as a page index, and the page view is then looked up by an id equal
                // to that index, as onPageSelected also does.
                viewPager.setCurrentItem(days, false);
                RadioGroup group = (RadioGroup) viewPager.findViewById(days);
                if (group == null) {
                    return;
                }
                //勾上选定的日期，清空已经勾选的日期
                List<RadioGroup> viewList = scrollerCalendarAdapter.getViewList();
                // Clears the check on every page view, not just the visible one, so only the
                // chosen date stays checked.
                for (RadioGroup radioGroup : viewList) {
                    radioGroup.clearCheck();
                }
                RadioButton radioButton = (RadioButton) group.findViewWithTag(str);
                radioButton.setChecked(true);
            }
        });
    }

    /**
     * 在所有的child view 进入布局后调用
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Adapter and pager setup happens only here, and the framework calls onFinishInflate only
        // when this view comes from an XML layout.
        initChildView(getContext());
    }

    @Override
    public void onPageSelected(int position) {
        RadioGroup group = (RadioGroup) viewPager.findViewById(position);
        if (group == null) {
            return;
        }
        // Title is taken from the first and last button tags; index 1 of the split
        // "year-month-day" tag is the month number.
        RadioButton radioButton1 = (RadioButton) group.getChildAt(0);
        RadioButton radioButton2 = (RadioButton) group.getChildAt(childCount - 1);
        String title1 = (String) radioButton1.getTag();
        String title2 = (String) radioButton2.getTag();
        if (title1.equals(title2)) {
            String[] split1 = title2.split("-");
            String month = split1[1];
            setCalendarTitle(isEngLanguage, month);
        } else {
            String[] split = title1.split("-");
            String month = split[1];
            setCalendarTitle(isEngLanguage, month);
        }
        // Looks up the last tapped day on this page; null when that day is on another page.
        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
        // Any page but the oldest can have hidden buttons from an earlier use of the same reused
        // view, so they are made visible again.
        if (position != pagerSize) {
            redundantCount = 0;
            //设置这个月所有的空白选择按钮可见
            for (int j = 0; j < childCount; j++) {
                View childAt = group.getChildAt(j);
                if (childAt.getVisibility() == View.INVISIBLE) {
                    childAt.setVisibility(View.VISIBLE);
                }
            }
            // A swipe reports the page's remembered day only when there is a listener, recently
            // mode is off, that day is on this page, and the move was not an activity-driven jump.
            if (listener == null) {
                return;
            }
            if (isRecentlyDateRequired) {
                return;
            }
            if (radioButton == null) {
                return;
            }
            if (scrollerCalendarAdapter.isCalendarSelected) {
                return;
            }
            //当前页不是日历定位的页才去通知外部去请求数据
            String tag = (String) radioButton.getTag();
            listener.ontimeRefreshCompleted(tag, checkedId);
        } else {
            //设置这个月底部所有的空白选择按钮不可见
            for (int j = 0; j < childCount; j++) {
                View childAt = group.getChildAt(j);
                // Buttons without a tag have no date behind them, as on the oldest page where the
                // days run out before five slots are filled; they are hidden and counted.
                if (childAt.getTag() == null) {
                    childAt.setVisibility(View.INVISIBLE);
                    redundantCount++;
                }
            }
            // If the remembered day falls on a now-hidden blank, the check moves to the last real
            // day instead.
            if (checkedId != -1) {
                if (redundantCount != 0) {
                    if (radioButton.getVisibility() != View.VISIBLE) {
                        // Example: with two blank slots, 5 - 2 - 1 = 2, so the third button, the
                        // oldest real day, is checked.
                        int lastIndex = childCount - redundantCount - 1;//获取最后一天的索引
                        RadioButton childAt = (RadioButton) group.getChildAt(lastIndex);
                        childAt.setChecked(true);
                        String tag = (String) childAt.getTag();
                        String[] split1 = tag.split("-");
                        calendarTitle.setText(split1[1]);
                        redundantCount = 0;
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        // Any scroll state change ends the jump mode set by the activity callback, so later swipes
        // notify again.
        scrollerCalendarAdapter.isCalendarSelected = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
//如果最近日期按钮勾上，选择历史日期的时候不会返回
        if (isChecked) {
            // This listener is registered only on the recently button, so the icon here reflects
            // that button's state.
            image_recentlyIcon.setImageResource(R.drawable.recently_unselected);
            isRecentlyDateRequired = true;
            //切换最近日期按钮到选中态
            lineView.upLines(checkBoxLocation[0] + calendarRecently.getMeasuredWidth() / 3, calendarRecently.getMeasuredWidth() / 3);
            //清除掉勾选的日期按钮
            List<RadioGroup> viewList = scrollerCalendarAdapter.getViewList();
            for (RadioGroup radioGroup : viewList) {
                radioGroup.clearCheck();
            }
            if (listener != null) {
                listener.onRecentlyDateRequired(false);
            }
        } else {
            image_recentlyIcon.setImageResource(R.drawable.recently_selected);
            isRecentlyDateRequired = false;
        }
    }

    @Override
    public void onTimeSelected(String str, RadioGroup radioGroup, int checkedId) {
        // Stored so a later swipe back to this page can find the same button again in
        // onPageSelected.
        this.checkedId = checkedId;
        String[] split1 = str.split("-");
        String s = split1[1];
        setCalendarTitle(isEngLanguage, s);
        if (listener != null) {
            RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);
            String tag = (String) radioButton.getTag();
            // Taps are reported even in recently mode; only swipe-driven reports check
            // isRecentlyDateRequired.
            listener.ontimeRefreshCompleted(tag, checkedId);
        }
    }

    public void setOntimeRefreshCompleted(OntimeRefreshCompletedListener onRefreshCompleted) {
        this.listener = onRefreshCompleted;
    }

    /**
     * 刷新完成后回调
     **/
    public interface OntimeRefreshCompletedListener {
        /**
         * 刷完成新后回调
         *
         * @param str     返回对应的日期
         * @param checkId 选择了第几天
         */
        void ontimeRefreshCompleted(String str, int checkId);

        /**
         * 最近日期回调
         *
         * @param isChecked 是否选择了最近日期
         */
        void onRecentlyDateRequired(boolean isChecked);
    }

    //dp 转 px
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 30dp at density 2.75 is
        // 82.5, which becomes 83.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取当期月份
     **/
    public int getCurrentPosition(String val) {
        int position = 0;
        for (int i = 0; i < dateList.size(); i++) {
            if (val.equals(dateList.get(i))) {
                // Each page holds five dates, so index 12 maps to page 2; a date not in the list
                // returns 0, the same as the newest page.
                position = i / childCount;
                break;
            }
        }
        return position;
    }

    /**
     * 设置calender头月份
     *
     * @param engLanguage
     * @param s
     */
    private void setCalendarTitle(boolean engLanguage, String s) {
        if (engLanguage) {
            calendarTitle.setText(s);
        } else {
            calendarTitle.setText(s);
        }
    }
}
