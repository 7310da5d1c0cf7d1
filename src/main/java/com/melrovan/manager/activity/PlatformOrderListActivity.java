/*
 * Shows purchase orders as two list pages, DAIFU and then YIFU, in a ViewPager linked to a tab
 * strip. onCreate builds the fragments before fillViewPager, because the adapter is created from
 * mFragmentList. Both fragments get the same date filter from EXTRA_ORDER_DATE, and EXTRA_PAGE_NUM
 * chooses the first page shown. When a preference flag, cleared at creation, is true at onResume,
 * the flag is cleared and every page is refreshed.
 */
package com.melrovan.manager.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.melrovan.manager.R;
import com.melrovan.manager.adapter.NalaFragmentAdapter;
import com.melrovan.manager.fragment.BaseFragment;
import com.melrovan.manager.fragment.PlatformOrderListFragment;
import com.melrovan.manager.utils.PreferenceHelper;
import com.melrovan.manager.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 采购订单列表
 *
 */
public class PlatformOrderListActivity extends BaseActivity {
    public static final String EXTRA_TITLE = "extraTitle";
    public static final String EXTRA_PAGE_NUM = "extraPageNum";
    public static final String EXTRA_ORDER_DATE = "extraOrderDate";
    /**
     * Date filter values passed through to each fragment. When the extra is absent, 0 is passed
     * instead.
     */
    public static final int ORDER_TODAY = 1;
    public static final int ORDER_YESTERDAY = 2;
    public static final int ORDER_ALL = 3;
    public static final String REFRESH_ONRESUME = "PlatformOrderList_RefreshOnResume";
    /**
     * The order of the initOrderListFragment calls sets the page indexes: DAIFU is page 0 and YIFU
     * is page 1.
     */
    public enum PlatformOrderType {DAIFU, YIFU}
    private ViewPager mViewPager;
    private NalaFragmentAdapter mPagerAdapter;
    private PagerSlidingTabStrip indicator;
    private List<BaseFragment> mFragmentList;
    private PreferenceHelper preferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_pager);
        mViewPager = (ViewPager) findViewById(R.id.common_pager);
        indicator = (PagerSlidingTabStrip) findViewById(R.id.common_indicator);
        initFragments();
        fillViewPager();
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            // The action bar title is replaced only when a non-empty title was supplied.
            getSupportActionBar().setTitle(title);
        }
        preferenceHelper = new PreferenceHelper(this);
        preferenceHelper.saveBoolean(REFRESH_ONRESUME, false);
    }

    // 填充viewpager数据
    private void fillViewPager() {
        mPagerAdapter = new NalaFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mPagerAdapter);
        indicator.setViewPager(mViewPager);
        // The default is page 0, DAIFU; a value of 1 opens on YIFU.
        int pageNum = getIntent().getIntExtra(EXTRA_PAGE_NUM, 0);
        setCurrentItem(pageNum);
    }

    // 初始化Fragment
    private void initFragments() {
        mFragmentList = new ArrayList<>();
        initOrderListFragment(PlatformOrderType.DAIFU);
        initOrderListFragment(PlatformOrderType.YIFU);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean refreshOnResume = preferenceHelper.getBoolean(REFRESH_ONRESUME, false);
        // Each page is cast to PlatformOrderListFragment, so the adapter must hold only that type.
        // The flag is cleared first, so each set flag triggers one refresh pass.
        if (refreshOnResume) {
            preferenceHelper.saveBoolean(REFRESH_ONRESUME, false);
            int count = mPagerAdapter.getCount();
            for (int index = 0; index < count; index++) {
                ((PlatformOrderListFragment) mPagerAdapter.getItem(index)).refresh();
            }
        }
    }

    // 初始化订单列表
    private void initOrderListFragment(PlatformOrderType type) {
        PlatformOrderListFragment orderListFragment = new PlatformOrderListFragment();
        orderListFragment.setType(type);
        // Read again for each fragment, so both receive the same value.
        int dateType = getIntent().getIntExtra(EXTRA_ORDER_DATE, 0);
        orderListFragment.setOrderDate(dateType);
        mFragmentList.add(orderListFragment);
    }

    // 设置当前显示的页面
    private void setCurrentItem(int index) {
        mViewPager.setCurrentItem(index);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the fragment list that the adapter was created with once the activity is
        // destroyed.
        mFragmentList.clear();
    }
}
