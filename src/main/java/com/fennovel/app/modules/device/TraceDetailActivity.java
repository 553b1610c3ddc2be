/*
 * Shows a paged list of track points, each a time and an address, for one device between a start
 * and an end time. start puts the three values into the Intent, and onCreate reads them back,
 * builds a pull-to-refresh list and a PageHelper with this activity as its listener. onNextPage
 * sends "TrackPointByTime" through mSProxy with the start index. Replies come back as
 * EventBusModel events in onEventMainThread. doOnSucc replaces or appends rows depending on
 * whether the current page index is 1, and the failure paths call pageFail and show a LoadingView
 * state or a toast. Pulling down reloads from the start; pulling up or scrolling to the last row
 * asks for the next page.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.TraceInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.activity_trace_detail)
public class TraceDetailActivity extends BaseActivity implements LoadingView.onNetworkRetryListener, AbsListView.OnScrollListener, PageHelper.onPageHelperListener {

    @ViewInject(R.id.trace_lv)
    private PullToRefreshListView mRefreshView;
    @ViewInject(R.id.trace_loading_view)
    private LoadingView mLoadingView;
    private PageHelper mPageHelper;
    private String mImei;
    private String mStartTime;
    private String mEndTime;

    private List<TraceInfo> mTraceInfoList;
    private TraceAdapter mAdapter;

    /**
     * The extra keys must match the ones read in onCreate.
     */
    public static void start(Context activity, String imei, String startTime, String endTime) {
        Intent intent = new Intent(activity, TraceDetailActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", imei);
        intent.putExtra("EXTRA_ACTIVITY1", startTime);
        intent.putExtra("EXTRA_ACTIVITY2", endTime);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("EXTRA_ACTIVITY");
        mStartTime = getIntent().getStringExtra("EXTRA_ACTIVITY1");
        mEndTime = getIntent().getStringExtra("EXTRA_ACTIVITY2");

        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle("查看轨迹");
        mLoadingView.setNetworkRetryListener(this);
        // The loading view covers the list until the first reply arrives.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();

        mRefreshView.getRefreshableView().setDividerHeight(0);

        // No ImageHelper is passed, since rows show only text.
        mAdapter = new TraceAdapter(this, null);
        mRefreshView.setAdapter(mAdapter);
        mRefreshView.getRefreshableView().setOnScrollListener(this);
        // BOTH turns on the header pull, which reloads, and the footer pull, which loads more;
        // onRefresh tells them apart.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    mPageHelper.reset();
                    mPageHelper.nextPage();
                } else if (refreshView.isFooterShown()) {
                    // No request is sent in this case, so the spinner is stopped here; no reply
                    // would arrive to stop it.
                    if (!mPageHelper.hasNextPage()) {
                        showToast(LanguageUtil.getInstance().getString("data_nomore"));
                        mRefreshView.onRefreshComplete();
                    } else {
                        mPageHelper.nextPage();
                    }
                }
            }
        });

        // The refresh and scroll listeners read mPageHelper only when they fire, so assigning it
        // after they are installed works because none can fire before this line.
        mPageHelper = new PageHelper(1, 50);
        mPageHelper.setOnPageHelperListener(this);
        // Requests the first batch.
        mPageHelper.nextPage();
    }

    @Override
    public void initNavigationBar() {

    }

    @Override
    public void onNetworkRetryEvent() {
        // Retry from the LoadingView starts paging over from the beginning.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reaching the bottom loads more without a pull, guarded by hasNextPage just like the
        // footer pull.
        if (isLastItemVisible(view) && mPageHelper.hasNextPage()) {
            mRefreshView.setAutoPullUpLoading(true);
            mPageHelper.nextPage();
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
    }

    private boolean isLastItemVisible(AbsListView view) {
        // True when the last position the view reports is on screen; with a count of 10, that is
        // when position 9 is visible.
        return view.getLastVisiblePosition() == view.getCount() - 1;
    }

    @Override
    public void onNextPage(int startIndex, int pageSize) {
        LogUtil.d(" onNextPage " + startIndex + mImei + mStartTime + mEndTime);
        // The start index is sent as a string argument.
        mSProxy.Method("TrackPointByTime", mImei, mStartTime, mEndTime, startIndex + "");
    }


    /**
     * onEventMainThread runs on the main thread, so the views can be updated here. Successes are
     * handled only when the caller is this activity's onNextPage. Failures are matched by flag
     * alone.
     */
    public void onEventMainThread(EventBusModel event) {
        log("caller " + event.caller);
        if (event.flag.equals(C.message.getSuccessFlag("TrackPointByTime"))
                && event.caller.equals("TraceDetailActivity.onNextPage")) {
            PackageModel packageModel = event.getData();
            // Code 0 with an empty record goes to doOnFail with the model, which shows no data or
            // "no more". A nonzero code passes null, which shows a network error or "operation
            // failed".
            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord) {
                    mTraceInfoList = (List<TraceInfo>) packageModel.getData();
                    doOnSucc();
                } else {
                    doOnFail(packageModel);
                }
            } else {
                doOnFail(null);
            }
            // Both branches end the refresh, so neither the header nor the footer spinner keeps
            // running.
            if (mRefreshView != null) {
                mRefreshView.onRefreshComplete();
            }
        } else if (event.flag.equals(C.message.getFailureFlag("TrackPointByTime"))) {
            if (mRefreshView != null) {
                mRefreshView.onRefreshComplete();
            }
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            // Only a failure on the first page brings the loading view back with the network error
            // and its retry.
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        }
    }

    /**
     * Page 1 replaces the adapter data, or shows the no-data view when the list is empty; later
     * pages are appended. Either way the row count is passed to pageDone.
     */
    private void doOnSucc() {
        if (mPageHelper.getCurPageIdx() == 1) {
            if (mTraceInfoList.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {
                mAdapter.setData(mTraceInfoList);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            mAdapter.addData(mTraceInfoList);
        }
        mPageHelper.pageDone(mTraceInfoList.size());
    }

    /**
     * On page 1 the LoadingView shows the problem: a network error when the model is null,
     * otherwise no data. On later pages the list stays and a toast explains: "operation failed"
     * for null, "no more" for code 0, or the numeric code otherwise.
     */
    private void doOnFail(PackageModel packageModel) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (packageModel == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else {
            if (packageModel == null) {
                ToastUtil.showToast(activity, LanguageUtil.getInstance().getString("version_operation_failed"));
            } else if (packageModel.code == 0) {
                ToastUtil.showToast(activity, LanguageUtil.getInstance().getString("data_nomore"));
            } else {
                ToastUtil.showToast(activity, packageModel.code);
            }
        }
        mPageHelper.pageFail();
    }


    /**
     * Binds each TraceInfo to a row holding two text views, time and address.
     */
    private class TraceAdapter extends BaseViewHolderAdapter<TraceInfo, TraceAdapter.ViewHolder> {

        public TraceAdapter(Context ctx, ImageHelper imgHelper) {
            super(ctx, imgHelper);
        }

        @Override
        public View createItemView(LayoutInflater inflater, int itemViewType) {
            // Inflated without a parent; the list attaches the view itself.
            return inflater.inflate(R.layout.item_trace_list, null);
        }

        @Override
        public ViewHolder createAndBindViewHolder(View convertView, int itemViewType) {
            ViewHolder holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.itemTraceTime);
            holder.address = (TextView) convertView.findViewById(R.id.itemTraceAddress);
            return holder;
        }

        @Override
        public void bindDataToView(ViewHolder holder, TraceInfo dataItem, int position) {
            holder.time.setText(dataItem.getTime());
            holder.address.setText(dataItem.getAddress());
        }

        class ViewHolder {
            TextView time;
            TextView address;
        }
    }
}
