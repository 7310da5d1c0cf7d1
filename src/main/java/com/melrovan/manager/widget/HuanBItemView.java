/*
 * Card for one goods item. The constructor inflates the card layout and keeps its image, title,
 * price and badge views. fillData stores the item, loads its picture, title and price, picks a
 * badge from the activity type and makes the whole card open GoodsDetailActivity for that item.
 * The stored item is read later by the click handler and by hidePriceOrNot, so fillData must run
 * before either.
 */
package com.melrovan.manager.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.activity.GoodsDetailActivity;
import com.melrovan.manager.entity.HuanBItem;
import com.melrovan.manager.utils.ImageLoaderUtil;
import com.melrovan.manager.utils.Utils;

public class HuanBItemView extends FrameLayout {

	private TextView titleTv;

	private TextView priceTv;

	private ImageView imageView;
	
	private View manjianFlagView;

	/**
	 * Set by fillData; null until then.
	 */
	private HuanBItem huanBItem;

	public HuanBItemView(Context context) {
		this(context, null);
	}

	public HuanBItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HuanBItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.detail_huan_b_item, this);
		imageView = (ImageView) findViewById(R.id.good_image);
		titleTv = (TextView) findViewById(R.id.good_name);
		priceTv = (TextView) findViewById(R.id.good_price);
		manjianFlagView = findViewById(R.id.manjian_flag);
	}

	public void fillData(HuanBItem huanBItem) {
		this.huanBItem = huanBItem;
		ImageLoaderUtil.displayImage(huanBItem.mainPicUrl, imageView);
		titleTv.setText(huanBItem.title);
		hidePriceOrNot();
		
		// Each of the three activity types shows its own badge. Any other value, including null,
		// hides the badge without keeping its space. Calling equals on the literal lets a null
		// type pass safely.
		if ("TUAN".equals(huanBItem.activityType)) {
			manjianFlagView.setBackgroundResource(R.drawable.tuangou_top);
			manjianFlagView.setVisibility(View.VISIBLE);
		} else if ("FULL_REDUCE".equals(huanBItem.activityType)) {
			manjianFlagView.setBackgroundResource(R.drawable.manjian_top);
			manjianFlagView.setVisibility(View.VISIBLE);
		}  else if ("HUAN_B".equals(huanBItem.activityType)) {
			manjianFlagView.setBackgroundResource(R.drawable.huangou_top);
			manjianFlagView.setVisibility(View.VISIBLE);
		} else {
			manjianFlagView.setVisibility(View.GONE);
		}
		
		// Each call sets a new listener, replacing the one from the previous item.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoDetailActivity();
			}
		});
	}
	
	private void gotoDetailActivity(){
		Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
		intent.putExtra("GOODS_ITEM_NUM_ID", huanBItem.numId);
		// NEW_TASK lets startActivity work when the view's context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	/**
	 * Formats the item's minimum and maximum price with Utils and writes the result into the price
	 * view through Utils.fillPriceText.
	 */
	public void hidePriceOrNot() {
		Utils.fillPriceText(priceTv,
				Utils.formatPrice(huanBItem.minPrice, huanBItem.maxPrice));
	}

}
