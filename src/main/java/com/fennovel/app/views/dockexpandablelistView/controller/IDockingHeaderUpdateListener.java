package com.fennovel.app.views.dockexpandablelistView.controller;

import android.view.View;

/**
 * Fills the docked header for the group it stands for.
 */
public interface IDockingHeaderUpdateListener {

    /**
     * Called when the header is first shown for a group, or shown again after being hidden.
     */
    void onUpdate(View dockingHeader, int groupPosition, boolean isExpanded);
}
