/*
 * Shows a submitted refund without editing. onCreate sends the refund number from the intent to
 * the platform refund detail endpoint as request 0. callback passes the response's "model" to
 * RefundData. Its order goods fill OrderItemView in TUIKUAN_ORDER_DETAIL mode, next to the reason,
 * the description and one inflated row per photo URL. Errors only show a toast; the screen stays
 * open.
 */
package com.melrovan.manager.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.entity.OrderGoodData;
import com.melrovan.manager.entity.OrderType;
import com.melrovan.manager.entity.RefundData;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.ImageLoaderUtil;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.OrderItemView;

/**
 * 订单退款详情
 */
public class TuikuanDetailActivity extends BaseActivity {
    /**
     * Intent key for the refund number, which is sent to the server as "refundNum".
     */
    public static final String EXTRA_ORDER_NUM = "extraOrderNum";
    private TextView mApplyReason;
    private TextView mApplyDescription;
    private OrderItemView mOrderItemView;
    private LinearLayout mPhotoContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuikuan_detail);
        mOrderItemView = (OrderItemView) findViewById(R.id.order_item);
        mPhotoContainer = (LinearLayout) findViewById(R.id.photo_container);
        mApplyReason = (TextView) findViewById(R.id.apply_reason);
        mApplyDescription = (TextView) findViewById(R.id.apply_description);

        String orderNum = getIntent().getStringExtra(EXTRA_ORDER_NUM);
        startProgressDialog();
        RequestParams params = new RequestParams();
        params.put("refundNum", orderNum);
        HttpManager.request("sellerApp/platform/purchase/refund/detail", params, 0, this);
    }

    @Override
    public void callback(ResponseData data, int requestId) {
        // Returns before super.callback, so a closing screen skips the base handling as well.
        if (isFinishing()) {
            return;
        }
        super.callback(data, requestId);
        switch (requestId) {
            case 0:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                } else {
                    bindTuiKuanData(data.getJsonResult());
                }
                break;
            default:
                break;
        }

    }




    /**
     * The content is shown even when there are no skus; the reason, description and photos are
     * still filled in.
     */
    private void bindTuiKuanData(BaseJSONObject jsonObject) {
        findViewById(R.id.scroll_content).setVisibility(View.VISIBLE);
        BaseJSONObject model = jsonObject.optBaseJSONObject("model");
        RefundData refundData = new RefundData(model);
        OrderGoodData goodData = refundData.getOrderGoodData();
        if (goodData.getSkus() == null || goodData.getSkus().size() <= 0) {
            Utils.showToast("子订单不存在");
        } else {
            mOrderItemView.bindOrderData(goodData,OrderType.TUIKUAN_ORDER_DETAIL);
        }
        mApplyReason.setText(refundData.getReason());
        mApplyDescription.setText(refundData.getDescription());
        // Clears earlier photo rows so binding again does not duplicate them.
        mPhotoContainer.removeAllViews();
        int i = 0;
        for (String url : refundData.getPicUrls()) {
            View photoView = getPhotoView(url, i);
            mPhotoContainer.addView(photoView);
            i++;
        }

    }

    /**
     * Inflates one photo row and loads the URL into it. The divider is hidden only for index 0, so
     * three URLs give rows with the divider gone, visible, visible.
     */
    private View getPhotoView(String url, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_tuikuan_photo, null);
        View divider = view.findViewById(R.id.divider);
        ImageView photoImageView = (ImageView) view.findViewById(R.id.photo);
        divider.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
        ImageLoaderUtil.displayImage(url, photoImageView);
        return view;
    }
}
