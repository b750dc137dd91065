/*
 * Pages a fixed list of support-library fragments, returning the list size as the page count and
 * the fragment at each position as its page; the list passed in is kept by reference.
 */
package com.dratavik.parkingwe.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentPageAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public FragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public FragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        this(fm);
        this.fragments = fragments;
    }
}
