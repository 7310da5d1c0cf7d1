/*
 * Shows one goods entry in an order list: image, title, pay total, item count, and an
 * OrderSkuItemView per SKU. bindOrderData can run again on a recycled view: it reuses SKU child
 * views, creates only missing ones, hides extras with GONE, and picks the activity flag from
 * activityType. A click on the goods container opens the refund detail for refund orders and the
 * goods detail otherwise. setOrderClickListener hands its listener to the SKU views already
 * present.
 */
package com.melrovan.manager.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.activity.GoodsDetailActivity;
import com.melrovan.manager.activity.TuikuanDetailActivity;
import com.melrovan.manager.entity.OrderGoodData;
import com.melrovan.manager.entity.OrderSkuData;
import com.melrovan.manager.entity.OrderType;
import com.melrovan.manager.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderItemView extends FrameLayout implements View.OnClickListener {

	private ImageView mGoodImage;
	private TextView mGoodName;
	private TextView mTotalMoney;
	private TextView mTotalCount;
	private LinearLayout mSkuContainer;
	private View mMixContainer;
	private View manjianFlagView;

	/**
	 * This class only passes the listener down to its SKU rows and never calls these methods
	 * itself.
	 */
	public interface OrderClickListener {
		void computeTotalMoney();

		void confirmShouhuo(String orderNum);
	}

	private OrderGoodData mOrderGoodData;
	private OrderClickListener mOrderClickListener;
	private OrderType mType;

	public OrderItemView(Context context) {
		this(context, null);
	}

	public OrderItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OrderItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.item_order, this);
		findViewById(R.id.item_good_container).setOnClickListener(this);
		findViewById(R.id.item_good_checkbox).setVisibility(GONE);
		mGoodImage = (ImageView) findViewById(R.id.item_good_image);
		mGoodName = (TextView) findViewById(R.id.item_good_name);
		mTotalMoney = (TextView) findViewById(R.id.item_total_money);
		mTotalCount = (TextView) findViewById(R.id.item_total_count);
		mSkuContainer = (LinearLayout) findViewById(R.id.item_good_sku_container);
		mMixContainer = findViewById(R.id.item_good_mix_container);
		manjianFlagView = findViewById(R.id.manjian_flag);
	}

	public void bindOrderData(OrderGoodData orderData, OrderType type) {
		mOrderGoodData = orderData;
		mType = type;
		ImageLoaderUtil.displayImage(orderData.getItemPicUrl(), mGoodImage);
		mGoodName.setText(orderData.getTitle());
		mTotalMoney.setText(Html.fromHtml("合计：<font color='#bb1d2b'>¥" + orderData.getPayPrice() + "</font>"));
		// A count of zero or less uses INVISIBLE, which keeps the label's space in the layout,
		// unlike GONE.
		if (orderData.getItemCount() > 0) {
			mTotalCount.setVisibility(View.VISIBLE);
			mTotalCount.setText(Html.fromHtml("共计：<font color='#bb1d2b'>" + orderData.getItemCount() + "</font>件"));
		} else {
			mTotalCount.setVisibility(View.INVISIBLE);
		}
		mMixContainer.setVisibility(View.GONE);
		List<OrderSkuData> skuDatas = orderData.getSkus();
		// A null SKU list is treated as empty, so every existing row is hidden.
		int skuCount = skuDatas == null ? 0 : skuDatas.size();
		int childCount = mSkuContainer.getChildCount();
		// For example, 3 existing rows and 2 SKUs reuse rows 0 and 1 and hide row 2; 1 row and 3
		// SKUs add two new rows.
		int maxCount = Math.max(childCount, skuCount);
		// Reuse existing sku views, add missing ones and hide the surplus
		for (int i = 0; i < maxCount; i++) {
			OrderSkuItemView skuItemView = null;
			if (i < childCount) {
				skuItemView = (OrderSkuItemView) mSkuContainer.getChildAt(i);
			} else {
				skuItemView = new OrderSkuItemView(getContext());
				mSkuContainer.addView(skuItemView);
			}
			if (skuCount <= i) {
				skuItemView.setVisibility(GONE);
			} else {
				skuItemView.setVisibility(VISIBLE);
				skuItemView.bindOrderData(skuDatas.get(i), type);
			}
			// Only the last visible row hides its divider. With 2 SKUs, row 1 hides it while a
			// hidden row 2 shows it but stays GONE; with 0 SKUs no row hides it.
			if (i == skuCount - 1) {
				skuItemView.hideBottomLine();
			} else {
				skuItemView.showBottomLine();
			}
		}
		// Calling equals on the literal lets a null activityType fall to the last branch, which
		// hides the flag.
		if ("TUAN".equals(mOrderGoodData.getActivityType())) {
			manjianFlagView.setBackgroundResource(R.drawable.tuangou_top);
			manjianFlagView.setVisibility(View.VISIBLE);
		} else if ("FULL_REDUCE".equals(mOrderGoodData.getActivityType())) {
			manjianFlagView.setBackgroundResource(R.drawable.manjian_top);
			manjianFlagView.setVisibility(View.VISIBLE);
		} else if ("HUAN_B".equals(mOrderGoodData.getActivityType())
				|| "HUAN".equals(mOrderGoodData.getActivityType())) {
			manjianFlagView.setBackgroundResource(R.drawable.huangou_top);
			manjianFlagView.setVisibility(View.VISIBLE);
		} else {
			manjianFlagView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_good_container:
			// Refund orders pass the refund number and other types pass the item number, each
			// under its own extra key.
			if (mType == OrderType.TUIKUAN_ORDER) {
				Intent intent = new Intent(getContext(), TuikuanDetailActivity.class);
				intent.putExtra("extraOrderNum", mOrderGoodData.getRefundNum());
				getContext().startActivity(intent);
			} else {
				Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
				intent.putExtra("GOODS_ITEM_NUM_ID", mOrderGoodData.getItemNum());
				getContext().startActivity(intent);
			}
			break;
		}
	}

	public OrderGoodData getOrderGoodData() {
		return mOrderGoodData;
	}

	/**
	 * The list holds every child, including rows hidden by an earlier bind with fewer SKUs.
	 */
	public List<OrderSkuItemView> getSkuItemViews() {
		List<OrderSkuItemView> listData = new ArrayList<OrderSkuItemView>();
		int skuItemViewCount = mSkuContainer.getChildCount();
		for (int i = 0; i < skuItemViewCount; i++) {
			listData.add((OrderSkuItemView) mSkuContainer.getChildAt(i));
		}
		return listData;
	}

	/**
	 * Only rows present at this call get the listener, so rows that bindOrderData adds later do
	 * not receive it.
	 */
	public void setOrderClickListener(OrderClickListener orderClickListener) {
		mOrderClickListener = orderClickListener;
		int childCount = mSkuContainer.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				((OrderSkuItemView) mSkuContainer.getChildAt(i)).setOrderClickListener(mOrderClickListener);
			}
		}
	}

}
