/*
 * Shows one key/value row of goods details. The constructor inflates the goods_info_item layout
 * into this LinearLayout and keeps its left and right text views. fillLineData writes the property
 * key, followed by a full-width colon, on the left and the value on the right.
 */
package com.melrovan.manager.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.entity.DetailPropertyMap;

public class GoodsLineItemView extends LinearLayout {
	private TextView leftItem;
	private TextView rightItem;
	
	public GoodsLineItemView(Context context) {
		this(context, null);
	}

	public GoodsLineItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public GoodsLineItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Passing this as the root adds the inflated views as children of this layout.
		LayoutInflater.from(context).inflate(R.layout.goods_info_item, this);
		leftItem = (TextView) findViewById(R.id.left_item);
		rightItem = (TextView) findViewById(R.id.right_item);
	}
	
	public void fillLineData(DetailPropertyMap propertyMap){
		leftItem.setText(propertyMap.key + "：");
		rightItem.setText(propertyMap.value);
	}
}
