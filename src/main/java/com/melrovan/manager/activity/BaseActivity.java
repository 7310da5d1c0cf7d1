/*
 * Base for activities. Every setContentView overload wraps the subclass layout inside
 * activity_base, which supplies the toolbar, a status-bar spacer and a content container. It also
 * reports lifecycle events to Umeng push and analytics and keeps one reusable progress dialog. Any
 * HTTP response passed to callback dismisses that dialog, so subclasses that override callback
 * call super to keep this.
 */
package com.melrovan.manager.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melrovan.manager.R;
import com.melrovan.manager.http.IRequestCallBack;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * Activity基类
 */

public class BaseActivity extends AppCompatActivity implements IRequestCallBack{

    private Toolbar toolbar;

    protected Dialog mProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so the subclass root's own layout params are dropped and
        // doSetContentView gives it MATCH_PARENT instead.
        super.setContentView(R.layout.activity_base);
        doSetContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.activity_base);
        doSetContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.activity_base);
        doSetContentView(view);
    }

    /**
     * When immersion succeeds, the spacer takes exactly the status-bar height so content starts
     * below it. If dark mode could not also be set, the spacer gets status_bar_back as its
     * background. Without immersion the spacer is GONE.
     */
    private void doSetContentView(View view) {
        toolbar = (Toolbar)findViewById(R.id.base_toolbar);
        setSupportActionBar(toolbar);
        boolean immerse = Utils.immerseStatusBar(this); //状态栏沉浸效果
        boolean set = Utils.setDarkMode(this); //设置暗黑状态栏模式
        View positionView = findViewById(R.id.base_position_view);
        if(immerse) {
            ViewGroup.LayoutParams params = positionView.getLayoutParams();
            int statusHeight = Utils.getStatusBarHeight(this);
            params.height = statusHeight;
            positionView.setLayoutParams(params);

            if(!set) {
                positionView.setBackgroundResource(R.drawable.status_bar_back);
            }
        } else {
            positionView.setVisibility(View.GONE);
        }

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.base_container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(view, params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button finishes the activity; super is still called so other items
        // get their default handling.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lazily creates a single dialog and reuses it, so repeated calls while it is showing do
     * nothing. It is skipped while finishing so no dialog opens on a closing window.
     */
    public void startProgressDialog() {
        if(isFinishing()) {
            return;
        }
        if(mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(this);
        }
        if(!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }
    }

    public void stopProgressDialog() {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing so it is not left attached to the destroyed activity.
        stopProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void callback(ResponseData responseData, int tag) {
        // Default response handling only hides the progress dialog; subclasses add their own
        // parsing after calling super.
        stopProgressDialog();
    }
}
