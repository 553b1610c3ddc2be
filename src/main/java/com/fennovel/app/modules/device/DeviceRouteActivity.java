/*
 * Loads one time window of track points page by page and draws them on the map. Every choice of
 * window goes through load(), which resets the shared point list and PageHelper, and PageHelper's
 * onNextPage callback sends one TrackPointByTime request per page. Replies come back on the
 * EventBus, are filtered by caller and appended as converted coordinates. Each reply then either
 * asks for the next page or ends in showRoute, which closes the progress dialog and redraws the
 * line. mStartTime and mEndTime hold the current window for the detail button, and the map wrapper
 * follows this activity's resume, pause and destroy.
 */
package com.fennovel.app.modules.device;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.CalendarHelper;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.TraceInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.DeviceRouteView;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Track playback of one device (extras "imei", "devicename"): DeviceRouteView picks a day (today
 * at first) or the last 24 hours, whose points (TrackPointByTime, page by page)
 * DeviceLocationLineManager draws on the map; the detail button lists the same window in
 * TraceDetailActivity, and the calendar icon picks a day with a date picker.
 */
public class DeviceRouteActivity extends BaseActivity implements DeviceRouteView.OntimeRefreshCompletedListener,
		PageHelper.onPageHelperListener, View.OnClickListener {

	/** The host's calendar tells DeviceRouteView the day picked there and its pager page. */
	public interface OnCalendarTimeSelectedListener {
		void onCalendarTimeSelected(String date, int days);
	}

	/**
	 * Locale.US keeps the formatted digits and separators Latin whatever the device language.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	private OnCalendarTimeSelectedListener mCalendarListener;
	private DeviceRouteView mRouteView;
	private TextView mInfo;
	private Map mMap;
	private DeviceLocationLineManager mLineManager;
	private PageHelper mPageHelper;
	private String mImei, mStartTime, mEndTime;
	/**
	 * Points gathered across all pages of the current window; load() empties it.
	 */
	private final List<MyLatLng> mPoints = new ArrayList<MyLatLng>();

	public void setonCalendarTimeSelectedListener(OnCalendarTimeSelectedListener listener) {
		mCalendarListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are found by id rather than injected, so that subclasses (DeviceTrackActivity) get
		// them too.
		setContentView(R.layout.screens_route_activity);
		super.onCreate(savedInstanceState);
		// Registration must come before any request, since replies arrive only as bus events.
		EventBus.getDefault().register(this);
		mImei = getIntent().getStringExtra("imei");
		mRouteView = (DeviceRouteView) findViewById(R.id.route_view);
		mInfo = (TextView) findViewById(R.id.route_info);
		findViewById(R.id.route_detail).setOnClickListener(this);
		findViewById(R.id.calendar_icon).setOnClickListener(this);
		mRouteView.setDeviceImei(mImei);
		mRouteView.setOntimeRefreshCompleted(this);

		mMap = new Map();
		// The saved state goes to the map wrapper so it can restore its own view.
		mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
		mLineManager = new DeviceLocationLineManager(this, mMap);
		// PageHelper(1, 50) drives the paging; its onNextPage callback supplies the start index
		// sent with each request.
		mPageHelper = new PageHelper(1, 50);
		mPageHelper.setOnPageHelperListener(this);
		// The strip opens on today: its button is checked (which loads the day) once the first page
		// is laid out, after the view's own layout listener has read the button positions.
		final View pager = findViewById(R.id.view_pager);
		pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				View today = pager.findViewWithTag(CalendarHelper.getCurrentYear() + "-" + CalendarHelper.getCurrentMonth() + "-" + CalendarHelper.getCurrentDay());
				if (today != null) {
					// The listener removes itself once today's button exists, so the check, and
					// the load it triggers, happens once; until the tag is found it runs on every
					// layout pass.
					pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					((RadioButton) today).setChecked(true);
				}
			}
		});
	}

	@Override
	public void initNavigationBar() {
		String name = getIntent().getStringExtra("devicename");
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(TextUtils.isEmpty(name) ? mLanguageUtil.getString("common_track") : name);
	}

	/** date: a day of the strip, "year-month-day" without zero padding. */
	@Override
	public void ontimeRefreshCompleted(String date, int checkId) {
		String[] parts = date.split("-");
		// The three parts must be numeric; month and day are padded, so parts "3" and "5" become
		// "03" and "05", and the year passes through as is.
		String day = String.format(Locale.US, "%s-%02d-%02d", parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		// The whole picked day, from midnight to the last second.
		load(day + " 00:00:00", day + " 23:59:59");
	}

	/** The last 24 hours. */
	@Override
	public void onRecentlyDateRequired(boolean isChecked) {
		long now = System.currentTimeMillis();
		// 24 × 3600 × 1000 = 86,400,000 ms back from now, a rolling window rather than a calendar
		// day.
		load(TIME_FORMAT.format(new Date(now - 24 * 3600 * 1000L)), TIME_FORMAT.format(new Date(now)));
	}

	private void load(String startTime, String endTime) {
		mStartTime = startTime;
		mEndTime = endTime;
		// Emptying the list first keeps a new window from mixing with the previous window's
		// points.
		mPoints.clear();
		showProgressDialog(mLanguageUtil.getString("common_wait_text"));
		mPageHelper.reset();
		// reset() starts from the first page, and nextPage() leads to onNextPage, which sends that
		// page's request.
		mPageHelper.nextPage();
	}

	@Override
	public void onNextPage(int startIndex, int pageSize) {
		// The start index is turned into a string with the other arguments.
		mSProxy.Method("TrackPointByTime", mImei, mStartTime, mEndTime, startIndex + "");
	}

	public void onEventMainThread(EventBusModel event) {
		// event.caller must equal this exact text, so replies to other screens' TrackPointByTime
		// requests are ignored.
		if (!"DeviceRouteActivity.onNextPage".equals(event.caller))
			return;
		if (event.flag.equals(C.message.getSuccessFlag("TrackPointByTime"))) {
			PackageModel packageModel = event.getData();
			List<TraceInfo> page = new ArrayList<TraceInfo>();
			// A null package, a non-zero code or an empty record all count as a page of zero
			// points, which still goes to pageDone below.
			if (packageModel != null && packageModel.code == 0 && !packageModel.isNullRecord) {
				page = (List<TraceInfo>) packageModel.getData();
			}
			for (TraceInfo point : page) {
				// Points with a zero latitude or longitude are left out; the rest pass through
				// gpsConversion before they are stored.
				if (point.lat != 0 && point.lng != 0) {
					MyLatLng p = new MyLatLng(point.lat, point.lng);
					mPoints.add(p.gpsConversion(p));
				}
			}
			// pageDone gets the raw page size, including points dropped above, so paging follows
			// the server's count, not the number kept.
			mPageHelper.pageDone(page.size());
			if (mPageHelper.hasNextPage()) {
				mPageHelper.nextPage();
				return;
			}
			// The error toast comes only once paging stops, and the points from earlier pages are
			// still drawn.
			if (packageModel == null || packageModel.code != 0) {
				showToast(event.getMsg());
			}
			showRoute();
		} else if (event.flag.equals(C.message.getFailureFlag("TrackPointByTime"))) {
			// On a failed send, paging is marked failed and whatever was gathered so far is drawn.
			mPageHelper.pageFail();
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
			showRoute();
		}
	}

	private void showRoute() {
		closeProgressDialog();
		// The summary line shows start, end and point count through screens_route_points.
		mInfo.setText(String.format(mLanguageUtil.getString("screens_route_points"), mStartTime, mEndTime, mPoints.size()));
		mLineManager.refresh(mPoints.toArray(new MyLatLng[mPoints.size()]));
		// A line needs at least two points; with zero or one, the old line is taken off so an
		// earlier route does not stay on screen.
		if (mPoints.size() > 1) {
			mLineManager.addToMap();
		} else {
			mLineManager.removeFromMap();
		}
		mMap.zoomToSpan(mPoints);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.route_detail:
			TraceDetailActivity.start(this, mImei, mStartTime, mEndTime);
			break;
		case R.id.calendar_icon:
			showCalendar();
			break;
		default:
			break;
		}
	}

	/** A date picker over the strip's days: today back to the first of the month five months ago. */
	private void showCalendar() {
		Calendar today = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// DatePicker months are 0-based, so month 2 becomes 3, giving the same unpadded
				// year-month-day form the strip tags use.
				String date = year + "-" + (month + 1) + "-" + dayOfMonth;
				// Nothing happens unless a listener was set through
				// setonCalendarTimeSelectedListener.
				if (mCalendarListener != null) {
					mCalendarListener.onCalendarTimeSelected(date, mRouteView.getCurrentPosition(date));
				}
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		Calendar first = Calendar.getInstance();
		// Five months back, then set to day 1 at 00:00:00: from month 7, the earliest pickable day
		// is the 1st of month 2.
		first.add(Calendar.MONTH, -5);
		first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 0, 0, 0);
		dialog.getDatePicker().setMinDate(first.getTimeInMillis());
		// Days after today cannot be picked.
		dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMap.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMap.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map and the bus registration are released before the base class finishes tearing
		// down.
		mMap.onDestroy();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
