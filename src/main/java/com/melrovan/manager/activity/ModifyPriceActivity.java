/*
 * Lets the user adjust prices on a reserve order or a common purchase order that arrives as a JSON
 * string in the launching intent, then uploads the changes as one JSON payload. onCreate parses
 * the JSON by type, and fillData builds one ModifyPriceItemView row per order item in the
 * container. calcuteTotalPrice recomputes the totals whenever a row price, the postage or the
 * deposit percentage changes. Picker choices for prepay or postpay, logistics company and cloud
 * status come back through onActivityResult and update the shared fields prePayFlag,
 * selectedLogistic and cloudFlag. Postage and the company list come from the server through
 * callback. Submit reads all of this state in generatePriceParam.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.entity.OrderData;
import com.melrovan.manager.entity.OrderGoodData;
import com.melrovan.manager.entity.ReserveDetailModel;
import com.melrovan.manager.entity.ReserveOrderItem;
import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.PreferenceHelper;
import com.melrovan.manager.utils.StringUtils;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.CustAlertDialog;
import com.melrovan.manager.widget.FocuesEditTextListener;
import com.melrovan.manager.widget.ModifyPriceItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Server replies arrive through the callback override, routed by the integer tag passed to each
 * HttpManager.request call.
 */
public class ModifyPriceActivity extends BaseActivity {

    /**
     * The postage request uses the literal tag 4, so it must not clash with these two values.
     */
    private static final int HTTP_TAG_MODIFY_PRICE = 0;
    private static final int HTTP_TAG_REQUEST_REFRESH_PURCHASE = 1;

    /**
     * The JSON string is parsed as a ReserveDetailModel or an OrderData, depending on the value
     * passed under IN_PARAM_TYPE.
     */
    public static final String IN_PARAM_JSON_DATA = "inParamJsonData";
    public static final String IN_PARAM_TYPE = "inParamType";

    public static final int TYPE_RESERVE = 0;
    public static final int TYPE_COMMON_ORDER = 1;

    /**
     * These values match the server's isPrePay field: refreshPostageData reads them and
     * generatePriceParam sends them back. The flag stays prepaid until a model or a server reply
     * overrides it.
     */
    private static final int POSTAGE_POSTPAY = 0;
    private static final int POSTAGE_PREPAY = 1;
    private int prePayFlag = POSTAGE_PREPAY;

    /**
     * Sent verbatim as the isCloud field of the payload.
     */
    private static final String CLOUD_YES = "Y";
    private static final String CLOUD_NO = "N";
    private String cloudFlag = CLOUD_NO;

    private EditText yunfeiEt;
    private EditText yufuPercentEt;
    private TextView totalPriceTv;
    private TextView shouldPayTv;
    private LinearLayout container;
    private Button submitBtn;

    private TextView prePayTv;
    private TextView logisticTv;
    private TextView cloudTv;

    /**
     * These are parallel lists: a name at index i belongs to the code at the same index.
     * selectedLogistic holds a code, and its display name is found through indexOf on the code
     * list.
     */
    private List<String> logisticNameList = new ArrayList<String>();
    private List<String> logisticCodeList = new ArrayList<String>();
    private String selectedLogistic;
    /**
     * Copied from the model's logisticsType and passed through unchanged as the payload's express
     * field.
     */
    private int express = 1;

    /**
     * Set once in onCreate. calcuteTotalPrice, requestPostage, submitModify and callback all
     * branch on it.
     */
    public int type;
    /**
     * Only the model that matches type gets filled. orderData is replaced again when a refresh
     * reply arrives.
     */
    private ReserveDetailModel reserveModel;
    private OrderData orderData;

    private PriceModifyIntf priceModifyIntf;
    private OnClickListener btnListener;

    private FocuesEditTextListener focuesEditTextListener = new FocuesEditTextListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run first, because the parsing branches and fillData write into the views
        // it looks up.
        setContentView(R.layout.activity_reserve_modify_price);
        initView();

        type = getIntent().getIntExtra(IN_PARAM_TYPE, TYPE_COMMON_ORDER); // defaults to common order

        String dataStr = getIntent().getStringExtra(IN_PARAM_JSON_DATA);

        // If the JSON fails to parse, the model stays null and the default flags are used by the
        // display code below.
        if (type == TYPE_RESERVE) { // reserve order
            try {
                reserveModel = new ReserveDetailModel(new BaseJSONObject(dataStr));
                prePayFlag = reserveModel.isPrePay;
                express = reserveModel.logisticsType;
                cloudFlag = reserveModel.isCloud;
                selectedLogistic = reserveModel.getSelectedCompany();
                logisticTv.setText(reserveModel.getLogisticsCompany());

                // These replace the lists created at field declaration, so any later clear() in
                // initLogisticList acts on the model's own lists.
                logisticCodeList = reserveModel.getLogisticCodeList();
                logisticNameList = reserveModel.getLogisticNameList();

                fillData(reserveModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == TYPE_COMMON_ORDER) {

            try {
                orderData = new OrderData(new BaseJSONObject(dataStr));
                prePayFlag = orderData.getIsPrePay();
                express = orderData.getLogisticsType();
                selectedLogistic = orderData.getSelectedCompany();
                logisticTv.setText(orderData.getLogisticsCompany());

                logisticCodeList = orderData.getLogisticCodeList();
                logisticNameList = orderData.getLogisticNameList();

                // Only the common-order branch changes the title.
                setTitle("进货单改价");

                fillData(orderData);
            } catch (JSONException e) {
                e.printStackTrace();

            }

        }
        // In postpay mode, postage is fixed at 0.00, made non-focusable and greyed.
        if (prePayFlag == POSTAGE_POSTPAY) {
            prePayTv.setText("到付");
            yunfeiEt.clearFocus();
            yunfeiEt.setFocusable(false);
            yunfeiEt.setText("0.00");
            yunfeiEt.setTextColor(getResources().getColor(R.color.text_c6));
            // The company name is only filled in when the model gave no display text and the
            // selected code appears in the code list.
            if (TextUtils.isEmpty(logisticTv.getText().toString()) && !TextUtils.isEmpty(selectedLogistic) && logisticCodeList.size() > 0) {
                int index = logisticCodeList.indexOf(selectedLogistic);
                if (index >= 0) {
                    logisticTv.setText(logisticNameList.get(index));
                }
            }
        } else {
            prePayTv.setText("预付");
            // When prepaid and no company is chosen yet, the server is asked for postage. Its
            // reply can also supply the company list and the selected company.
            if (TextUtils.isEmpty(selectedLogistic) && prePayFlag == POSTAGE_PREPAY) {
                requestPostage();
            }
        }

        if (cloudFlag.equals(CLOUD_YES)) {
            cloudTv.setText("是");
        } else {
            cloudTv.setText("否");
        }
    }

    private void initView() {
        container = (LinearLayout) findViewById(R.id.modify_price_container);
        submitBtn = (Button) findViewById(R.id.action_submit);
        yunfeiEt = (EditText) findViewById(R.id.postage_et);
        yunfeiEt.setOnFocusChangeListener(focuesEditTextListener);
        yufuPercentEt = (EditText) findViewById(R.id.modify_price_prepay_percentage);
        yufuPercentEt.setOnFocusChangeListener(focuesEditTextListener);
        totalPriceTv = (TextView) findViewById(R.id.modify_price_total);
        shouldPayTv = (TextView) findViewById(R.id.modify_price_should_pay);
        prePayTv = (TextView) findViewById(R.id.prePayTv);
        logisticTv = (TextView) findViewById(R.id.logisticTv);
        cloudTv = (TextView) findViewById(R.id.cloundTv);

        // One watcher is shared by the postage and percentage fields, so any edit to either field
        // recomputes both totals.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calcuteTotalPrice();
            }
        };

        yunfeiEt.addTextChangedListener(textWatcher);
        yufuPercentEt.addTextChangedListener(textWatcher);

        // One listener serves the submit button and the three picker rows, and dispatches on the
        // view id.
        btnListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.action_submit:

                        // This checks the displayed label rather than cloudFlag. When the label
                        // reads 否, the user must confirm cloud status first, and that dialog then
                        // submits.
                        if (cloudTv.getText().toString().equals("否")) {
                            showCloundAlert();
                        } else { // 当云仓订单为"是"，则直接提交
                            submitModify();
                        }

                        break;
                    case R.id.prePayLayout:
                        // Request code 10 asks for the prepay choice, which onActivityResult
                        // handles.
                        Intent intent = new Intent(ModifyPriceActivity.this, ArrayPickActivity.class);

                        intent.putExtra("extraArrayData", new String[]{"预付", "到付"});
                        intent.putExtra("pickSelected", prePayFlag == POSTAGE_PREPAY ? "预付" : "到付");
                        startActivityForResult(intent, 10);
                        break;
                    case R.id.logisticLayout:
                        Intent logisticIntent = new Intent(ModifyPriceActivity.this, ArrayPickActivity.class);
                        // The picker shows the display names. The current code is mapped to its
                        // name for preselection, and nothing is preselected if the code is not
                        // found.
                        String[] items = new String[logisticNameList.size()];
                        logisticNameList.toArray(items);
                        logisticIntent.putExtra("extraArrayData", items);

                        int idx = logisticCodeList.indexOf(selectedLogistic);
                        if (idx >= 0) {
                            logisticIntent.putExtra("pickSelected", logisticNameList.get(idx));
                        }
                        startActivityForResult(logisticIntent, 20);
                        break;
                    case R.id.cloundLayout:
                        Intent cloundInt = new Intent(ModifyPriceActivity.this, ArrayPickActivity.class);

                        cloundInt.putExtra("extraArrayData", new String[]{"是", "否"});
                        cloundInt.putExtra("pickSelected", cloudFlag.equals(CLOUD_YES) ? "是" : "否");
                        startActivityForResult(cloundInt, 30);
                        break;

                    default:
                        break;
                }
            }
        };


        findViewById(R.id.cloundLayout).setOnClickListener(btnListener);
        findViewById(R.id.prePayLayout).setOnClickListener(btnListener);
        findViewById(R.id.logisticLayout).setOnClickListener(btnListener);
        submitBtn.setOnClickListener(btnListener);

        Utils.showToast("长按sku可删除");

    }

    /**
     * Reloads the order detail from the server only when orderData has a positive activity adjust
     * price. The reply, under tag 1, rebuilds the rows. Otherwise it just recomputes the totals
     * locally.
     */
    public void requestRefreshPurchase() {
        if (orderData != null && orderData.getActivityAdjustPrice() > 0.0d) {
            RequestParams params = new RequestParams();
            params.put("id", orderData.getId()); // 进货单id
            HttpManager.request("sellerApp/platform/purchase/order/batchDetail", params, HTTP_TAG_REQUEST_REFRESH_PURCHASE, ModifyPriceActivity.this);
        } else {
            calcuteTotalPrice();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and null data are ignored. The codes 10, 20 and 30 match the three
        // pickers started in btnListener.
        if (resultCode != RESULT_CANCELED) {

            if (null != data) {
                if (requestCode == 10 && resultCode == RESULT_OK) {
                    String result = data.getStringExtra("outArrayResult");
                    prePayTv.setText(result);

                    // Choosing postpay zeroes the postage and recomputes right away. Choosing
                    // prepay re-enables the field and waits for the server postage, whose reply
                    // recomputes the totals.
                    if ("到付".equals(result)) {
                        prePayFlag = POSTAGE_POSTPAY;
                        yunfeiEt.clearFocus();
                        yunfeiEt.setFocusable(false);
                        yunfeiEt.setText("0.00");
                        yunfeiEt.setTextColor(getResources().getColor(R.color.text_c6));

                        calcuteTotalPrice();
                    } else {
                        yunfeiEt.setFocusable(true);
                        yunfeiEt.setFocusableInTouchMode(true);
                        yunfeiEt.requestFocus();
                        yunfeiEt.setTextColor(getResources().getColor(R.color.text_c0));

                        prePayFlag = POSTAGE_PREPAY;
                        requestPostage();
                    }
                } else if (requestCode == 20 && resultCode == RESULT_OK) {
                    String result = data.getStringExtra("outArrayResult");
                    logisticTv.setText(result);
                    // The chosen name is mapped back to its code by position. For example, with
                    // names [A, B] and codes [x, y], picking B gives index 1 and the code y.
                    int index = logisticNameList.indexOf(result);
                    selectedLogistic = logisticCodeList.get(index);
                    // A company change only affects postage when prepaid, so no request is made in
                    // postpay mode.
                    if (prePayFlag == POSTAGE_PREPAY) {
                        requestPostage();
                    }
                } else if (requestCode == 30 && resultCode == RESULT_OK) {
                    String result = data.getStringExtra("outArrayResult");
                    cloudTv.setText(result);
                    if ("是".equals(result)) {
                        cloudFlag = CLOUD_YES;
                    } else {
                        cloudFlag = CLOUD_NO;
                    }

                }
            }

        }
    }

    /**
     * The id is the reserve batch number or the purchase batch number, depending on type. The
     * reply is handled under tag 4 in callback.
     */
    private void requestPostage() {
        RequestParams params = new RequestParams();

        params.put("id", type == TYPE_RESERVE ? reserveModel.reserveBatchOrderNum : orderData.getPurchaseBatchOrderNum());
        params.put("logisticsCompany", selectedLogistic);
        HttpManager.request("sellerApp/platform/order/getPostagePrice", params, 4, ModifyPriceActivity.this);

    }

    public void submitModify() {

        RequestParams params = new RequestParams();
        // A null result means the percentage or postage text did not parse. A toast has already
        // been shown, so the method stops before the progress dialog opens.
        String adjustPriceParam = generatePriceParam();
        if (adjustPriceParam == null) {
            return;
        }
        params.put("adjustPriceParam", adjustPriceParam);

        String apiUrl = type == TYPE_RESERVE ? "sellerApp/platform/purchase/reserveOrder/batchAdjustPriceUpload" : "sellerApp/platform/purchase/order/batchAdjustPriceUpload";

        startProgressDialog();
        HttpManager.request(apiUrl, params, HTTP_TAG_MODIFY_PRICE, ModifyPriceActivity.this);
    }

    @Override
    public void callback(ResponseData responseData, int tag) {
        super.callback(responseData, tag);
        // Replies that arrive after the activity is finishing are dropped, so views are not
        // touched after finish().
        if (isFinishing()) {
            return;
        }
        switch (tag) {
            case HTTP_TAG_MODIFY_PRICE: {
                if (responseData.isErrorCaught()) {
                    Utils.showToast(responseData.getErrorMessage());
                } else {
                    Utils.showToast("改价成功");

                    // These flags are written to preferences so that the matching detail and list
                    // screens reload when they resume. The keys depend on type.
                    PreferenceHelper preferenceHelper = new PreferenceHelper(this);

                    if (type == TYPE_COMMON_ORDER) {
                        preferenceHelper.saveBoolean("PlatformOrderDetail_RefreshOnResume", true);
                        preferenceHelper.saveBoolean("PlatformOrderList_RefreshOnResume", true);
                    } else {
                        preferenceHelper.saveBoolean("ReserveOrderDetail_RefreshOnResume", true);
                        preferenceHelper.saveBoolean("ReserveOrderList_RefreshOnResume", true);
                    }

                    finish();
                }
                break;
            }
            case HTTP_TAG_REQUEST_REFRESH_PURCHASE: {
                if (responseData.isErrorCaught()) {
                    Utils.showToast(responseData.getErrorMessage());
                } else {
                    // Replaces orderData with the fresh model. fillData(OrderData) clears the
                    // container first, so rows are rebuilt rather than appended.
                    BaseJSONObject resultObj = responseData.getJsonResult();
                    BaseJSONObject modelObject = resultObj.optBaseJSONObject("model");
                    orderData = new OrderData(modelObject);
                    fillData(orderData);
                }
                break;
            }
            case 4: { // postage request
                if (responseData.isErrorCaught()) {
                    Utils.showToast("无法获取物流费用，请检查网络");
                } else {
                    refreshPostageData(responseData.getJsonResult());
                }
            }
            break;
        }
    }

    /**
     * The server's isPrePay overrides the local choice. The company lists are replaced only when a
     * non-empty array comes back. The postage text is then set from postagePrice in either mode.
     */
    private void refreshPostageData(BaseJSONObject result) {
        BaseJSONObject model = result.optBaseJSONObject("model");
        if (model != null) {
            BaseJSONArray logisticsArray = model.optBaseJSONArray("logisticsCompanys");
            if (logisticsArray != null && logisticsArray.length() > 0) {
                initLogisticList(logisticsArray);
            }

            prePayFlag = model.optInt("isPrePay");
            if (prePayFlag == POSTAGE_PREPAY) {
                yunfeiEt.setFocusable(true);
                yunfeiEt.setFocusableInTouchMode(true);
                yunfeiEt.requestFocus();
                yunfeiEt.setTextColor(getResources().getColor(R.color.text_c0));

                prePayTv.setText("预付");
            } else {
                yunfeiEt.clearFocus();
                yunfeiEt.setFocusable(false);
                yunfeiEt.setText("0.00");
                yunfeiEt.setTextColor(getResources().getColor(R.color.text_c6));
                prePayTv.setText("到付");
            }

            double logisticPrice = model.optDouble("postagePrice");
            selectedLogistic = model.optString("selectedCompany");
            // The server's selected company code is shown by name only when it appears in the
            // current code list.
            int index = logisticCodeList.indexOf(selectedLogistic);
            if (index >= 0) {
                logisticTv.setText(logisticNameList.get(index));
            }

            yunfeiEt.setText(Utils.formatMoney(logisticPrice));
            calcuteTotalPrice();
        }
    }

    /**
     * Both lists are cleared and refilled together so that their indices stay aligned. Each
     * entry's name field becomes the code, and its desc field becomes the display name.
     */
    private void initLogisticList(BaseJSONArray logisticsArray) {
        logisticNameList.clear();
        logisticCodeList.clear();
        int arrayLen = logisticsArray.length();
        for (int i = 0; i < arrayLen; i++) {
            BaseJSONObject company = logisticsArray.getJSONObject(i);
            String key = company.optString("name");
            String value = company.optString("desc");
            logisticNameList.add(value);
            logisticCodeList.add(key);
        }


    }

    /**
     * Builds the JSON by string formatting. The header fields come first, then an array holding
     * each row's getModifyParam text in container order. Returns null, after a toast, when either
     * number fails to parse.
     */
    private String generatePriceParam() {
        StringBuilder builder = new StringBuilder();

        int express = this.express;
        int percentage = 0;
        String logisticsCompany = selectedLogistic;

        try {
            // The percentage must parse as an integer here, even though calcuteTotalPrice accepts
            // decimals.
            percentage = Integer.parseInt(yufuPercentEt.getText().toString());
        } catch (Exception e) {
            Utils.showToast("定金占比输入有误");
            return null;
        }
        String isCloud = cloudFlag;
        int isPrePay = prePayFlag;

        float postagePrice = 0.0f;

        try {
            postagePrice = Float.parseFloat(yunfeiEt.getText().toString());
        } catch (Exception e) {
            Utils.showToast("物流费用输入有误");
            return null;
        }
        // Uses the reserve batch number whenever reserveModel is set, and the purchase batch
        // number otherwise.
        String purchaseBatchNum = reserveModel != null ? reserveModel.reserveBatchOrderNum : orderData.getPurchaseBatchOrderNum();

        // isPrePay and postagePrice are inserted without quotes, so they go out as JSON numbers.
        // The other fields go out as quoted strings.
        String format = "{\"express\":\"%s\",\"percentage\":\"%s\",\"logisticsCompany\":\"%s\",\"purchaseBatchOrderNum\":\"%s\",\"isCloud\":\"%s\",\"isPrePay\":%s,\"postagePrice\":%s,\"orderAdjustPriceRequestVOs\":[";
        // In postpay mode, postage is always sent as zero, whatever the field shows.
        if (isPrePay == POSTAGE_POSTPAY) {
            postagePrice = 0;
        }
        builder.append(String.format(format, express, percentage, logisticsCompany, purchaseBatchNum, isCloud, isPrePay, Utils.formatMoney(postagePrice)));
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            ModifyPriceItemView itemView = (ModifyPriceItemView) container.getChildAt(i);
            String modifyParam = itemView.getModifyParam();
            if (i != 0) {
                builder.append(",");
            }
            builder.append(modifyParam);
        }
        builder.append("]}");
        return builder.toString();
    }

    /**
     * Setting the postage and percentage text fires the watcher before any rows exist. The
     * calcuteTotalPrice call after the loop gives the real totals. The container is not cleared
     * here, and onCreate is its only caller.
     */
    private void fillData(ReserveDetailModel model) {
        yunfeiEt.setText(Utils.formatMoney(Double.parseDouble(model.postagePrice)));
        yufuPercentEt.setText(model.depositMoneyPercent + "");

        priceModifyIntf = new PriceModifyIntf() {
            @Override
            public void onPriceChange() {
                calcuteTotalPrice();
            }
        };

        if (model != null) {
            List<ReserveOrderItem> orders = model.getOrders();
            int len = orders.size();
            int margin = (int) getResources().getDimension(R.dimen.modify_price_interval);
            for (int i = 0; i < len; i++) {
                ModifyPriceItemView itemView = new ModifyPriceItemView(this);
                itemView.setPriceModifyCallback(priceModifyIntf);
                itemView.fillData(orders.get(i));

                // The first row gets no margin, and each later row gets a top margin of
                // modify_price_interval, spacing the rows evenly.
                if (i == 0) {
                    container.addView(itemView);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, margin, 0, 0);
                    container.addView(itemView, params);
                }
            }
            calcuteTotalPrice();
        }

    }

    private void fillData(OrderData model) {
        yunfeiEt.setText(Utils.formatMoney(Double.parseDouble(model.getPostagePrice())));
        // Hiding the percentage layout makes calcuteTotalPrice use 100 percent, so the payable
        // amount equals the full total.
        findViewById(R.id.reserve_percentage_layout).setVisibility(View.GONE);

        // Clearing is needed because this method runs again after a refresh reply.
        container.removeAllViews();

        priceModifyIntf = new PriceModifyIntf() {
            @Override
            public void onPriceChange() {
                calcuteTotalPrice();
            }
        };

        if (model != null) {
            List<OrderGoodData> orders = model.getOrders();
            int len = orders.size();
            int margin = (int) getResources().getDimension(R.dimen.modify_price_interval);
            for (int i = 0; i < len; i++) {

                ModifyPriceItemView itemView = new ModifyPriceItemView(this);
                itemView.setPriceModifyCallback(priceModifyIntf);
                itemView.fillData(orders.get(i));

                if (i == 0) {
                    container.addView(itemView);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, margin, 0, 0);
                    container.addView(itemView, params);
                }
            }
            calcuteTotalPrice();
        }


    }

    /**
     * Sums every row's total. For common orders it subtracts the batch activity adjust price, and
     * it adds postage only when prepaid. For example, rows of 100 and 50 with an adjustment of 10
     * give 140; with postage 12 the total shows 152, and at 30 percent the amount paid is
     * 140×0.3+12=54.
     */
    private void calcuteTotalPrice() {
        int count = container.getChildCount();
        double totalPrice = 0d;
        double activityAdjustPrice = 0d;
        float postagePriceTv = 0f;
        float yufuPercentage = 0f;

        for (int i = 0; i < count; i++) {
            ModifyPriceItemView itemView = (ModifyPriceItemView) container.getChildAt(i);
            totalPrice += itemView.getTotalPrice();
        }
        if (type == TYPE_COMMON_ORDER) {
            activityAdjustPrice = orderData.getBatchOrderActivityAdjustPrice();
            totalPrice -= activityAdjustPrice;
        }

        // Postage stays 0 in postpay mode. Unparseable postage turns the field border red and
        // returns, leaving both totals as they were.
        if (prePayFlag == POSTAGE_PREPAY) {
            yunfeiEt.setBackgroundResource(R.drawable.gray_border_shape);
            String postagePrice = yunfeiEt.getText().toString();
            if (!TextUtils.isEmpty(postagePrice)) {
                try {
                    postagePriceTv = Float.parseFloat(postagePrice);
                } catch (Exception e) {
                    yunfeiEt.setBackgroundResource(R.drawable.red_border_shape);
                    return;
                }
            }
        }


        double totalWithPostage = totalPrice + postagePriceTv;
        if (prePayFlag == POSTAGE_PREPAY) {
            totalPriceTv.setText(Html.fromHtml("<font color='#bb1d2b'>" + Utils.formatMoney(totalWithPostage) + "</font> (含运费¥<font color='#bb1d2b'>" + postagePriceTv + "元)"));
        } else {
            totalPriceTv.setText(Html.fromHtml("<font color='#bb1d2b'>" + Utils.formatMoney(totalWithPostage) + "</font> (不含运费)"));
        }


        // A hidden percentage layout means a common order, so the whole goods total is due.
        if (findViewById(R.id.reserve_percentage_layout).getVisibility() == View.GONE) {
            yufuPercentage = 100f;
        } else {
            String yufuPercent = yufuPercentEt.getText().toString();
            yufuPercentEt.setBackgroundResource(R.drawable.gray_border_shape);
            if (!TextUtils.isEmpty(yufuPercent)) {
                try {
                    yufuPercentage = Float.parseFloat(yufuPercent);
                } catch (Exception e) {
                    yufuPercentEt.setBackgroundResource(R.drawable.red_border_shape);
                    return;
                }

            }
        }

        // deposit share of the goods total, plus the full postage
        double totalPracticalPaidTv = totalPrice * yufuPercentage / 100.0 + postagePriceTv;

        String actuallyPaid = prePayFlag == POSTAGE_PREPAY ? "实付：<font color='#bb1d2b'>" + StringUtils.formatPrice(totalPracticalPaidTv) + "</font> (含运费<font color='#bb1d2b'>¥" + postagePriceTv + "</font>元)" : "实付：<font color='#bb1d2b'>" + StringUtils.formatPrice(totalPracticalPaidTv) + "</font> (不含运费)";
        shouldPayTv.setText(Html.fromHtml(actuallyPaid));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted only when some row reports a change. Edits to postage,
        // percentage or the flags alone do not trigger the prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK && isModified()) {
            showAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (isModified()) {
                showAlert();
                return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first listener passed to setInfo submits the changes. The second leaves the screen
     * without saving.
     */
    private void showAlert() {
        CustAlertDialog custAlertDialog = new CustAlertDialog(this);
        custAlertDialog.setInfo("您修改的价格尚未保存，是否保存？", new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitModify();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        custAlertDialog.show();
    }

    /**
     * Records the user's answer in cloudFlag and in the label, then submits. Either answer leads
     * to submission. The inline comments mark which listener maps to 否 and which to 是.
     */
    private void showCloundAlert() {
        final CustAlertDialog alertDialog = new CustAlertDialog(this);
        alertDialog.setCancelText("是");
        alertDialog.setConfirmText("否");
        alertDialog.setInfo("此订单是否为云仓订单？", new OnClickListener() {
            @Override
            public void onClick(View v) { //否
                cloudFlag = CLOUD_NO;
                cloudTv.setText("否");
                submitModify();
                alertDialog.dismiss();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) { //是
                cloudFlag = CLOUD_YES;
                cloudTv.setText("是");
                submitModify();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Returns true as soon as any row reports a change, checking the rows in container order.
     */
    private boolean isModified() {
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            ModifyPriceItemView itemView = (ModifyPriceItemView) container.getChildAt(i);
            if (itemView.isModified()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each row calls this back when its price changes, and the activity recomputes the totals in
     * response.
     */
    public interface PriceModifyIntf {
        void onPriceChange();
    }
}
