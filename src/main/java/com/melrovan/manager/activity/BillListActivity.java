/*
 * Shows order lists as two swipeable tabs. fillViewPager builds a BillListFragment and a
 * BillReserveListFragment, gives them in that order to NalaFragmentAdapter, then binds the tab
 * strip to the pager.
 */
package com.melrovan.manager.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.melrovan.manager.R;
import com.melrovan.manager.adapter.NalaFragmentAdapter;
import com.melrovan.manager.fragment.BaseFragment;
import com.melrovan.manager.fragment.BillListFragment;
import com.melrovan.manager.fragment.BillReserveListFragment;
import com.melrovan.manager.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表Activity
 */
public class BillListActivity extends BaseActivity{

    /**
     * The list order is the tab order: index 0 is the bill list, index 1 the reserve list.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();

    private ViewPager mViewPager;

    private PagerSlidingTabStrip indicator;

    private NalaFragmentAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_pager);
        mViewPager = (ViewPager)findViewById(R.id.common_pager);
        indicator = (PagerSlidingTabStrip)findViewById(R.id.common_indicator);
        fillViewPager();
    }

    private void fillViewPager() {
        BillListFragment fragment = new BillListFragment();
        mFragmentList.add(fragment);

        BillReserveListFragment reserveListFragment = new BillReserveListFragment();
        mFragmentList.add(reserveListFragment);

        mPagerAdapter = new NalaFragmentAdapter(getSupportFragmentManager(),mFragmentList);
        mViewPager.setAdapter(mPagerAdapter);
        indicator.setViewPager(mViewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the list on destruction so this activity no longer holds the fragment instances.
        mFragmentList.clear();
    }
}
