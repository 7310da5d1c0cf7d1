/*
 * Renders one SKU of a reserve order: its specification, pay price, unit price times count, status
 * text, a status-driven button and, when present, its logistics. fillData sets these fields,
 * stores the sub-order number and tags the button with the raw status. The shared click listener
 * reads that tag to decide what to start. Logistics appear as one tappable line that opens
 * LogisticsTrackActivity with the company and the joined ids.
 */
package com.melrovan.manager.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.activity.LogisticsTrackActivity;
import com.melrovan.manager.activity.TuikuanReserveApplyActivity;
import com.melrovan.manager.entity.OrderType;
import com.melrovan.manager.entity.ReserveDetailSkuItem;
import com.melrovan.manager.entity.SkuLogisticseItem;

import java.util.List;

public class ReserveDetailSkuItemView extends FrameLayout {
    private TextView skuNameTv;
    private TextView moneyTv;
    private TextView skuNumTv;
    private TextView statusTv;
    private Button skuButton;
    private TextView logisticTv;

    private View divider;

    /**
     * Set by fillData and read when the button is clicked, so the refund page gets the sub-order
     * number of the item last filled.
     */
    private String skuOrderId;
    private int type;

    public ReserveDetailSkuItemView(Context context) {
        this(context, null);
    }

    public ReserveDetailSkuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReserveDetailSkuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context,R.layout.reserve_detail_sku_item,this);
        initView();
    }

    /**
     * Created once in initView and shared; it decides by the clicked view's tag, which fillData
     * sets to the SKU status string.
     */
    private View.OnClickListener btnListener;

    private void initView(){
        skuNameTv = (TextView)findViewById(R.id.reserve_sku_name);
        moneyTv = (TextView)findViewById(R.id.reserve_sku_money);
        skuNumTv = (TextView) findViewById(R.id.reserve_sku_num);
        statusTv = (TextView)findViewById(R.id.reserve_sku_status);
        skuButton = (Button)findViewById(R.id.reserve_sku_button);
        divider = findViewById(R.id.divider4);
        logisticTv = (TextView)findViewById(R.id.reserve_logistic_content);
        
        btnListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String clickType = v.getTag().toString();
				if("WAITTAILPAY".equals(clickType)||"UNRECEIVED".equals(clickType)){

				}else if("RECEIVED".equals(clickType)||"FINISHED".equals(clickType)){
					// Received or finished SKUs open TuikuanReserveApplyActivity with the stored
					// sub-order number and the PLATFORM_TUIKUAN_RESERVE_APPLY order type.
					Intent intent = new Intent(getContext(),TuikuanReserveApplyActivity.class);
					intent.putExtra("extraOrderNum", skuOrderId);
					intent.putExtra("extraOrderType", OrderType.PLATFORM_TUIKUAN_RESERVE_APPLY);
					getContext().startActivity(intent);
				}
			}
		};
        
    }

    public void fillData(final ReserveDetailSkuItem item){
        skuNameTv.setText(item.specification);
        moneyTv.setText("¥"+item.payPrice);
        skuNumTv.setText(Html.fromHtml("<font color='#bb1d2b'>¥"+item.price+"</font> x "+item.skuCount));
        statusTv.setText(item.statusDescription);
        skuOrderId = item.reserveSubOrderNum;
        skuButton.setTag(item.status);
        skuButton.setOnClickListener(btnListener);
        
        List<SkuLogisticseItem> logisticseItems = item.getLogisticses();
        // The logistics line is set up only when at least one entry exists; otherwise logisticTv
        // keeps whatever the layout declares.
        if(logisticseItems.size()>0){
            displayLogistics(logisticseItems);
        }
    }

    /**
     * The company is taken from the first entry alone. Codes are joined with ", " for display, and
     * ids are joined with ";" for the track page. For entries with codes A1, B2 and ids 7, 9, the
     * line shows the company followed by "A1, B2" and the extra is "7;9".
     */
    private void displayLogistics(List<SkuLogisticseItem> list){
        final String companyName =list.get(0).company;
        // Final so the click listener below can read it after the loop has filled it.
        final StringBuilder intentSb = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        sb.append("物流：<font color='#284799'>");
        sb.append(companyName).append(" ");
        int size=list.size();
        for(int i=0;i<size;i++){
            if(i>0){
                sb.append(", ");
                intentSb.append(";");
            }
            sb.append(list.get(i).code);
            intentSb.append(list.get(i).id);
        }


        sb.append("</font>");
        logisticTv.setVisibility(View.VISIBLE);
        logisticTv.setText(Html.fromHtml(sb.toString()));
        logisticTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LogisticsTrackActivity.class);
                intent.putExtra("extraLogisticCompanyName", companyName);
                intent.putExtra("extraLogisticIds", intentSb.toString());
                getContext().startActivity(intent);
            }
        });
    }
    
    public void setType(int type) {
    	this.type = type;
    }
    
    /**
     * INVISIBLE keeps the divider's space, so row heights stay the same whether or not the line
     * shows.
     */
    public void hideBottomLine(){
        divider.setVisibility(View.INVISIBLE);
    }

}
