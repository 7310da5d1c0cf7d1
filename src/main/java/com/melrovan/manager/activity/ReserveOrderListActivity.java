/*
 * Shows reserve orders in three tabs, in the order DAISHEN, YISHEN and WEIKUAN, each a
 * ReserveOrderListFragment, inside a ViewPager with a tab strip. The fragments are created first,
 * then fillViewPager builds the adapter from that list, so the two calls must stay in this order.
 * The start tab comes from EXTRA_PAGE_NUM. Another screen can set the REFRESH_ONRESUME flag, and
 * the next onResume clears it and reloads every tab.
 */
package com.melrovan.manager.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.melrovan.manager.R;
import com.melrovan.manager.adapter.NalaFragmentAdapter;
import com.melrovan.manager.fragment.BaseFragment;
import com.melrovan.manager.fragment.ReserveOrderListFragment;
import com.melrovan.manager.utils.PreferenceHelper;
import com.melrovan.manager.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约订单列表页面
 */
public class ReserveOrderListActivity extends BaseActivity {

	public static final String EXTRA_PAGE_NUM = "extraPageNum";
	/**
	 * The flag is reset in onCreate so that a value left from an earlier visit is ignored.
	 */
	public static final String REFRESH_ONRESUME = "ReserveOrderList_RefreshOnResume";
	
    private NalaFragmentAdapter mPagerAdapter; 
    private ViewPager mViewPager;
    private PagerSlidingTabStrip indicator;
    private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
	private PreferenceHelper preferenceHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_pager);
		
		mViewPager = (ViewPager) findViewById(R.id.common_pager);
        indicator = (PagerSlidingTabStrip) findViewById(R.id.common_indicator);
        
        initFragments();
        fillViewPager();
        
        preferenceHelper = new PreferenceHelper(this);
        preferenceHelper.saveBoolean(REFRESH_ONRESUME, false);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean needRefresh = preferenceHelper.getBoolean(REFRESH_ONRESUME, false);
		if (needRefresh) {
			preferenceHelper.saveBoolean(REFRESH_ONRESUME, false);
			// The flag is cleared before the reload, so each request reloads the tabs once. The
			// cast holds because initFragments adds only ReserveOrderListFragment instances.
			for (int i = 0, count = mPagerAdapter.getCount(); i < count; i++) {
				ReserveOrderListFragment fragment = (ReserveOrderListFragment) mPagerAdapter.getItem(i);
				fragment.refresh();
			}
		}
	}	

	private void fillViewPager() {
		mPagerAdapter = new NalaFragmentAdapter(
                getSupportFragmentManager(), mFragmentList);

        mViewPager.setAdapter(mPagerAdapter);
        
        indicator.setViewPager(mViewPager);
        
        // Page index of the tab to open; it defaults to 0, the first tab (DAISHEN).
        int num = getIntent().getIntExtra(EXTRA_PAGE_NUM, 0);
        setCurrentItem(num);
	}
	
	private void initFragments() {
        ReserveOrderListFragment fragment = new ReserveOrderListFragment();
        fragment.setOrderType(ReserveOrderListFragment.ReserveOrderType.DAISHEN);
        mFragmentList.add(fragment); 
        
        fragment = new ReserveOrderListFragment();
        fragment.setOrderType(ReserveOrderListFragment.ReserveOrderType.YISHEN);
        mFragmentList.add(fragment); 
        
        
        fragment = new ReserveOrderListFragment();
        fragment.setOrderType(ReserveOrderListFragment.ReserveOrderType.WEIKUAN);
        mFragmentList.add(fragment); 
    }
	
	private void setCurrentItem(int position) {
	    mViewPager.setCurrentItem(position);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the list's references to the fragments when the screen is destroyed.
		mFragmentList.clear();
	}
}
