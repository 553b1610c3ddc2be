package com.fennovel.app.views.dockexpandablelistView.controller;

/**
 * Implemented by the adapter of a DockingExpandableListView: how the docked group header looks
 * when the given row (childPosition -1 = the group's own row) is the first one shown.
 */
public interface IDockingController {

    /** No docked header (a collapsed group's row is at the top). */
    int DOCKING_HEADER_HIDDEN = 1;
    /** The header is being pushed up by the next group (the last child is at the top). */
    int DOCKING_HEADER_DOCKING = 2;
    // Any other state (the adapter returns 3): the header sits at the top.

    int getDockingState(int groupPosition, int childPosition);
}
