/*
 * One selectable SKU row in the tail-payment audit. Tapping anywhere on the row toggles its
 * checkbox and notifies the activity's CheckChangeIntf, but only when fillData saw status
 * DEPOSITPAYED. Other rows stay selected and show a disabled checkbox image. The action button is
 * tagged by status and hands this row and its sub-order number to
 * TailPayAuditActivity.startTuikuanActivity, so the row must be created with that activity as its
 * context.
 */
package com.melrovan.manager.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.activity.TailPayAuditActivity;
import com.melrovan.manager.entity.ReserveDetailSkuItem;

public class TailPaySkuItemView extends FrameLayout {
    private TextView skuNameTv;
    private TextView statusTv;
    private TextView skuNumTv;
    private Button actionButton;
    private ImageView checkBox;

    private View.OnClickListener btnListener;

    private TailPayAuditActivity.CheckChangeIntf checkChangeIntf;

    /**
     * True only for DEPOSITPAYED; it gates toggling, changeCheck and whether the parent counts
     * this row.
     */
    private boolean isDinghuozhong = false;
    private String orderNum;
    private String id;

    public TailPaySkuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context,R.layout.tail_pay_sku_item,this);
        initView();
    }

    public TailPaySkuItemView(Context context) {
        this(context, null);
    }

    public TailPaySkuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Tags read by btnListener: 1 is the whole-row tap, 2 the stop-trade button and 3 the
     * after-sale button. Tags 2 and 3 lead to the same activity call.
     */
    private static final String ACTION_ALL_CLICK = "1";
    private static final String ACTION_PAUSE_RESERVE = "2";
    private static final String ACTION_AFTER_SALE="3";

    private void initView(){
        skuNameTv = (TextView)findViewById(R.id.tail_pay_sku_name);
        statusTv = (TextView)findViewById(R.id.tail_status);
        skuNumTv = (TextView)findViewById(R.id.tail_pay_sku_num);
        actionButton = (Button)findViewById(R.id.tail_sku_action_button);
        checkBox = (ImageView)findViewById(R.id.item_sku_checkbox);
        // Rows start selected, so a selectable row counts as chosen until the user taps it.
        checkBox.setSelected(true);
        btnListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = v.getTag().toString();
                if(ACTION_ALL_CLICK.equals(tag)){
                    if(isDinghuozhong){
                        if(checkBox.isSelected()){
                            checkBox.setSelected(false);
                        }else{
                            checkBox.setSelected(true);
                        }
                        if(checkChangeIntf!=null){
                            checkChangeIntf.onCheckChange();
                        }
                    }

                }else if(ACTION_PAUSE_RESERVE.equals(tag)||ACTION_AFTER_SALE.equals(tag)){
                    ((TailPayAuditActivity)getContext()).startTuikuanActivity(TailPaySkuItemView.this,orderNum);
                }
            }
        };
        // The row itself carries tag 1, so the shared listener can tell a row tap from a button
        // tap.
        setTag(ACTION_ALL_CLICK);
        setOnClickListener(btnListener);
    }


    /**
     * The status both sets selectability and picks the button. The paid-through-unreceived
     * statuses, DEPOSITPAYED included, get the stop-trade button with tag 2. RECEIVED and FINISHED
     * get the after-sale button with tag 3, and any other status hides the button. isDinghuozhong
     * is only ever set to true here, never back to false.
     */
    public void fillData(final ReserveDetailSkuItem item){
        orderNum = item.reserveSubOrderNum;
        id = item.id;
        String status = item.status;
        if("DEPOSITPAYED".equals(status)){
            isDinghuozhong = true;
        }else{
            checkBox.setImageResource(R.drawable.checkbox_selected_unable);
        }

        if("PAYED".equals(item.status)||"CHECK".equals(status)
                ||"PRT".equals(status)||"PICKING".equals(status)||"PACKLEFT".equals(status)
                ||"DEPOSITPAYED".equals(status)||"WAITTAILPAY".equals(status)||"UNRECEIVED".equals(status)){
            actionButton.setTag(ACTION_PAUSE_RESERVE);
            actionButton.setText("中止交易");
            actionButton.setOnClickListener(btnListener);
        }else if("RECEIVED".equals(status)||"FINISHED".equals(status)){
			actionButton.setTag(ACTION_AFTER_SALE);
			actionButton.setText("申请售后");
			actionButton.setOnClickListener(btnListener);
        }else{
            actionButton.setVisibility(View.GONE);
        }
        skuNameTv.setText(item.specification);
        statusTv.setText(item.statusDescription);
        skuNumTv.setText(Html.fromHtml("<font color='#bb1d2b'>¥"+item.price+"</font> x "+item.skuCount));
    }

    public void setCheckChangeIntf(TailPayAuditActivity.CheckChangeIntf checkChangeIntf) {
        this.checkChangeIntf = checkChangeIntf;
    }

    public boolean isChecked(){
        return checkBox.isSelected();
    }

    public boolean isDinghuozhong(){
        return isDinghuozhong;
    }

    public void changeCheck(boolean checked){
        if(isDinghuozhong){
            checkBox.setSelected(checked);
        }
    }

    /**
     * Returns the sub-order number, not the id field that isStorageDefect matches against.
     */
    public String getReserveId(){
        return orderNum;
    }

    /**
     * Hides the action button and replaces the status text, leaving selectability unchanged.
     */
    public void updateStatus(String statusText){
        actionButton.setVisibility(View.GONE);
        statusTv.setText(statusText);
    }

    /**
     * Matches when the given string contains this row's id anywhere. One string listing several
     * ids, such as "7;9", therefore matches the rows with id 7 and id 9.
     */
    public boolean isStorageDefect(String reserveId){
        if(reserveId.contains(id)){
            return true;
        }else{
            return false;
        }
    }

    public void startShake(){
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        startAnimation(animation);
    }
}
