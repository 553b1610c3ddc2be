/*
 * Holds one search-result row's views. The adapter fills it once when the row view is created and
 * reuses it on every later bind, so the lookups are not repeated.
 */
package com.fennovel.app.modules.device.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class DeviceSearchResultListViewHolder {
    View ll_car;
    ImageView icon;
    TextView tv_name;
    TextView tv_account;
    TextView tv_state;
    TextView tv_imei;
    TextView tv_locationtype;
    TextView tv_time;
    TextView tv_distance;
    TextView tv_track;
    TextView tv_history;
    TextView tv_command;
    TextView tv_more;
}
