/*
 * Pairs a Fragment with an int index. The constants 1 to 9 name the index of each screen, but the
 * constructor accepts any int, and both public fields can be replaced after construction.
 */
package com.fennovel.app.entitys;

import android.support.v4.app.Fragment;

public class FrgItem {
    public static final int FRG_MAIN_SCREEN = 1;    //主屏幕
    public static final int FRG_FENCE = 2; //围栏
    public static final int FRG_TRAFFIC_MANAGER = 3; //通勤管理
    public static final int FRG_MESSAGE_MANAGER = 4; //报警中心
    public static final int FRG_REMOTE_MONITORING = 5; //远程监控
    public static final int FRG_REMOTE_NAVIGATION = 6; //远程导航
    public static final int FRG_MEDIA_SYNC = 7; //同步媒体
    public static final int FRG_JIMI_MALL = 8; //商城
    public static final int FRG_SETTING = 9; //我的

    public int index;
    public Fragment fragment;

    public FrgItem(int index, Fragment fragment) {
        this.index = index;
        this.fragment = fragment;
    }
}
