/*
 * Loads the refund data for one reserve order, shows its single item, and submits a refund request
 * with a reason, a description, uploaded photos and a refund amount for each item. Every network
 * call goes through HttpManager.request with a request code: 0 loads the order, 1 uploads a photo,
 * and 2 submits. callback dispatches on that code. The load must succeed and bind the order view
 * before a submit can read item views from it. mPhotoFile carries the picked image path from
 * onActivityResult to the upload callback, where the path is paired with the returned URL.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.constants.IProtocolConstants;
import com.melrovan.manager.entity.OrderGoodData;
import com.melrovan.manager.entity.OrderSkuData;
import com.melrovan.manager.entity.OrderType;
import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.OrderItemView;
import com.melrovan.manager.widget.OrderSkuItemView;
import com.melrovan.manager.widget.PhotoUploadView;
import com.melrovan.manager.widget.WheelViewDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 预订退款申请
 */
public class TuikuanReserveApplyActivity extends BaseActivity implements PhotoUploadView.OnPhotoUploadListener, View.OnClickListener {
    /** 订单号 **/
    public static final String ORDER_NUM = "extraOrderNum";
    /** 订单类型 **/
    public static final String ORDER_TYPE = "extraOrderType";

    private OrderItemView mOrderItemView;
    private PhotoUploadView mPhotoUploadView;
    private EditText mReasonDescription;
    private TextView mApplyReason;
    /**
     * Local path of the most recently picked image. It is set before the upload starts and read
     * when the request-code-1 response arrives.
     */
    private String mPhotoFile;
    /**
     * Chooses whether the extra deposit reason is offered and which endpoint doSubmit uses. It
     * falls back to TUIKUAN_RESERVE_APPLY when the intent carries no type.
     */
    private OrderType mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuikuan_apply);
        mOrderItemView = (OrderItemView) findViewById(R.id.order_item);
        mPhotoUploadView = (PhotoUploadView) findViewById(R.id.photo_upload);
        mPhotoUploadView.setPhotoUploadListener(this);
        mReasonDescription = (EditText) findViewById(R.id.reason_description);
        mApplyReason = (TextView) findViewById(R.id.apply_reason);
        mApplyReason.setOnClickListener(this);
        findViewById(R.id.action_submit).setOnClickListener(this);

        String orderNum = getIntent().getStringExtra(ORDER_NUM);
        mType = (OrderType) getIntent().getSerializableExtra(ORDER_TYPE);
        if (mType == null) {
            mType = OrderType.TUIKUAN_RESERVE_APPLY;
        }
        // The type default is applied before this check. A missing or empty order number closes
        // the screen without sending any request.
        if (TextUtils.isEmpty(orderNum)) {
            Utils.showToast("订单号不能为空");
            finish();
            return;
        }

        startProgressDialog();
        RequestParams params = new RequestParams();
        params.put("orderNum", orderNum);
        // Request code 0 routes the response to bindTuiKuanData in callback.
        HttpManager.request(IProtocolConstants.PLATFORM_ORDER_RESERVE_REFUND_APPLY, params, 0, this);
    }

    @Override
    public void photoPick() {
        Intent intent = new Intent(this, PhotoPickActivity.class);
        intent.putExtra("extraIsCropImage", true);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is silent, while any other result that is not OK shows a toast.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (resultCode != RESULT_OK) {
            Utils.showToast("获取资料失败");
            return;
        }
        switch (requestCode) {
            case 1000:
                // The picker returns the image as a serializable File under this extra.
                File file = (File) data.getSerializableExtra("extraImageResult");
                mPhotoFile = file.getPath();
                startProgressDialog();
                // Request code 1 sends the response to the photo-binding branch of callback.
                HttpManager.request(IProtocolConstants.UPLOAD_PICTURE, file, 1, this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_submit) {
            doSubmit();
        } else if (v.getId() == R.id.apply_reason) {
            ArrayList<String> reasons = new ArrayList<>();
            reasons.add("退货退款");
            reasons.add("缺货退款");
            reasons.add("退差价");
            reasons.add("退运费");
            // Four reasons are always listed. The fifth reason, a deposit refund, is added only
            // for the platform reserve type, and the wheel opens at index 0.
            if (mType == OrderType.PLATFORM_TUIKUAN_RESERVE_APPLY) {
                reasons.add("退定金");
            }
            WheelViewDialog dialog = new WheelViewDialog(this, "申请理由", reasons, 0);
            dialog.setOnSelectListener(new WheelViewDialog.OnSelectListener() {
                @Override
                public void select(int position, String item) {
                    // doSubmit reads the chosen reason back from this TextView's text.
                    mApplyReason.setText(item);
                }
            });
            dialog.show();
        }
    }

    /**
     * Validation runs in this order: child order ids, reason, description, then the quantity and
     * amount of each item. The first failure shows a toast and returns before the progress dialog
     * starts.
     */
    private void doSubmit() {
        String orderIds = getChildOrderIds();
        if (TextUtils.isEmpty(orderIds)) {
            Utils.showToast(getString(R.string.error_child_order_noenough, 1));
            return;
        }
        String reason = mApplyReason.getText().toString();
        // Rejects both an empty reason and the literal placeholder text, so a reason that was
        // never picked fails here.
        if (TextUtils.isEmpty(reason) || TextUtils.equals("请选择", reason)) {
            Utils.showToast("请选择申请理由");
            return;
        }
        String description = mReasonDescription.getText().toString();
        if (TextUtils.isEmpty(description)) {
            Utils.showToast("问题描述不能为空额");
            return;
        }
        List<String> photoList = mPhotoUploadView.getPhotoList();
        String applyMoney = getChildApplyMoney();
        // A null value means getChildApplyMoney has already shown the specific toast.
        if (applyMoney == null) {
            return;
        }
        startProgressDialog();
        RequestParams params = new RequestParams();
        params.put("picFiles", getPhotoFiles(photoList));
        params.put("orderIds", orderIds);
        params.put("reason", reason);
        params.put("describe", description);
        params.put("applyMoney", applyMoney);
        // The endpoint depends on mType. Request code 2 leads to the success-and-finish branch.
        HttpManager.request(mType == OrderType.PLATFORM_TUIKUAN_RESERVE_APPLY ? IProtocolConstants.PLATFORM_ORDER_REFUND_UPLOAD : IProtocolConstants.ORDER_REFUND_UPLOAD, params, 2, this);
    }

    /**
     * Joins each item view's reserve sub-order number with ";". For example, two views holding A1
     * and B2 give "A1;B2", and no views give "", which doSubmit rejects.
     */
    private String getChildOrderIds() {
        List<OrderSkuItemView> skuItemViews = mOrderItemView.getSkuItemViews();
        StringBuffer buffer = new StringBuffer();
        int index = 0;
        for (OrderSkuItemView skuItemView : skuItemViews) {
            if (index > 0) {
                buffer.append(";");
            }
            buffer.append(skuItemView.getOrderSkuData().getReserveSubOrderNum());
            index++;
        }
        return buffer.toString();
    }

    /**
     * Builds a JSON array with one amount per item view, in the same order as getChildOrderIds. It
     * stops at the first view whose quantity or amount is empty or too large and returns null.
     * With no views it returns "[]".
     */
    private String getChildApplyMoney() {
        BaseJSONArray array = new BaseJSONArray();
        List<OrderSkuItemView> skuItemViews = mOrderItemView.getSkuItemViews();
        for (OrderSkuItemView skuItemView : skuItemViews) {
            if (skuItemView.isApplyNumEmpty()) {
                Utils.showToast("退款数量不能为空");
                return null;
            }
            if (!skuItemView.canApplyNum()) {
                Utils.showToast("退款数量不能大于购买数量");
                return null;
            }
            if (skuItemView.isApplyMoneyEmpty()) {
                Utils.showToast("退款金額不能为空");
                return null;
            }
            if (!skuItemView.canApplyMoney()) {
                Utils.showToast("退款金额不能大于最高金额");
                return null;
            }
            array.put(skuItemView.getApplyMoney(OrderType.PLATFORM_TUIKUAN_RESERVE_APPLY));
        }
        return array.toString();
    }

    /**
     * Joins the photo URLs with ";" the same way as the order ids. An empty list yields "", so
     * photos are optional.
     */
    private String getPhotoFiles(List<String> datas) {
        StringBuffer buffer = new StringBuffer();
        int index = 0;
        for (String data : datas) {
            if (index > 0) {
                buffer.append(";");
            }
            buffer.append(data);
            index++;
        }
        return buffer.toString();
    }

    @Override
    public void callback(ResponseData data, int requestCode) {
        // Drops responses that arrive after the activity has started finishing, before the base
        // class handles them.
        if (isFinishing()) {
            return;
        }
        super.callback(data, requestCode);
        switch (requestCode) {
            case 0: // 获取退款数据
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                    // Without the order data there is nothing to refund, so a load failure closes
                    // the screen.
                    finish();
                    return;
                }
                bindTuiKuanData(data.getJsonResult());
                break;
            case 1: // 上传图片回调
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                    // A failed upload leaves the photo view unchanged.
                    return;
                }
                BaseJSONObject jsonResult = data.getJsonResult();
                // The "model" field of the upload response holds the image URL, which is bound
                // alongside the local path kept in mPhotoFile.
                String url = jsonResult.optString("model");
                mPhotoUploadView.bindPhoto(mPhotoFile, url);
                break;
            case 2: // 提交退款凭证回调
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                    return;
                }
                Utils.showToast("上传退款凭证成功");
                // Lets the launching screen know that the refund was submitted.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Shows the content area, then accepts only exactly one order containing exactly one item.
     * Otherwise it shows a toast and closes. The item's reserve sub-order number and pay price are
     * copied onto the order before binding, so the order view shows the item's values.
     */
    private void bindTuiKuanData(BaseJSONObject jsonResult) {
        findViewById(R.id.scroll_content).setVisibility(View.VISIBLE);
        BaseJSONObject jsonModel = jsonResult.optBaseJSONObject("model");
        BaseJSONArray jsonArray = jsonModel.optBaseJSONArray("orders");
        if (jsonArray == null || jsonArray.length() != 1) {
            Utils.showToast("抱歉，加载数据失败");
            finish();
            return;
        }
        OrderGoodData orderGoodData = new OrderGoodData(jsonArray.getJSONObject(0));
        if (orderGoodData.getSkus() == null || orderGoodData.getSkus().size() != 1) {
            Utils.showToast("抱歉，加载数据失败");
            finish();
            return;
        }
        OrderSkuData orderSkuData = orderGoodData.getSkus().get(0);
        orderGoodData.setPurchaseOrderNum(orderSkuData.getReserveSubOrderNum());
        orderGoodData.setPayPrice(orderSkuData.getPayPrice());
        mOrderItemView.bindOrderData(orderGoodData, mType);
    }
}
