/*
 * Shows the details of one reserve batch order to the seller and offers the actions its status
 * allows. onCreate reads the order number from the intent and asks the server for the batch
 * detail. callback passes the "model" object to fillData, which fills the text views and adds one
 * item view per order. It then calls processUpBottomStatus, which picks the bottom buttons from
 * the status and the saved auth buttons. Every bottom button shares one listener that routes on
 * the button's tag. Two preference flags, cleared in onCreate, let other screens ask this one to
 * reload or close when it resumes.
 */
package com.melrovan.manager.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.entity.ReserveDetailModel;
import com.melrovan.manager.entity.ReserveOrderItem;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.PreferenceHelper;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.ReserveDetailItemView;

import java.util.List;

public class ReserveDetailActivity extends BaseActivity {
	public static final String EXTRA_ORDER_NUM = "extraOrderNum";
	/**
	 * Passed to every ReserveDetailItemView through setType so each item row is drawn in the
	 * seller variant.
	 */
	public static final int TYPE_SELLER = 2;
	
	/**
	 * Request tag given to HttpManager in refresh and matched in callback, so only the detail
	 * response reaches fillData.
	 */
	private static final int HTTP_TAG_REFRESH = 1;
	
	/**
	 * Tag values stored on the bottom buttons and compared by bottomListener. The ERP button's tag
	 * is fixed in initView; the small button's tag is reassigned by processUpBottomStatus for each
	 * status.
	 */
	private static final String BOTTOM_ACTION_SELLER_AUDIT = "6";
	private static final String BOTTOM_ACTION_SELLER_TAIL_AUDIT = "7";
	private static final String BOTTOM_ACTION_ERP_ADDRESS = "8";
	
	private TextView orderNumTv;
	private TextView orderTimeTv;
	private TextView orderPriceTv;
	private TextView paidMoneyTv;
	private TextView supplierTv;
	private TextView paidRateTv;
	private TextView receiverTv;
	private TextView addressTv;
	private TextView buyerMemoTv;
	private Button smallButton;

	private Button bigButton;
	private Button erpButton;
	private LinearLayout container;
	/**
	 * Stays null until the first successful response; the options menu checks it before using it.
	 */
	private ReserveDetailModel dataModel;
	private String orderNum;
	private TextView allFeeTv;
	
	private View.OnClickListener bottomListener;
	private PreferenceHelper preferenceHelper;

	private TextView payTimeTv;

	private String requestAction;

	private View bottomFlexLayout;

	private View bottomFlexLeftLayout;

	/**
	 * Preference keys other screens can set to true; onResume reads them to reload the detail or
	 * close this screen.
	 */
	public static final String REFRESH_ONRESUME = "ReserveOrderDetail_RefreshOnResume";
	public static final String FINISH_ONRESUME = "ReserveOrderDetail_FinishOnResume";
	
	/**
	 * Intent key whose value is sent as the "orderNum" request parameter on every refresh.
	 */
	public static final String EXTRA_ORDER_NUMB = "reserveOrderNum"; //预约订单编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_detail);
		
		preferenceHelper = new PreferenceHelper(this);
		// Both flags are reset so a value left from an earlier visit cannot trigger a reload or
		// close on the first onResume.
		preferenceHelper.saveBoolean(REFRESH_ONRESUME, false);
		preferenceHelper.saveBoolean(FINISH_ONRESUME, false);
		
		// Must run before refresh, which uses container to clear the item list.
		initView();
		
		Intent intent = getIntent();
		orderNum = intent.getStringExtra(EXTRA_ORDER_NUMB);
		
		requestAction = "sellerApp/platform/purchase/reserveOrder/batchDetail";
		refresh();	
	}
	
	private void initView() {
		orderNumTv = (TextView) findViewById(R.id.reserve_order_num);
	    orderTimeTv = (TextView) findViewById(R.id.reserve_order_time);
		payTimeTv = (TextView) findViewById(R.id.reserve_order_pay_time);
	    orderPriceTv = (TextView) findViewById(R.id.reserve_order_price);
	    paidMoneyTv = (TextView) findViewById(R.id.reserve_order_paid_money);
	    supplierTv = (TextView) findViewById(R.id.reserve_supplier);
	    paidRateTv = (TextView) findViewById(R.id.reserve_order_paid_rate);
	    receiverTv = (TextView) findViewById(R.id.reserve_receiver);
	    addressTv = (TextView) findViewById(R.id.reserve_address);
	    buyerMemoTv = (TextView) findViewById(R.id.buyerMemoTv);
		container = (LinearLayout) findViewById(R.id.reserve_detail_order_container);
		bigButton = (Button) findViewById(R.id.reserve_detail_big_button);
		smallButton = (Button) findViewById(R.id.reserve_detail_action_button);
		erpButton = (Button) findViewById(R.id.modify_erp_address);
		// The ERP button's tag is set once because its only action is the address editor; its
		// listener is attached only when processUpBottomStatus shows it.
		erpButton.setTag(BOTTOM_ACTION_ERP_ADDRESS);
		allFeeTv = (TextView) findViewById(R.id.reserve_detail_all_fee);
		
		bottomFlexLayout = findViewById(R.id.reserve_bottom_flex_layout);
		bottomFlexLeftLayout = findViewById(R.id.reserve_bottom_flex_left);
		
		bottomListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tags set on the buttons are Strings, so toString returns the same value that
				// is compared below.
				String tag = v.getTag().toString();
				if (BOTTOM_ACTION_SELLER_AUDIT.equals(tag)) {
					sellerAudit();
				} else if (BOTTOM_ACTION_SELLER_TAIL_AUDIT.equals(tag)) {
					tailAudit();
				}else if(BOTTOM_ACTION_ERP_ADDRESS.equals(tag)){
					//修改ERP地址
					Intent intent = new Intent(ReserveDetailActivity.this, ErpAddressSelectActivity.class);
					// Sends the user id and batch order number from the most recently loaded
					// model.
					intent.putExtra("userId", dataModel.userId);
					intent.putExtra("orderNum",dataModel.reserveBatchOrderNum);
					startActivity(intent);
				}
			}
		};
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_detail, menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.detail_menu) {
			// Before the detail has loaded, a tap on the item is consumed but opens nothing.
			if (dataModel != null) {
				Intent intent = new Intent(this, OrderOperateActivity.class);
				// The operation screen receives the model id, not the batch order number shown on
				// screen.
				intent.putExtra("extraOrderId", dataModel.id);
				startActivity(intent);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void tailAudit() {
		Intent intent = new Intent(this, TailPayAuditActivity.class);
		// Both audit screens get the model's jsonStr as one extra instead of separate fields.
		intent.putExtra("inParamJsonData", dataModel.jsonStr);
		startActivity(intent);
	}

	private void sellerAudit() {
		Intent intent = new Intent(this, ModifyPriceActivity.class);
		intent.putExtra("inParamType", ModifyPriceActivity.TYPE_RESERVE);
		intent.putExtra("inParamJsonData", dataModel.jsonStr);
		startActivity(intent);
	}
	
	private void refresh() {
		startProgressDialog();
		
		// The bottom bar is hidden and the old item rows are removed while a reload runs.
		// Otherwise actions for a stale status could be tapped before the new response arrives.
		findViewById(R.id.reserve_bottom).setVisibility(View.GONE);
		container.removeAllViews();
		
		RequestParams params = new RequestParams();
		params.put("orderNum", orderNum);
		HttpManager.request(requestAction, params,
				HTTP_TAG_REFRESH, this);
	}
	
	@Override
	public void callback(ResponseData data, int tag) {
		super.callback(data, tag);
		// A response can arrive after the screen has started closing, so the views are not touched
		// then.
		if (isFinishing()) {
			return;
		}
		
		// On an error or a missing JSON result only a toast is shown, so the bottom bar stays
		// hidden and the item list stays empty.
		if (data.isErrorCaught() || data.getJsonResult() == null) {
			Utils.showToast(data.getErrorMessage());
		} else {
			switch (tag) {
			case HTTP_TAG_REFRESH:
				BaseJSONObject dataJSONObject = data.getJsonResult().optBaseJSONObject("model");
				fillData(dataJSONObject);
				break;

			default:
				break;
			}
		}
	}
	
	private void fillData(BaseJSONObject dataJSONObject) {
		// The scroll content is made visible only once a successful response has been received.
		findViewById(R.id.scroll_content).setVisibility(View.VISIBLE);
		dataModel = new ReserveDetailModel(dataJSONObject);
		
	    orderNumTv.setText("订单编号：" + dataModel.reserveBatchOrderNum);
		orderNumTv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Utils.showToast("订单编号已复制");
				ClipboardManager manager = (ClipboardManager) ReserveDetailActivity.this.getSystemService(CLIPBOARD_SERVICE);
				manager.setText(dataModel.reserveBatchOrderNum);
				// Returning false leaves the long press unconsumed after the number has been
				// copied.
				return false;
			}
		});
	    orderTimeTv.setText("下单时间：" + dataModel.orderCreateTime);
	    payTimeTv.setText("订金支付时间：" + dataModel.depositMoneyPayTime);

	    // The memo is set only when it is non-empty; otherwise the view keeps its layout text.
	    if (!TextUtils.isEmpty(dataModel.buyerMemo))
	    	buyerMemoTv.setText(dataModel.buyerMemo);
	    
	    // Built as HTML so the amounts appear in red. For example, totalPrice 120, isPrePay 1 and
	    // postagePrice 10 give "订单总额：¥120 (含运费¥10)". Any other isPrePay value gives "订单总额：¥120
	    // (不含运费)".
	    String orderPrice = "订单总额：" + "<font color='#bb1d2b'>" + "¥" + dataModel.totalPrice + "</font>" 
	    						+ " (" + (dataModel.isPrePay == 1 ? ("含运费" + "<font color='#bb1d2b'>" + "¥" + dataModel.postagePrice + "</font>" + ")") : "不含运费)");
	    orderPriceTv.setText(Html.fromHtml(orderPrice));
	    
	    String paidPrice = "已付金额：" + "<font color='#bb1d2b'>" + "¥" + dataModel.payPrice + "</font>";
	    paidMoneyTv.setText(Html.fromHtml(paidPrice));
	    
	    // The percent is shown as stored; for example, 30 becomes "支付比例：30%".
	    String percent = "支付比例：" + "<font color='#bb1d2b'>" + dataModel.depositMoneyPercent + "%" + "</font>";
	    paidRateTv.setText(Html.fromHtml(percent));
	    
	    String storageType = "";
	    // Only HK delivery gets a storage suffix; for example, storageType "A" gives " (A仓)".
	    if("HK".equals(dataModel.deliveryType)){
	    	storageType = " (" + dataModel.storageType + "仓)";	
	    }
	    supplierTv.setText("供  应  商：" + dataModel.suppliersName + storageType);

	    receiverTv.setText("收  件  人：" + dataModel.receiver + " " + dataModel.phone);
	    addressTv.setText(dataModel.province 
	    		+ dataModel.city 
	    		+ dataModel.area
	    		+ " " + dataModel.location);
	    
	    container.removeAllViews();
	    List<ReserveOrderItem> items = dataModel.getOrders();
	    // Adds one item view per order in the model's list order. An empty list leaves the
	    // container empty.
	    for (int i = 0, count = items.size(); i < count; i++) {
	    	ReserveOrderItem item = items.get(i);
	    	ReserveDetailItemView itemView = new ReserveDetailItemView(this);
	    	itemView.setType(TYPE_SELLER);
	    	itemView.filData(item);
	    	container.addView(itemView);
	    }
	    
	    // Runs after dataModel is assigned because the button logic reads its deliveryType and
	    // storageType.
	    processUpBottomStatus(dataModel.status);
	}
	
	private void processUpBottomStatus(String status) {
		boolean needShow = false;
		// Hidden unless this status offers it again below.
		erpButton.setVisibility(View.GONE);
		
		// For these two statuses the audit button appears only if the saved auth buttons contain
		// BTN_INDENT_CHANGEPRICE. This is a substring match; without it needShow stays false and
		// the bar is hidden.
		if ("UNPAYED".equals(status) || "CHECKFINISH".equals(status)) {
			String authBtns = preferenceHelper.getAuthBtns();
			if (!TextUtils.isEmpty(authBtns) && authBtns.contains("BTN_INDENT_CHANGEPRICE")) {
				// INVISIBLE rather than GONE keeps the left area's space, so the button's position
				// in the bar does not shift.
				bottomFlexLeftLayout.setVisibility(View.INVISIBLE);
				smallButton.setText("审核订单");
				smallButton.setTag(BOTTOM_ACTION_SELLER_AUDIT);
				smallButton.setOnClickListener(bottomListener);
				needShow = true;
				
				//增加“仓库-修改ERP地址”按钮
				if("HK".equals(dataModel.deliveryType) && "A".equals(dataModel.storageType)){
					//A仓修改地址
					erpButton.setVisibility(View.VISIBLE);
					erpButton.setOnClickListener(bottomListener);
				}
			}
		} else if ("DEPOSITPAYED".equals(status) || "PAYED".equals(status)) {
			paidMoneyTv.setVisibility(View.VISIBLE);
			paidRateTv.setVisibility(View.VISIBLE);
			bottomFlexLeftLayout.setVisibility(View.INVISIBLE);
			smallButton.setText("审核订单");
			smallButton.setTag(BOTTOM_ACTION_SELLER_TAIL_AUDIT);
			smallButton.setOnClickListener(bottomListener);
			needShow = true;
		}
		
		
		// Any status not matched above hides the whole bottom bar.
		if (needShow) {
			findViewById(R.id.reserve_bottom).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.reserve_bottom).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		boolean needRefresh = preferenceHelper.getBoolean(REFRESH_ONRESUME, false);
		boolean needFinish = preferenceHelper.getBoolean(FINISH_ONRESUME, false);
		
		// Finish takes priority over refresh. The finish flag is not cleared here, while the
		// refresh flag is cleared before reloading so each request causes one reload.
		if (needFinish) {
			finish();
		} else if (needRefresh) {
			preferenceHelper.saveBoolean(REFRESH_ONRESUME, false);
			refresh();
		}
	}
}
