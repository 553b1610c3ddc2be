/*
 * Lists one device's trips for the seven days up to now. onCreate either shows the not-recorded
 * message (tripflag not "1") or wires the list and sends the first request through
 * onNetworkRetryEvent. That request goes out as GetTripList through mSProxy, and its reply comes
 * back over EventBus to onEventMainThread, which shows an error, the empty state or the filled
 * list. The loading view's retry button calls the same onNetworkRetryEvent, so a retry repeats the
 * whole seven-day query. The inner adapter turns each Segment into a time row and a text block,
 * and adds fuel and driving figures for OBD devices.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The trips of one device over the last seven days, newest first (extras imei, devicename,
 * tripflag, isobd). A tapped trip opens its track points in TraceDetailActivity.
 */
@ContentView(R.layout.activity_trace_detail)
public class DevicePointActivity extends BaseActivity implements LoadingView.onNetworkRetryListener {

    /**
     * 7 × 24 × 3600 × 1000 = 604,800,000 ms, one week; the L suffix makes the product long.
     */
    private static final long DAYS_7 = 7 * 24 * 3600 * 1000L;

    @ViewInject(R.id.trace_lv)
    private PullToRefreshListView mRefreshView;
    @ViewInject(R.id.trace_loading_view)
    private LoadingView mLoadingView;
    private String mImei;
    private boolean mIsObd;
    private SegmentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        // Only the exact string "1" turns on the OBD line; a missing extra counts as off.
        mIsObd = "1".equals(getIntent().getStringExtra("isobd"));
        mLoadingView.setVisibility(View.VISIBLE);
        // Any tripflag other than "1", including none, ends setup with the not-recorded message,
        // so no request is sent and the list gets no adapter.
        if (!"1".equals(getIntent().getStringExtra("tripflag"))) {
            mLoadingView.showNoResultData(mLanguageUtil.getString("trip_not_recorded"));
            return;
        }
        mLoadingView.setNetworkRetryListener(this);
        mAdapter = new SegmentAdapter(this);
        mRefreshView.setAdapter(mAdapter);
        mRefreshView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Segment trip = (Segment) parent.getItemAtPosition(position);
                TraceDetailActivity.start(DevicePointActivity.this, mImei, trip.startTime, trip.endTime);
            }
        });
        // The first load uses the same path as the retry button.
        onNetworkRetryEvent();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(getIntent().getStringExtra("devicename"));
    }

    @Override
    public void onNetworkRetryEvent() {
        mLoadingView.showLoadingView();
        long now = System.currentTimeMillis();
        // The window is "now minus seven days" to "now", both formatted by timeStamp2Date with a
        // null pattern argument.
        mSProxy.Method("GetTripList", mImei, DateToStringUtils.timeStamp2Date(now - DAYS_7, null),
                DateToStringUtils.timeStamp2Date(now, null));
    }

    public void onEventMainThread(EventBusModel event) {
        // Unlike the route and search screens, this handler does not check event.caller; it
        // matches on the GetTripList flags alone.
        if (event.flag.equals(C.message.getSuccessFlag("GetTripList"))) {
            PackageModel packageModel = event.getData();
            // A reply with a non-zero code gets the same retryable error view as a failed send.
            if (packageModel.code != 0) {
                mLoadingView.showNetworkError();
            } else if (packageModel.isNullRecord || ((List<?>) packageModel.getData()).isEmpty()) {
                mLoadingView.showNoResultData();
            } else {
                mAdapter.setData((List<Segment>) packageModel.getData());
                // Hiding the loading overlay reveals the list beneath it.
                mLoadingView.setVisibility(View.GONE);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetTripList"))) {
            mLoadingView.showNetworkError();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The holder is a two-element TextView array: [0] shows the time range and [1] the
     * description.
     */
    private class SegmentAdapter extends BaseViewHolderAdapter<Segment, TextView[]> {

        SegmentAdapter(Context ctx) {
            super(ctx, null);
        }

        @Override
        public View createItemView(LayoutInflater inflater, int itemViewType) {
            return inflater.inflate(R.layout.item_trace_list, null);
        }

        @Override
        public TextView[] createAndBindViewHolder(View itemView, int itemViewType) {
            return new TextView[]{(TextView) itemView.findViewById(R.id.itemTraceTime),
                    (TextView) itemView.findViewById(R.id.itemTraceAddress)};
        }

        @Override
        public void bindDataToView(TextView[] holder, Segment trip, int position) {
            holder[0].setText(trip.startTime + " \u2013 " + trip.endTime);
            // trip_row receives, in this order, start address, end address, distance, run time in
            // minutes (runTimeSecond / 60) and average speed, so its placeholders must follow that
            // order.
            String text = String.format(mLanguageUtil.getString("trip_row"), trip.startAddr, trip.endAddr,
                    trip.distance, trip.runTimeSecond / 60, trip.avgSpeed);
            // For OBD devices a second line adds fuel, average fuel, score and the speeding,
            // rapid-acceleration and rapid-deceleration counts, in the order trip_obd expects.
            if (mIsObd)
                text += "\n" + String.format(mLanguageUtil.getString("trip_obd"), trip.fuel, trip.avgFuel,
                        trip.score, trip.speeding, trip.rapidAcceleration, trip.rapidDeceleration);
            holder[1].setText(text);
        }
    }
}
