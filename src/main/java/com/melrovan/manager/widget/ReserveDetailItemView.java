/*
 * Shows one reserve order as a card: the item picture and title, one ReserveDetailSkuItemView row
 * per SKU, and a total summed from the SKUs' pay prices. Callers set the type first and then call
 * filData with the order. The type is copied into each SKU row as that row is created. Tapping the
 * goods area opens GoodsDetailActivity for the order's item number.
 */
package com.melrovan.manager.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.activity.GoodsDetailActivity;
import com.melrovan.manager.entity.ReserveDetailSkuItem;
import com.melrovan.manager.entity.ReserveOrderItem;
import com.melrovan.manager.utils.ImageLoaderUtil;
import com.melrovan.manager.utils.Utils;

import java.util.List;

public class ReserveDetailItemView extends FrameLayout{

    private TextView titleTv;
    private TextView totalPriceTv;
    private ImageView reserveImage;
    private LinearLayout skuContainer;

    private View goodsLayout;

    private ReserveOrderItem orderItem;
    
    /**
     * Passed to every SKU row built in filData, so it must be set before that call; later changes
     * do not reach rows already built.
     */
    private int type;

    public ReserveDetailItemView(Context context) {
        this(context, null);
    }

    public ReserveDetailItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReserveDetailItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.reserve_detail_item, this);
        reserveImage = (ImageView) findViewById(R.id.reserve_image);
        titleTv = (TextView) findViewById(R.id.reserve_title);
        totalPriceTv = (TextView) findViewById(R.id.reserve_price);
        skuContainer = (LinearLayout)findViewById(R.id.reserve_detail_item_container);
        goodsLayout = findViewById(R.id.reserve_goods_layout);
    }

    /**
     * Builds the rows in list order, adds each to skuContainer and sums the payPrice strings as
     * doubles, counting empty prices as zero. For pay prices "30", "" and "12.5" the total is
     * 42.5, which Utils.formatMoney renders inside the red total line.
     */
    public void filData(final ReserveOrderItem orderItem){
        this.orderItem = orderItem;
        ImageLoaderUtil.displayImage(orderItem.itemPicUrl, reserveImage);
        titleTv.setText(orderItem.title);
        List<ReserveDetailSkuItem> skus = orderItem.getSkus();

        int size = skus.size();
        double totalPrice = 0;
        for(int i =0;i<size;i++){
            ReserveDetailSkuItem skuItem = skus.get(i);
            String price = skuItem.payPrice;
            if(!TextUtils.isEmpty(price)){
                totalPrice+=Double.parseDouble(price);
            }
            ReserveDetailSkuItemView itemView = new ReserveDetailSkuItemView(getContext());
            itemView.setType(type);
            itemView.fillData(skuItem);
            skuContainer.addView(itemView);
            // The last row hides its divider so the card does not end with a line.
            if(i==size-1){
                itemView.hideBottomLine();
            }
        }
        totalPriceTv.setText(Html.fromHtml("总价："+"<font color='#bb1d2b'>¥"+ Utils.formatMoney(totalPrice)+"</font>"));

        // The listener captures the order passed in, so a tap opens the detail page for that
        // order's itemNum under the GOODS_ITEM_NUM_ID extra.
        goodsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                intent.putExtra("GOODS_ITEM_NUM_ID", orderItem.itemNum);
                getContext().startActivity(intent);
            }
        });
    }
    
    public void setType(int type) {
    	this.type = type;
    }

}
