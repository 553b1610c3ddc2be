/*
 * Serves a prebuilt list of fragments to a ViewPager by index through FragmentPagerAdapter; the
 * list's order is the tab order, and a null list gives no pages.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the device list: one fragment per tab (all, online, offline, active).
 */
public class HomeListAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public HomeListAdapter(FragmentManager fm, List<Fragment> fragments, Context context) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a position whose fragment is not yet attached.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }
}
