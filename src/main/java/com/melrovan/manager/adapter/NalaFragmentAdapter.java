package com.melrovan.manager.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melrovan.manager.fragment.BaseFragment;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments. Each page is the list's own instance, and its tab
 * title is the fragment's getTitle().
 */
public class NalaFragmentAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> fragmentList;

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public NalaFragmentAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public BaseFragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentList.get(position).getTitle();
    }
}
