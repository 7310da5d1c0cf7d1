/*
 * Shows a reserve order for final-payment ("tail pay") approval. onCreate parses a JSON string
 * from the intent into a ReserveDetailModel. fillData then fills the postage and total labels and
 * adds one TailPayItemView per order to the container. The select-all box and the item views keep
 * each other in sync: toggling the box pushes the new state to every child, and each child's
 * CheckChangeIntf callback recomputes the box. Submitting posts the selected reserve ids, joined
 * with ";", as request 1; on success it sets refresh flags and closes. Single-sku refunds go
 * through startTuikuanActivity and onActivityResult, which share the pauseOrderSkuView field.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.entity.OrderType;
import com.melrovan.manager.entity.ReserveDetailModel;
import com.melrovan.manager.entity.ReserveOrderItem;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.PreferenceHelper;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.TailPayItemView;
import com.melrovan.manager.widget.TailPaySkuItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 订货单尾款审核页面
 */
public class TailPayAuditActivity extends BaseActivity {
    /**
     * Intent extra key for the reserve detail JSON string that onCreate parses.
     */
    public static final String IN_PARAM_JSON_DATA = "inParamJsonData";
    private View.OnClickListener btnListener;
    private LinearLayout container;
    private Button submitBtn;
    private ImageView allSelectCheckBox;
    private ReserveDetailModel reserveModel;
    private TextView prepayTv;
    private TextView postageTv;
    private TextView totalPayTv;
    private TextView paidTv;
    private View postageLayout;
    private View postageLine;
    /**
     * Copied from model.isPrePay in fillData. processYunfei treats only POSTAGE_POSTPAY (0) as
     * cash-on-delivery postage and any other value as prepaid.
     */
    private int isPrepay = POSTAGE_PREPAY;
    private static final int POSTAGE_POSTPAY = 0;
    private static final int POSTAGE_PREPAY = 1;
    /**
     * Set by startTuikuanActivity and read in onActivityResult to mark that sku as "售后中". It stays
     * null until a refund screen has been opened from this page.
     */
    private TailPaySkuItemView pauseOrderSkuView;
    private NestedScrollView scrollView;
    private PreferenceHelper preferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tail_pay_audit);
        // Must exist before fillData runs, because fillData reads the stored auth buttons from it.
        preferenceHelper = new PreferenceHelper(this);
        // Finds the views that fillData and processYunfei write into, so it has to run before the
        // model is bound.
        initView();

        Intent intent = getIntent();
        String inParamJson = intent.getStringExtra(IN_PARAM_JSON_DATA);
        // If the JSON fails to parse, the exception is only printed. reserveModel stays null and
        // the container stays empty.
        try {
            reserveModel = new ReserveDetailModel(new BaseJSONObject(inParamJson));
            fillData(reserveModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        container = (LinearLayout) findViewById(R.id.tail_pay_container);
        submitBtn = (Button) findViewById(R.id.action_submit);
        postageLayout = findViewById(R.id.tail_pay_postage_layout);
        postageLine = findViewById(R.id.tail_pay_postage_line);
        allSelectCheckBox = (ImageView) findViewById(R.id.tail_all_checkbox);
        // The box starts selected, and modifySkuCheck flips from the box's own state, so the first
        // tap deselects every item.
        allSelectCheckBox.setSelected(true);
        prepayTv = (TextView) findViewById(R.id.tail_pay_yunfei_tv);
        postageTv = (TextView) findViewById(R.id.tail_pay_postage_tv);
        totalPayTv = (TextView) findViewById(R.id.tail_pay_total);
        paidTv = (TextView) findViewById(R.id.tail_pay_paid);
        scrollView = (NestedScrollView) findViewById(R.id.tail_scroll_view);
        btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox image and its text label both toggle select-all.
                switch (view.getId()) {
                    case R.id.tail_all_checkbox:
                    case R.id.tail_all_text:
                        modifySkuCheck();
                        break;
                    case R.id.action_submit:
                        submitAudit();
                        break;
                    default:
                        break;
                }
            }
        };

        findViewById(R.id.tail_all_text).setOnClickListener(btnListener);
        submitBtn.setOnClickListener(btnListener);
        allSelectCheckBox.setOnClickListener(btnListener);
    }

    private void submitAudit() {
        // getSelectedReserveIds returns null when nothing is selected, and TextUtils.isEmpty
        // catches that before any request is made.
        if (TextUtils.isEmpty(getSelectedReserveIds())) {
            Utils.showToast("请选择至少一个sku");
            return;
        }
        startProgressDialog();
        RequestParams requestParams = new RequestParams();
        requestParams.put("ids",getSelectedReserveIds());
        // Request id 1. callback does not branch on the id, so the success path always means this
        // approval went through.
        HttpManager.request("sellerApp/platform/purchase/reserveOrder/allowTailPay", requestParams, 1, this);
    }

    @Override
    public void callback(ResponseData data, int requestId) {
        super.callback(data, requestId);
        // Skips toasts and navigation once the activity is already closing.
        if (isFinishing()) {
            return;
        }
        if (data.isErrorCaught()) {
            Utils.showToast(data.getErrorMessage());
            // Besides the toast, result code 5002 carries the offending sku data as a string in
            // "model". The page scrolls to that sku and shakes it.
            if (data.getResultCode() == 5002) {
                String json = data.getJsonResult().optString("model");
                scrollToStorageDefectView(json);
            }
        } else {
            Utils.showToast("审核成功");
            // Tells the reserve detail and reserve list screens to reload when they resume. This
            // local helper shadows the field of the same name.
            PreferenceHelper preferenceHelper = new PreferenceHelper(this);
            preferenceHelper.saveBoolean("ReserveOrderDetail_RefreshOnResume", true);
            preferenceHelper.saveBoolean("ReserveOrderList_RefreshOnResume", true);
            finish();
        }
    }

    /**
     * Asks each item, in container order, for the offset of the given sku inside it; a negative
     * value means the item does not hold it. The first match scrolls to the item's top plus that
     * offset and shakes the sku. If no item matches, nothing moves.
     */
    private void scrollToStorageDefectView(String storageDefectSkuJson) {
        int size = container.getChildCount();
        for (int i = 0; i < size; i++) {
            // fillData adds only TailPayItemView children to the container, so this cast holds.
            TailPayItemView tailPayItemView = (TailPayItemView) container.getChildAt(i);
            int height = tailPayItemView.getStorageDefectHeight(storageDefectSkuJson);
            if (height >= 0) {
                scrollView.scrollTo(0, tailPayItemView.getTop() + height);
                tailPayItemView.shakeSkuItem(storageDefectSkuJson);
                break;
            }
        }
    }

    /**
     * Collects each item's selected ids in container order and joins them with ";". For example,
     * ["11","12"] and ["20"] give "11;12;20". Returns null when nothing is selected, which hides
     * the footer in fillData and blocks submitAudit.
     */
    private String getSelectedReserveIds() {
        List<String> list = new ArrayList<>();
        int size = container.getChildCount();
        for (int i = 0; i < size; i++) {
            TailPayItemView tailPayItemView = (TailPayItemView) container.getChildAt(i);
            list.addAll(tailPayItemView.getSelectedReserveIds());
        }
        int length = list.size();
        if(length == 0){
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if(i > 0){
                stringBuilder.append(";");
            }
            stringBuilder.append(list.get(i));
        }
        return stringBuilder.toString();
    }

    /**
     * Inverts the box's current state and applies the result to every item. A selected box becomes
     * cleared and each item gets changeCheck(false).
     */
    private void modifySkuCheck() {
        boolean selected = allSelectCheckBox.isSelected();
        allSelectCheckBox.setSelected(!selected);
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TailPayItemView view = (TailPayItemView) container.getChildAt(i);
            view.changeCheck(!selected);
        }
    }

    private void fillData(ReserveDetailModel model) {

        // isPrepay must be set before processYunfei, which branches on it.
        isPrepay = model.isPrePay;
        processYunfei(model);
        if (model != null) {
            List<ReserveOrderItem> orders = model.getOrders();
            int orderSize = orders.size();
            // The first item is added with default params. Every later item gets this spacing as a
            // top margin only.
            int childMargin = (int) getResources().getDimension(R.dimen.tail_pay_interval);

            // One listener is shared by all items, so any item's check change re-evaluates the
            // select-all box.
            CheckChangeIntf changeIntf = new CheckChangeIntf() {
                @Override
                public void onCheckChange() {
                    dealCheckChange();
                }
            };
            for (int i = 0; i < orderSize; i++) {
                ReserveOrderItem item = orders.get(i);
                TailPayItemView view = new TailPayItemView(this);
                view.setCheckChangeIntf(changeIntf);
                view.fillData(item);
                if (i == 0) {
                    container.addView(view);
                } else {
                    LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    viewParam.setMargins(0, childMargin, 0, 0);
                    container.addView(view, viewParam);
                }

            }
        }
        // The footer is hidden when no sku is selected after binding. Otherwise it is shown only
        // if the stored auth buttons contain "BTN_PAY_FINAL"; if not, it keeps its layout
        // visibility.
        if (TextUtils.isEmpty(getSelectedReserveIds())) {
            findViewById(R.id.bottom).setVisibility(View.GONE);
        } else {
            String authBtns = preferenceHelper.getAuthBtns();
            if(!TextUtils.isEmpty(authBtns) && authBtns.contains("BTN_PAY_FINAL")){
                findViewById(R.id.bottom).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called from a sku item view. It remembers that view, then opens the reserve refund form with
     * the reserve id and type PLATFORM_TUIKUAN_RESERVE_APPLY under request code 1.
     */
    public void startTuikuanActivity(TailPaySkuItemView skuItemView, String reserveId) {
        pauseOrderSkuView = skuItemView;
        Intent intent = new Intent(this, TuikuanReserveApplyActivity.class);
        intent.putExtra("extraOrderNum", reserveId);
        intent.putExtra("extraOrderType", OrderType.PLATFORM_TUIKUAN_RESERVE_APPLY);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from request code 1 sets the refresh flags and relabels the
        // remembered sku.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(this);
            preferenceHelper.saveBoolean("ReserveOrderDetail_RefreshOnResume", true);
            preferenceHelper.saveBoolean("ReserveOrderList_RefreshOnResume", true);
            pauseOrderSkuView.updateStatus("售后中");
        }
    }

    /**
     * The box is selected only when every item reports all of its skus selected. The loop stops at
     * the first item that does not, and an empty container leaves the box selected.
     */
    private void dealCheckChange() {
        int childCount = container.getChildCount();
        boolean isAllSelected = true;
        for (int i = 0; i < childCount; i++) {
            TailPayItemView view = (TailPayItemView) container.getChildAt(i);
            if (!view.isAllSelected()) {
                isAllSelected = false;
                break;
            }
        }
        allSelectCheckBox.setSelected(isAllSelected);
    }

    /**
     * For postpaid postage, hides the postage row and suffixes totals with "(不含运费)". Otherwise it
     * shows the postage and suffixes "(含运费¥postage)" in red. For example, totalPrice "300" and
     * postagePrice "12" render as "¥300(含运费¥12)". The same suffix goes on the paid amount.
     */
    private void processYunfei(ReserveDetailModel model) {
        String rightTail;
        if (isPrepay == POSTAGE_POSTPAY) {
            postageLayout.setVisibility(View.GONE);
            postageLine.setVisibility(View.GONE);
            prepayTv.setText("运费到付");
            rightTail = "(不含运费)";
        } else {
            postageLayout.setVisibility(View.VISIBLE);
            postageLine.setVisibility(View.VISIBLE);
            postageTv.setText(model.postagePrice);
            rightTail = "(含运费<font color='#bb1d2b'>¥" + model.postagePrice + "</font>)";
        }
        totalPayTv.setText(Html.fromHtml("<font color='#bb1d2b'>¥" + model.totalPrice + "</font>" + rightTail));
        paidTv.setText(Html.fromHtml("<font color='#bb1d2b'>¥" + model.payPrice + "</font>" + rightTail));

    }

    /**
     * Fired by a TailPayItemView when its sku checks change; fillData routes it to
     * dealCheckChange.
     */
    public interface CheckChangeIntf {
        void onCheckChange();
    }
}
