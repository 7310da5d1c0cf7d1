/*
 * Displays one ordered good as a read-only row: the constructors all chain into the three-argument
 * one, which inflates item_order_good into this FrameLayout, hides its checkbox and caches the
 * child views. bindOrderData then fills the image, title, colored price and count, and picks the
 * badge drawable from the activity type.
 */
package com.melrovan.manager.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.entity.OrderGoodData;
import com.melrovan.manager.utils.ImageLoaderUtil;

public class OrderListItemView extends FrameLayout{
    
    private ImageView mGoodImage;
    
    private TextView mGoodName;
    
    private TextView mGoodTotalMoney;
    
    private TextView mGoodTotalCount;
    
    /**
     * A single badge view serves every activity type; each bind swaps its background drawable or
     * hides it.
     */
    private View manjianFlagView;
    
    public OrderListItemView(Context context){
        this(context,null);
    }
    
    public OrderListItemView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }
    
    public OrderListItemView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        
        // Inflating with this as root attaches the layout's children to this view, so the
        // findViewById calls below can find them.
        inflate(context,R.layout.item_order_good,this);
        findViewById(R.id.item_good_checkbox).setVisibility(View.GONE);
        mGoodImage = (ImageView)findViewById(R.id.item_good_image);
        mGoodName = (TextView)findViewById(R.id.item_good_name);
        mGoodTotalMoney = (TextView)findViewById(R.id.item_total_money);
        mGoodTotalCount = (TextView)findViewById(R.id.item_total_count);
        manjianFlagView = findViewById(R.id.manjian_flag);
    }
    
    public void bindOrderData(OrderGoodData data){
        ImageLoaderUtil.displayImage(data.getItemPicUrl(),mGoodImage);
        mGoodName.setText(data.getTitle());
        // Html.fromHtml turns the font tag into colored text, e.g. a pay price of 12.5 shows as a
        // colored ¥12.5.
        mGoodTotalMoney.setText(Html.fromHtml("<font color='#bb1d2b'>¥" + data.getPayPrice() +"</font>"));

        mGoodTotalCount.setText(Html.fromHtml("<font color='#bb1d2b'>" + data.getItemCount() + "</font>件"));
        
        // Comparing from the literal side sends a null activity type to the else branch, which
        // hides the badge. Every branch sets visibility explicitly, so binding the view again does
        // not keep an earlier badge. HUAN_B and HUAN share one drawable.
        if("TUAN".equals(data.getActivityType())) {
            manjianFlagView.setBackgroundResource(R.drawable.tuangou_top);
            manjianFlagView.setVisibility(View.VISIBLE);
        } else if ("FULL_REDUCE".equals(data.getActivityType())) {
            manjianFlagView.setBackgroundResource(R.drawable.manjian_top);
            manjianFlagView.setVisibility(View.VISIBLE);
        } else if ("HUAN_B".equals(data.getActivityType()) || "HUAN".equals(data.getActivityType())) {
            manjianFlagView.setVisibility(View.VISIBLE);
            manjianFlagView.setBackgroundResource(R.drawable.huangou_top);
        } else {
            manjianFlagView.setVisibility(View.GONE);
        }
    }
    

}
