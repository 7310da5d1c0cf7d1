package com.melrovan.manager.widget;

import android.support.v4.view.ViewPager;

/**
 * Basic interface for a page indicator. Page indicator is a View that
 * interfaces {@link android.support.v4.view.ViewPager.OnPageChangeListener}
 * along with pointing out position of current page.
 */
public interface PageIndicatorInterface extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>
     * Set the current page of both the ViewPager and indicator.
     * </p>
     * <p>
     * This <strong>must</strong> be used if you need to set the page before the
     * views are drawn on screen (e.g., default view in the ViewPager). Also
     * this sets both ViewPager and indicator to the same page.
     * </p>
     */
    public void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    public void notifyDataSetChanged();
}
