/*
 * Shows one purchase order, fetched by the order number passed in the intent, and offers the
 * buttons its state allows. onCreate resets two preference flags, finds the views and calls
 * netWorkRequest. The reply comes back through callback with request code 0 and goes to
 * bindOrderData, which fills the header, adds one row per goods entry and sets up the bottom
 * buttons through bindActionDone. onResume reads the two flags to either close the screen or fetch
 * the order again. Button clicks open the price-change or address-selection screens, using
 * mOrderData from the last successful bind.
 */
package com.melrovan.manager.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.entity.OrderData;
import com.melrovan.manager.entity.OrderGoodData;
import com.melrovan.manager.entity.OrderSkuData;
import com.melrovan.manager.entity.OrderType;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.PreferenceHelper;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.OrderItemView;

import java.util.List;

/**
 * 采购订单详情页
 *
 */
public class PlatformOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key. When it is true at onResume, the screen finishes, and this check wins over
     * REFRESH_ONRESUME.
     */
    public static final String FINISH_ONRESUME = "PlatformOrderDetail_FinishOnResume";
    /**
     * Preference key. When it is true at onResume, it is cleared and the order is requested again.
     */
    public static final String REFRESH_ONRESUME = "PlatformOrderDetail_RefreshOnResume";
    /**
     * Intent extra holding the order number. It is also the key used to pass a goods entry's
     * purchase order number to the refund apply screen.
     */
    public static final String EXTRA_ORDER_NUM = "extraOrderNum";
    private LayoutInflater mInflater;
    private TextView mOrderNum;
    private TextView buyerMemoTv;
    private TextView mOrderTime;
    private TextView mOrderPayTime;
    private TextView mOrderStatus;
    private TextView mOrderSupplier;
    private TextView mOrderOwner;
    private TextView mOrderTotalMoney;
    private TextView mOrderReceiver;
    private TextView mOrderAddress;
    private LinearLayout mOrderGoodContainer;
    private TextView mActionDoneRight;
    private TextView mActionDoneLeft;

    /**
     * Set only by bindOrderData after a successful response, so it is null until the first reply
     * arrives. The bottom-button click handlers read it.
     */
    private OrderData mOrderData;
    private String mOrderNumStr;
    /**
     * Reset to false after each detail response, whether the request succeeded or failed.
     */
    protected boolean isPullRefresh = false;
    private View scrollContent;
    private PreferenceHelper preferenceHelper;

    /**
     * Raw values from the response model, kept so bindActionDone can decide whether the left
     * button appears. It appears only for deliveryType "HK" together with storageType "A".
     */
    private String deliveryType;
    private String storageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_order_detail);
        mInflater = LayoutInflater.from(this);
        preferenceHelper = new PreferenceHelper(this);
        // Both flags are cleared at creation, so a value left from an earlier visit cannot trigger
        // a finish or an extra reload on the first resume.
        preferenceHelper.saveBoolean(REFRESH_ONRESUME, false);
        preferenceHelper.saveBoolean(FINISH_ONRESUME, false);
        initView();
        // Read before netWorkRequest because the request sends this value as its "id" parameter.
        mOrderNumStr = getIntent().getStringExtra(EXTRA_ORDER_NUM);
        netWorkRequest();
    }

    private void initView() {
        mOrderNum = (TextView) findViewById(R.id.order_num);
        mOrderTime = (TextView) findViewById(R.id.order_time);
        mOrderPayTime = (TextView) findViewById(R.id.order_pay_time);
        mOrderOwner = (TextView) findViewById(R.id.order_owner);
        mOrderStatus = (TextView) findViewById(R.id.order_status);
        mOrderSupplier = (TextView) findViewById(R.id.order_supplier);
        buyerMemoTv = (TextView) findViewById(R.id.buyerMemoTv);
        mOrderTotalMoney = (TextView) findViewById(R.id.order_total_money);
        mOrderReceiver = (TextView) findViewById(R.id.order_receiver);
        mOrderAddress = (TextView) findViewById(R.id.order_address);
        mOrderGoodContainer = (LinearLayout) findViewById(R.id.item_good_container);
        mActionDoneRight = (TextView) findViewById(R.id.action_done_right);
        mActionDoneRight.setOnClickListener(this);
        mActionDoneLeft = (TextView) findViewById(R.id.action_done_left);
        mActionDoneLeft.setOnClickListener(this);
        scrollContent = findViewById(R.id.scroll_content);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.detail_menu) {
            // The order number is passed under the key "extraOrderId" rather than EXTRA_ORDER_NUM.
            Intent intent = new Intent(this, OrderOperateActivity.class);
            intent.putExtra("extraOrderId", mOrderNumStr);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean refreshOnResume = preferenceHelper.getBoolean(REFRESH_ONRESUME, false);
        boolean finishOnResume = preferenceHelper.getBoolean(FINISH_ONRESUME, false);
        // The finish flag is not cleared here; the next instance's onCreate resets it.
        if (finishOnResume) finish();
        else if (refreshOnResume) {
            // The flag is cleared before reloading, so later resumes do not fetch again unless it
            // is set anew.
            preferenceHelper.saveBoolean(REFRESH_ONRESUME, false);
            netWorkRequest();
        }
    }

    // 数据请求
    private void netWorkRequest() {
        // 详情页面（包括头部信息，包括商品信息）
        startProgressDialog();

        RequestParams params = new RequestParams();
        params.put("id", mOrderNumStr);
        // Request code 0 routes the reply to case 0 in callback, with this activity as the
        // receiver.
        HttpManager.request("sellerApp/platform/purchase/order/batchDetail", params, 0, this);
    }

    // 绑定订单数据
    private void bindOrderData(BaseJSONObject jsonObject) {
        // OrderData is built from this model object, and deliveryType and storageType are read
        // from it directly further down.
        BaseJSONObject model = jsonObject.optBaseJSONObject("model");
        OrderData orderData = new OrderData(model);
        this.mOrderData = orderData;
        mOrderNum.setText(getResources().getString(R.string.order_num, orderData.getPurchaseBatchOrderNum()));
        // A long press copies the batch order number to the clipboard. Returning false leaves the
        // event unconsumed.
        mOrderNum.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(orderData.getPurchaseBatchOrderNum());
                Utils.showToast("订单编号已复制");
                return false;
            }
        });
        // The memo is set only when it is non-empty; otherwise the view keeps whatever text it
        // already had.
        if (!TextUtils.isEmpty(orderData.buyerMemo)) {
            buyerMemoTv.setText(orderData.buyerMemo);
        }
        mOrderTime.setText(getResources().getString(R.string.order_time, orderData.getOrderCreateTime()));
        // The pay-time line is hidden both for an empty value and for the literal string "null".
        if (TextUtils.isEmpty(orderData.getOrderPayTime()) || TextUtils.equals("null", orderData.getOrderPayTime())) {
            mOrderPayTime.setVisibility(View.GONE);
        } else {
            mOrderPayTime.setText(getResources().getString(R.string.order_pay_time, orderData.getOrderPayTime()));
            mOrderPayTime.setVisibility(View.VISIBLE);
        }
        mOrderStatus.setText(Html.fromHtml("订单状态：<font color='#bb1d2b'>" + orderData.getStatusText() + "</font>"));
        // With isPrePay equal to 1, the amount is shown together with its postage, for example
        // "¥100 (含运费¥10)". Any other value marks the amount as excluding postage.
        if (orderData.getIsPrePay() == 1) {
            mOrderTotalMoney.setText(Html.fromHtml("订单金额：</font><font color='#bb1d2b'>¥"
                    + orderData.getPayPrice()
                    + "</font> (含运费<font color='#bb1d2b'>¥"
                    + orderData.getPostagePrice() + "</font>)"));
        } else {
            mOrderTotalMoney.setText(Html.fromHtml("订单金额：</font><font color='#bb1d2b'>¥"
                    + orderData.getPayPrice() + "</font> (不含运费)"));
        }
        deliveryType = model.optString("deliveryType");
        storageType = model.optString("storageType");
        // The storage suffix is added only for "HK" delivery. For example, storageType "A" gives "
        // (A仓)" after the supplier name.
        String storageTypeStr = "HK".equals(deliveryType) ? " (" + storageType + "仓)" : "";
        mOrderSupplier.setText("供  应  商：" + orderData.suppliersName + storageTypeStr);
        mOrderReceiver.setText("收  货  人：" + orderData.getReceiver() + " " + orderData.getPhone());
        mOrderOwner.setText("采  购  商：" + orderData.getOrderOwnerPhone() + " " + orderData.getOrderOwnerName());
        mOrderAddress.setText(orderData.getProvince() + orderData.getCity() + orderData.getArea() + orderData.getLocation());
        // 动态填充商品item
        mOrderGoodContainer.removeAllViews();
        // Rows are added in the order of the list that OrderData returns. The container is emptied
        // just above this, so a reload replaces the rows instead of appending to them.
        List<OrderGoodData> orders = orderData.getOrders();
        for (OrderGoodData good : orders) {
            View itemView = initGoodItemView(good, orderData.getStatus());
            mOrderGoodContainer.addView(itemView);
        }
        bindActionDone(orderData);
    }

    // 操作区逻辑
    private void bindActionDone(OrderData orderData) {
        // Both buttons are hidden first, so a reload after a status change does not leave an old
        // button showing.
        mActionDoneLeft.setVisibility(View.GONE);
        mActionDoneRight.setVisibility(View.GONE);
        // Only "UNPAYED" can show buttons. This also requires the stored permission string to
        // contain "BTN_ORDER_CHANGEPRICE". The right button then reads as change-price, and the
        // left button is added only for HK delivery with storage A.
        switch (orderData.getStatus()) {
            case "UNPAYED":
                String addAuthBtns = preferenceHelper.getAuthBtns();
                if (!TextUtils.isEmpty(addAuthBtns) && addAuthBtns.contains("BTN_ORDER_CHANGEPRICE")) {
                    mActionDoneRight.setVisibility(View.VISIBLE);
                    mActionDoneRight.setText(R.string.action_change_price);
                    findViewById(R.id.order_bottom_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_shadow).setVisibility(View.VISIBLE);
                    if ("HK".equals(deliveryType) && "A".equals(storageType))
                        mActionDoneLeft.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    // 初始化商品Item
    private View initGoodItemView(final OrderGoodData goodData, String orderStatus) {
        // The row is inflated without a parent and added by the caller. Its per-goods action
        // container is hidden, and divider2 is made invisible, so it keeps its space. orderStatus
        // is passed in but not read here.
        View itemGood = mInflater.inflate(R.layout.item_order_detail_good, null);
        OrderItemView orderItemView = (OrderItemView) itemGood.findViewById(R.id.order_item);
        View divider2 = itemGood.findViewById(R.id.divider2);
        itemGood.findViewById(R.id.action_container).setVisibility(View.GONE);
        divider2.setVisibility(View.INVISIBLE);
        // 将商品数据显示到商品item上
        orderItemView.bindOrderData(goodData, OrderType.PLATFORM_ORDER_DETAIL);
        return itemGood;
    }

    /**
     * Returns true as soon as any SKU has a status outside REFUND, CLOSED, UNRECEIVED, UNPAYED and
     * CANCELED. An empty SKU list returns false.
     */
    private boolean couldApplyTuikuan(OrderGoodData orderGoodData) {
        List<OrderSkuData> skus = orderGoodData.getSkus();
        int size = skus.size();
        for (int index = 0; index < size; index++) {
            OrderSkuData skuData = skus.get(index);
            String status = skuData.getStatus();
            if (!"REFUND".equals(status) && !"CLOSED".equals(status)
                    && !"UNRECEIVED".equals(status) && !"UNPAYED".equals(status)
                    && !"CANCELED".equals(status)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The clicked button's text selects the action. For action_left and action_right, the
        // goods entry is taken from the view's tag.
        switch (v.getId()) {
            case R.id.action_left:
            case R.id.action_right:
                doAction(((TextView) v).getText().toString(), (OrderGoodData) v.getTag());
                break;
            case R.id.action_done_right:
                doActionDone(((TextView) v).getText().toString(), mOrderData);
                break;
            case R.id.action_done_left:
                // The address selection screen receives the user id and batch order number from
                // mOrderData.
                Intent intent = new Intent(PlatformOrderDetailActivity.this, ErpAddressSelectActivity.class);
                intent.putExtra("userId", mOrderData.getUserId());
                intent.putExtra("orderNum", mOrderData.getPurchaseBatchOrderNum());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void doAction(String actionTitle, OrderGoodData goodData) {
        // Only the after-sales label matches here. It opens the refund apply screen for this goods
        // entry's purchase order number; any other label does nothing.
        if (TextUtils.equals(actionTitle, getString(R.string.action_platform_shouhou))) {
            Intent intent = new Intent(PlatformOrderDetailActivity.this, TuikuanApplyActivity.class);
            intent.putExtra(EXTRA_ORDER_NUM, goodData.getPurchaseOrderNum());
            intent.putExtra("extraOrderType", OrderType.PLATFORM_TUIKUAN_APPLY);
            startActivity(intent);
        }
    }

    private void doActionDone(String actionTitle, OrderData orderData) {
        // The label is compared with the change-price string set by bindActionDone. On a match,
        // the order's raw JSON is passed on as the input to the price screen.
        if (TextUtils.equals(actionTitle, getString(R.string.action_change_price))) {
            Intent intent = new Intent(PlatformOrderDetailActivity.this, ModifyPriceActivity.class);
            intent.putExtra("inParamJsonData", orderData.jsonStr);
            startActivity(intent);
        }
    }

    @Override
    public void callback(ResponseData data, int requestCode) {
        // Replies that arrive while the activity is finishing are dropped before any view is
        // touched.
        if (isFinishing()) return;
        super.callback(data, requestCode);
        switch (requestCode) {
            case 0:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                } else {
                    // The content becomes visible only on success. On error, a toast is shown and
                    // the content is left as it was.
                    scrollContent.setVisibility(View.VISIBLE);
                    bindOrderData(data.getJsonResult());
                }
                isPullRefresh = false;
                break;
            default:
                break;
        }
    }
}
