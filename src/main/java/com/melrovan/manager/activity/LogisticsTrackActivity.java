/*
 * Hosts LogisticsTrackFragment in logistic_frame and hands it every extra of the launch intent as
 * its arguments.
 */
package com.melrovan.manager.activity;

import android.os.Bundle;

import com.melrovan.manager.R;
import com.melrovan.manager.fragment.LogisticsTrackFragment;

public class LogisticsTrackActivity extends BaseActivity {


    /**
     * Key names for extras. They reach the fragment unchanged because the whole extras bundle is
     * copied.
     */
    public static final String LOGISTICS_IDS="extraLogisticIds";
    public static final String LOGISTICS_COMPANY_NAME="extraLogisticCompanyName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_track);


        LogisticsTrackFragment fragment = new LogisticsTrackFragment();
        Bundle args = new Bundle();
        // getExtras returns null when the intent carries no extras, and the fragment then gets an
        // empty bundle.
        if (getIntent().getExtras()!=null)
        {
            args.putAll(getIntent().getExtras());
        }
        fragment.setArguments(args);

        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.logistic_frame,fragment).commit();
    }
}
