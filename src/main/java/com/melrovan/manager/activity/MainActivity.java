/*
 * Home screen that shows order counters, opens the list screens and routes push notification
 * intents to detail screens. On creation it registers itself with the application, where
 * LoginActivity can finish it, and handles any push extras in the launch intent. It also requests
 * the button permission list as request type 2 and stores it in preferences under "authBtns".
 * Every onResume requests the order counts as type 1, and callback tells the two replies apart by
 * that type.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrovan.manager.NalaApplication;
import com.melrovan.manager.R;
import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.IRequestCallBack;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.PreferenceHelper;
import com.melrovan.manager.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * One onClick serves all five buttons, and one callback serves both network requests.
 */
public class MainActivity extends AppCompatActivity implements IRequestCallBack, View.OnClickListener {

	/**
	 * Push type "reserve" or "order" selects the detail screen. The push value is forwarded to it
	 * as the order number.
	 */
	public static final String EXTRA_PUSH_TYPE ="extraPushType";
	public static final String EXTRA_PUSH_VALUE ="extraPushValue";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		/**
		 * 主界面的状态栏，需要从main_layout开始，沉浸状态栏，然后设置占位
		 */
		adjustStatusBar();


		findViewById(R.id.seller_order_list).setOnClickListener(this);
		findViewById(R.id.seller_reserve_list).setOnClickListener(this);
		findViewById(R.id.seller_after_sale).setOnClickListener(this);
		findViewById(R.id.seller_trading_history).setOnClickListener(this);
		findViewById(R.id.action_logout).setOnClickListener(this);

		NalaApplication.getInstance().saveMainActivity(this);
		PushAgent.getInstance(this).onAppStart();

		// Null means the launch intent is checked, on the first creation only: a recreated screen
		// still holds the push extras.
		if (savedInstanceState == null)
			dealPush(null);

		pullLatestAuth();
	}

	private void pullLatestAuth()
	{
		RequestParams requestParams = new RequestParams();
		HttpManager.request("sellerApp/platform/getBtnList",requestParams,2,this);
	}

	/**
	 * A running instance receives new push intents here. getIntent still returns the old intent,
	 * which is why dealPush takes the delivered intent as a parameter.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		dealPush(intent);
	}

	/**
	 * Example: type "order" with value "A1" opens PlatformOrderDetailActivity with extraOrderNum
	 * "A1". A missing or unknown type opens nothing, and a null type is handled because equals is
	 * called on the literal.
	 */
	private void dealPush(@Nullable Intent deliver)
	{
		Intent intent = deliver;
		if (intent==null)
			intent = getIntent();

		String type = intent.getStringExtra(EXTRA_PUSH_TYPE);
		String value = intent.getStringExtra(EXTRA_PUSH_VALUE);

		Intent newIntent = null;
		if ("reserve".equals(type))
		{
			newIntent = new Intent(this,ReserveDetailActivity.class);
			newIntent.putExtra("reserveOrderNum",value);
		}
		else if ("order".equals(type))
		{
			newIntent = new Intent(this,PlatformOrderDetailActivity.class);
			newIntent.putExtra("extraOrderNum",value);
		}
		if (newIntent!=null)
		{
			startActivity(newIntent);
		}
	}

	/**
	 * Requests the counts on every resume, so returning from a list screen shows fresh numbers.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		RequestParams requestParams = new RequestParams();
		HttpManager.request("sellerApp/platform/purchase/saleDelegate/orderCount",requestParams,1,this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Both list screens open at page 0, and the order list opens with ORDER_ALL. Logout clears the
	 * stored login and opens LoginActivity without finishing this screen itself; LoginActivity
	 * calls finishMainActivity shortly after it starts.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId())
		{
			case R.id.seller_order_list:
				intent = new Intent(this,PlatformOrderListActivity.class);
				intent.putExtra("extraOrderDate",PlatformOrderListActivity.ORDER_ALL);
				intent.putExtra("extraPageNum",0);
				break;
			case R.id.seller_reserve_list:
				intent = new Intent(this,ReserveOrderListActivity.class);
				intent.putExtra("extraPageNum",0);
				break;
			case R.id.seller_after_sale:
				intent = new Intent(this,OrderTuikuanActivity.class);
				break;
			case R.id.seller_trading_history:
				intent = new Intent(this,BillListActivity.class);
				break;
			case R.id.action_logout:
				new PreferenceHelper(this).clearLogin();
				intent = new Intent(this,LoginActivity.class);
				break;
		}
		if (intent!=null)
			startActivity(intent);
	}

	/**
	 * Type 1 fills the counter labels and type 2 stores permissions. A failed reply of either type
	 * is ignored without any message.
	 */
	@Override
	public void callback(ResponseData responseData, int requestType) {
		if (requestType==1)
		{
			if (!responseData.isErrorCaught())
			{
				BaseJSONObject jsonObject = responseData.getJsonResult().optBaseJSONObject("model");
				int todayOrderCount = jsonObject.optInt("todayCount");
				int yesterdayOrderCount = jsonObject.optInt("yesterdayCount");
				int paymentOrderCount = jsonObject.optInt("purchaseUnpayedCount");
				int paidOrderCount = jsonObject.optInt("purchasePayedCount");
				int shoukuanCount = jsonObject.optInt("reserveUnpayedCount");
				int fupiaoCount = jsonObject.optInt("reserveCheckedCount");
				int yanpiaoCount = jsonObject.optInt("reserveTailCheckCount");
				((TextView) findViewById(R.id.today_count)).setText("今日 " + todayOrderCount);
				((TextView) findViewById(R.id.yesterday_count)).setText("昨日 " + yesterdayOrderCount);
				((TextView) findViewById(R.id.purchase_unpayed_count)).setText("待付款 " + paymentOrderCount);
				((TextView) findViewById(R.id.purchase_payed_count)).setText("已付款 " + paidOrderCount);
				((TextView) findViewById(R.id.reserve_unpayed_count)).setText("订金待审 " + shoukuanCount);
				((TextView) findViewById(R.id.reserve_checked_count)).setText("订金已审 " + fupiaoCount);
				((TextView) findViewById(R.id.reserve_tail_check_count)).setText("尾款审核 " + yanpiaoCount);
			}
		}
		else if (requestType==2)
		{
			if (!responseData.isErrorCaught())
			{
				// Stored as the array's JSON text. A reply without the array leaves the previously
				// stored value in place.
				BaseJSONArray jsonArray = responseData.getJsonResult().optBaseJSONArray("model");
				if (jsonArray!=null)
				{
					new PreferenceHelper(this).saveString("authBtns",jsonArray.toString());
				}
			}
		}
	}
	/**
	 * The same placeholder logic as the login screen, applied to main_position.
	 */
	private void adjustStatusBar()
	{
		boolean immerseDone =  Utils.immerseStatusBar(this);
		boolean darkMode = Utils.setDarkMode(this);

		View positionView = findViewById(R.id.main_position);
		if (immerseDone)
		{
			ViewGroup.LayoutParams layoutParams = positionView.getLayoutParams();
			layoutParams.height = Utils.getStatusBarHeight(this);
			positionView.setLayoutParams(layoutParams);
			if (!darkMode)
			{
				positionView.setBackgroundResource(R.drawable.status_bar_back);
			}
		}
		else
		{
			positionView.setVisibility(View.GONE);
		}
	}
}
