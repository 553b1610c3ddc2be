/*
 * Makes a DockingExpandableListView the pulled content. Readiness checks and pull handling come
 * from PullToRefreshAdapterViewBase.
 */
package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.fennovel.app.views.dockexpandablelistView.view.DockingExpandableListView;

/**
 * Pull-to-refresh around a DockingExpandableListView.
 */
public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<DockingExpandableListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected DockingExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs is not passed on, so the list is built with default attributes.
        return new DockingExpandableListView(context);
    }
}
