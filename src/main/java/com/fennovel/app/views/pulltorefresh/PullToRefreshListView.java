package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /** true shows the footer spinner while the next page loads; false hides it. */
    public void setAutoPullUpLoading(boolean loading) {
        // Shows the footer spinner without calling the listener. false runs onRefreshComplete,
        // which also resets the header and ends any refresh.
        if (loading) {
            setLoadingFromEnd();
        } else {
            onRefreshComplete();
        }
    }
}
