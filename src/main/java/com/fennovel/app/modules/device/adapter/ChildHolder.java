/*
 * Holds the views of one device row; the fields are package-private, so classes in this package
 * set and read them directly, and the class has no behaviour.
 */
package com.fennovel.app.modules.device.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one device row of DeviceListAdapter.
 */
class ChildHolder {
    TextView tv_loadMore;
    View ll_car;
    ImageView icon;
    TextView tv_name;
    TextView tv_time;
    TextView tv_state;
    TextView tv_imei;
    TextView tv_distance;
    TextView tv_track;
    TextView tv_history;
    TextView tv_command;
    TextView tv_more;
    TextView tv_device_Num;
}
