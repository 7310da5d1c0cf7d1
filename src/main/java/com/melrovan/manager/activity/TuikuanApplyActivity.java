/*
 * Runs an order refund application. onCreate reads the order number and type from the intent and
 * loads the refundable skus as request 0; bindTuiKuanData hands them to OrderItemView. A photo is
 * picked with PhotoPickActivity and uploaded as request 1, and the returned URL is bound to the
 * local path held in mPhotoFile. doSubmit checks the selection, reason, description and each
 * checked sku's quantity and amount. It then posts the ";"-joined sub-order ids, photo list and a
 * JSON array of amounts as request 2. A PLATFORM_TUIKUAN_APPLY type switches both the load and the
 * submit to platform endpoints, and callback dispatches on the request id.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.entity.OrderGoodData;
import com.melrovan.manager.entity.OrderType;
import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.PreferenceHelper;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.OrderItemView;
import com.melrovan.manager.widget.OrderSkuItemView;
import com.melrovan.manager.widget.PhotoUploadView;
import com.melrovan.manager.widget.WheelViewDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单退款申请页面
 */
public class TuikuanApplyActivity extends BaseActivity implements PhotoUploadView.OnPhotoUploadListener, View.OnClickListener {
    /**
     * Intent extra keys for the order number and the OrderType.
     */
    public static final String EXTRA_ORDER_NUM = "extraOrderNum";
    public static final String EXTRA_ORDER_TYPE = "extraOrderType";
    private OrderItemView mOrderItemView;
    private PhotoUploadView mPhotoUploadView;
    private EditText mReasonDescription;
    private TextView mApplyReason;
    /**
     * Local path of the photo being uploaded. It is set just before the upload request and paired
     * with the returned URL in callback.
     */
    private String mPhotoFile;
    /**
     * Decides which load and submit endpoints are used. A missing extra falls back to
     * TUIKUAN_APPLY.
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

        String orderNum = getIntent().getStringExtra(EXTRA_ORDER_NUM);
        mType = (OrderType) getIntent().getSerializableExtra(EXTRA_ORDER_TYPE);
        if (mType == null) {
            mType = OrderType.TUIKUAN_APPLY;
        }
        // Without an order number the screen shows a toast and closes before any request is made.
        if (TextUtils.isEmpty(orderNum)) {
            Utils.showToast("订单编号不能为空");
            finish();
            return;
        }
        startProgressDialog();
        RequestParams params = new RequestParams();
        params.put("orderNum", orderNum);
        // The platform type uses the platform refund endpoint; any other type uses the seller
        // refund-apply endpoint.
        String method = mType == OrderType.PLATFORM_TUIKUAN_APPLY ? "sellerApp/platform/purchase/order/refund" : "sellerApp/purchase/order/refundApply";
        HttpManager.request(method, params, 0, this);
    }

    @Override
    public void photoPick() {
        Intent intent = new Intent(this, PhotoPickActivity.class);
        intent.putExtra("extraIsCropImage", true);
        // Asks the picker to crop the image; the result comes back under request code 1000.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored silently, and any other non-OK result shows a toast. Only
        // request code 1000 is then handled.
        if (resultCode == RESULT_CANCELED) {
            return;
        } else if (resultCode != RESULT_OK) {
            Utils.showToast("获取资料失败");
            return;
        }
        if (requestCode == 1000) {
            // The picker returns a File under "extraImageResult". Its path is kept so callback can
            // pair it with the uploaded URL.
            File file = (File) data.getSerializableExtra("extraImageResult");
            mPhotoFile = file.getPath();
            startProgressDialog();
            HttpManager.request("uploadPic/picYunUpload", file, 1, this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_submit) {
            doSubmit();
        } else if (v.getId() == R.id.apply_reason) {
            // Fixed reason list. The chosen item is written into mApplyReason, and doSubmit reads
            // it back from that text.
            ArrayList<String> reasons = new ArrayList<>();
            reasons.add("退货退款");
            reasons.add("缺货退款");
            reasons.add("退差价");
            reasons.add("退运费");
            WheelViewDialog dialog = new WheelViewDialog(this, "申请理由", reasons, 0);
            dialog.setOnSelectListener(new WheelViewDialog.OnSelectListener() {
                @Override
                public void select(int position, String item) {
                    mApplyReason.setText(item);
                }
            });
            dialog.show();
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: at least one checked sku, a
     * reason other than the "请选择" placeholder, a non-empty description, then each checked sku's
     * quantity and amount.
     */
    private void doSubmit() {
        String orderIds = getChildOrderIds();
        if (TextUtils.isEmpty(orderIds)) {
            Utils.showToast(getString(R.string.error_child_order_noenough, 1));
            return;
        }
        String reason = mApplyReason.getText().toString();
        if (TextUtils.isEmpty(reason) || TextUtils.equals("请选择", reason)) {
            Utils.showToast("请选择申请理由");
            return;
        }
        String description = mReasonDescription.getText().toString();
        if (TextUtils.isEmpty(description)) {
            Utils.showToast("问题描述不能为空额");
            return;
        }
        List<String> picList = mPhotoUploadView.getPhotoList();
        String applyMoney = getChildApplyMoney();
        // null means getChildApplyMoney has already shown the reason for rejecting the input.
        if (applyMoney == null) {
            return;
        }
        startProgressDialog();
        RequestParams params = new RequestParams();
        // Photo URLs are joined with ";". An empty list sends an empty string.
        params.put("picFiles", getPhotoFiles(picList));
        params.put("orderIds", orderIds);
        params.put("reason", reason);
        params.put("describe", description);
        params.put("applyMoney", applyMoney);
        String method = mType == OrderType.PLATFORM_TUIKUAN_APPLY ? "sellerApp/platform/purchase/order/refund/upload" : "sellerApp/purchase/order/refund/upload";
        HttpManager.request(method, params, 2, this);


    }

    /**
     * Joins the purchase sub-order numbers of the checked skus with ";". For example, checked "A1"
     * and "A3" give "A1;A3". Returns an empty string when none are checked.
     */
    private String getChildOrderIds() {
        List<OrderSkuItemView> skuItemViews = mOrderItemView.getSkuItemViews();
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        for (OrderSkuItemView skuItemView : skuItemViews) {
            if (skuItemView.isChecked()) {
                if (i > 0) {
                    buffer.append(";");
                }
                buffer.append(skuItemView.getOrderSkuData().getPurchaseSubOrderNum());
                i++;
            }
        }
        return buffer.toString();
    }

    /**
     * Walks the same sku list in the same order as getChildOrderIds, so each amount in the JSON
     * array lines up with its sub-order id. Each checked sku must have a quantity within its
     * purchase count and an amount within its maximum.
     */
    private String getChildApplyMoney() {
        BaseJSONArray moneyArray = new BaseJSONArray();
        List<OrderSkuItemView> skuItemViews = mOrderItemView.getSkuItemViews();
        for (OrderSkuItemView skuItemView : skuItemViews) {
            if (skuItemView.isChecked()) {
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
                moneyArray.put(skuItemView.getApplyMoney(OrderType.PLATFORM_TUIKUAN_APPLY));
            }
        }
        return moneyArray.toString();
    }

    /**
     * Joins the items with ";". For example, ["u1","u2"] gives "u1;u2".
     */
    private String getPhotoFiles(List<String> picList) {
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        for (String photo : picList) {
            if (i > 0) {
                buffer.append(";");
            }
            buffer.append(photo);
            i++;
        }
        return buffer.toString();
    }


    @Override
    public void callback(ResponseData data, int requestId) {
        // Returns before super.callback here, so a closing screen also skips the base handling.
        if (isFinishing()) {
            return;
        }
        super.callback(data, requestId);
        switch (requestId) {
            // If loading fails, the screen closes, since there is nothing to refund.
            case 0:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                    finish();
                } else {
                    bindTuiKuanData(data.getJsonResult());
                }
                break;
            case 1:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                } else {
                    // On success, "model" holds the uploaded image URL, which is shown next to the
                    // local file.
                    String url = data.getJsonResult().optString("model");
                    mPhotoUploadView.bindPhoto(mPhotoFile, url);
                }
                break;
            case 2:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                } else {
                    Utils.showToast("上传退款凭证成功");
                    // Flags the platform order detail screen to reload on resume, then closes.
                    new PreferenceHelper(this).saveBoolean("PlatformOrderDetail_RefreshOnResume",true);
                    finish();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Reveals the content before checking the skus. With no skus it shows a toast and closes;
     * otherwise OrderItemView builds the sku rows for mType.
     */
    private void bindTuiKuanData(BaseJSONObject jsonObject) {
        BaseJSONObject model = jsonObject.optBaseJSONObject("model");
        OrderGoodData goodData = new OrderGoodData(model);

        findViewById(R.id.scroll_content).setVisibility(View.VISIBLE);
        if (goodData.getSkus() == null || goodData.getSkus().size() <= 0) {
            Utils.showToast("子订单不存在");
            finish();
        } else {
            mOrderItemView.bindOrderData(goodData,mType);
        }
    }
}
