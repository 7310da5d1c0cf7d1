/*
 * Shows one reserve order in the tail-payment audit list, with one TailPaySkuItemView per SKU in
 * skuContainer. It answers the activity's selection queries by walking those child rows. Only rows
 * whose status made them selectable (isDinghuozhong) count for isAllSelected and
 * getSelectedReserveIds. setCheckChangeIntf must come before fillData, because the listener is
 * handed to each row when the row is created. getStorageDefectHeight and shakeSkuItem find rows by
 * testing whether a reserve id string contains each row's id.
 */
package com.melrovan.manager.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.activity.TailPayAuditActivity;
import com.melrovan.manager.entity.ReserveDetailSkuItem;
import com.melrovan.manager.entity.ReserveOrderItem;
import com.melrovan.manager.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class TailPayItemView extends FrameLayout {

    private TextView titleTv;
    private TextView totalPriceTv;
    private TextView buyerMemoTv;
    private ImageView picImage;
    private LinearLayout skuContainer;

    private TailPayAuditActivity.CheckChangeIntf checkChangeIntf;

    private String orderNumber;

    public TailPayItemView(Context context) {
        this(context, null);
    }

    public TailPayItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TailPayItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.item_tail_pay_audit, this);
        picImage = (ImageView)findViewById(R.id.tail_pay_image);
        titleTv = (TextView)findViewById(R.id.tail_pay_title);
        totalPriceTv = (TextView)findViewById(R.id.tail_pay_price);
        skuContainer = (LinearLayout)findViewById(R.id.tail_pay_detail_item_container);
        buyerMemoTv = (TextView)findViewById(R.id.buyer_memo);
    }


    /**
     * Sums unit price times count as floats, parsing the price string each time. For price "12.5"
     * with count 2 and price "3" with count 1, the total is 28.0, printed as-is without money
     * formatting.
     */
    public void fillData(final ReserveOrderItem orderItem){
        orderNumber = orderItem.reserveOrderNum;
        ImageLoaderUtil.displayImage(orderItem.itemPicUrl, picImage);
        titleTv.setText(orderItem.title);
        buyerMemoTv.setText(orderItem.buyerMemo);

        List<ReserveDetailSkuItem> skus = orderItem.getSkus();

        int size = skus.size();
        float totalPrice = 0;
        for(int i =0;i<size;i++){
            ReserveDetailSkuItem skuItem = skus.get(i);


            TailPaySkuItemView itemView = new TailPaySkuItemView(getContext());
            itemView.setCheckChangeIntf(checkChangeIntf);
            itemView.fillData(skuItem);
            skuContainer.addView(itemView);
            totalPrice+=Float.parseFloat(skuItem.price)*skuItem.skuCount;
        }

        totalPriceTv.setText(Html.fromHtml("合计："+"<font color='#bb1d2b'>¥"+totalPrice));

    }

    /**
     * 判断所有订货中的SKU是否都已选中
     */
    public boolean isAllSelected(){
        // Rows that are not selectable are skipped, so an order with no selectable rows, or no
        // rows at all, reports true.
        int count = skuContainer.getChildCount();
        for(int i=0;i<count;i++){
            TailPaySkuItemView skuItemView = (TailPaySkuItemView)skuContainer.getChildAt(i);
            if(!skuItemView.isDinghuozhong())
                continue;
            if(!skuItemView.isChecked()){
                return false;
            }
        }
        return true;
    }

    public void setCheckChangeIntf(TailPayAuditActivity.CheckChangeIntf checkChangeIntf) {
        this.checkChangeIntf = checkChangeIntf;
    }

    /**
     * Rows that are not selectable ignore the request, so selecting all leaves them unchanged.
     */
    public void changeCheck(boolean checked){
        int count = skuContainer.getChildCount();
        for(int i=0;i<count;i++){
            TailPaySkuItemView skuItemView = (TailPaySkuItemView)skuContainer.getChildAt(i);
            skuItemView.changeCheck(checked);
        }
    }

    /**
     * Returns the sub-order number of each checked, selectable row in row order; an empty list
     * means none are checked.
     */
    public List<String> getSelectedReserveIds(){
        List<String> ids = new ArrayList<String>();
        int count = skuContainer.getChildCount();
        for(int i=0;i<count;i++){
            TailPaySkuItemView skuItemView = (TailPaySkuItemView)skuContainer.getChildAt(i);
            if(!skuItemView.isDinghuozhong()) continue;
            if(skuItemView.isChecked()){
                ids.add(skuItemView.getReserveId());
            }
        }
        return ids;
    }

    /**
     * Returns the top offset, within skuContainer, of the first matching row, or -1 when no row
     * matches.
     */
    public int getStorageDefectHeight(String reserveId){
        int count = skuContainer.getChildCount();
        for(int i=0;i<count;i++){
            TailPaySkuItemView skuItemView = (TailPaySkuItemView)skuContainer.getChildAt(i);
            if(skuItemView.isStorageDefect(reserveId))
                return skuItemView.getTop();
        }
        return -1;
    }

    /**
     * Unlike the height lookup, this shakes every matching row, not just the first.
     */
    public void shakeSkuItem(String reserveId){
        int count = skuContainer.getChildCount();
        for(int i=0;i<count;i++){
            TailPaySkuItemView skuItemView = (TailPaySkuItemView)skuContainer.getChildAt(i);
            if(skuItemView.isStorageDefect(reserveId))
                skuItemView.startShake();
        }
    }

}
