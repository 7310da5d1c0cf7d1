/*
 * Shows one shipment: a header with the carrier name and tracking code, the newest tracking entry,
 * and a collapsible list of older entries. initView inflates the layout, keeps its views and
 * routes title clicks to onClick. bindData fills the views from a LogisticsOrderData and sets
 * whether the list starts open. Clicking the title toggles the list through bindContentExpand,
 * which keeps the list's visibility and the arrow icon in step.
 */
package com.melrovan.manager.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.entity.LogisticsData;
import com.melrovan.manager.entity.LogisticsOrderData;

import java.util.List;

/***
 * 物流追踪item.
 */
public class LogisticsTrackView extends FrameLayout implements View.OnClickListener {
    private View mTopDivider;
    private View mTitle;
    private TextView mNumber;
    private TextView mNewestText;
    private TextView mNewestTime;
    /**
     * Arrow that shows whether the older entries are open.
     */
    private ImageView mIconExpand;
    /**
     * Holds one inflated row per older tracking entry.
     */
    private LinearLayout mContent;

    public LogisticsTrackView(Context context) {
        this(context, null);
    }

    public LogisticsTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogisticsTrackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.item_logistics_track, this);
        mTopDivider = findViewById(R.id.top_divider);
        mTitle = findViewById(R.id.logistic_title);
        mNumber = (TextView) findViewById(R.id.logistic_number);
        mNewestText = (TextView) findViewById(R.id.logistic_newest_text);
        mNewestTime = (TextView) findViewById(R.id.logistic_newest_time);
        mIconExpand = (ImageView) findViewById(R.id.icon_expand);
        mContent = (LinearLayout) findViewById(R.id.logistic_content);
        mTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the title click is handled.
        switch (v.getId()) {
        case R.id.logistic_title:
            // Opens the list when it is hidden and closes it when it is visible.
            boolean expand = mContent.getVisibility() != View.VISIBLE;
            bindContentExpand(expand);
            break;
        default:
            break;
        }
    }

    public void bindData(LogisticsOrderData data, boolean isFirstOne) {
        // Carrier name, a full-width space, then the tracking code colored through an HTML font
        // tag that Html.fromHtml turns into styled text.
        mNumber.setText(Html.fromHtml(data.getLogisticsCompanyName() + "　<font color='#284799'>"
                + data.getLogisticsCode() + "</font>"));
        List<LogisticsData> list = data.getLogistics();
        // Entry 0 is taken as the newest and shown in the header. Entries from 1 on go into the
        // collapsible list, so a single-entry list leaves it empty.
        // Cleared first so that binding again does not duplicate or keep old rows.
        mContent.removeAllViews();
        if (list != null && list.size() > 0) {
            LogisticsData newest = list.get(0);
            mNewestText.setText(newest.getContent());
            mNewestTime.setText(newest.getTime());
            mNewestTime.setVisibility(View.VISIBLE);
            // The title only toggles the list when there is tracking data.
            mTitle.setClickable(true);
            mIconExpand.setVisibility(View.VISIBLE);
            for (int i = 1; i < list.size(); i++) {
                LogisticsData content = list.get(i);
                mContent.addView(getChildView(content));
            }
        } else {
            // Without data the title cannot be clicked and the arrow and time are removed, so the
            // empty list cannot be opened.
            mTitle.setClickable(false);
            mNewestTime.setVisibility(View.GONE);
            mIconExpand.setVisibility(View.GONE);
            mNewestText.setText("暂无物流信息");
        }
        // isFirstOne decides whether the list starts open. It is applied even with no data, where
        // the list is empty.
        bindContentExpand(isFirstOne);
    }

    private void bindContentExpand(boolean isExpand) {
        mContent.setVisibility(isExpand ? View.VISIBLE : View.GONE);
        // Up arrow while open, down arrow while closed.
        mIconExpand.setImageResource(isExpand ? R.drawable.icon_up_selector : R.drawable.icon_down_selector);
    }

    private View getChildView(LogisticsData data) {
        // Creates the row without a parent; bindData adds it to mContent.
        View view = inflate(getContext(), R.layout.item_logistics_track_content, null);
        TextView content = (TextView) view.findViewById(R.id.logistic_content_text);
        content.setText(data.getContent());
        TextView time = (TextView) view.findViewById(R.id.logistic_content_time);
        time.setText(data.getTime());
        return view;
    }

    /**
     * GONE removes the divider and its space, not just its drawing.
     */
    public void showTopDivider(boolean isShow) {
        mTopDivider.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
