/*
 * Renders one SKU line of an order and collects the refund amount and count typed for it.
 * bindOrderData stores the data and order type, then decides each status, logistics, checkbox and
 * refund view's text and visibility from that type and the SKU status. The checked flag lives in
 * the OrderSkuData object, and the checkbox's selected state mirrors it. Clicks are dispatched by
 * view id in onClick and reported to the listener set through setOrderClickListener. The
 * validation and JSON methods read the refund edit boxes directly.
 */
package com.melrovan.manager.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.activity.LogisticsTrackActivity;
import com.melrovan.manager.entity.OrderSkuData;
import com.melrovan.manager.entity.OrderType;
import com.melrovan.manager.http.BaseJSONObject;

public class OrderSkuItemView extends FrameLayout implements View.OnClickListener {

	/**
	 * Set by bindOrderData. onClick, the check methods, the logistics joiners, canApplyMoney,
	 * canApplyNum and getApplyMoney all dereference it, so they need a prior bind.
	 */
	private OrderSkuData mOrderSkuData;

	private ImageView mCheckbox;

	private TextView mName;

	private TextView mTotal;

	private TextView mLogisticse;

	private TextView mStatus;

	private TextView mConfirmShouhuo;

	private View mTuikuanContainer;

	// 申请金额
	private TextView mTuikuanTotalMoney;

	// 已退款金额
	private TextView mTuikuanMoney;

	// 申请金额编辑框
	private EditText mTuikuanApplyMoney;

	// 退款数量
	private TextView mTuikuanNum;

	private View mTuikuanNumContainer;

	// 申请数量
	private TextView mTuiKuanApplyNum;

	// 申请数量编辑框
	private EditText mTuiKuanInputNum;
	// 订单类型
	private OrderType mType;

	/**
	 * May stay null; every callback site checks it before calling.
	 */
	private OrderItemView.OrderClickListener mOrderClickListener;

	public OrderSkuItemView(Context context) {
		this(context, null);
	}

	public OrderSkuItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OrderSkuItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Only the checkbox, logistics line and confirm button get this as click listener, and
		// these are the three ids onClick handles.
		inflate(context, R.layout.item_order_sku, this);
		mCheckbox = (ImageView) findViewById(R.id.item_sku_checkbox);
		mCheckbox.setOnClickListener(this);

		mName = (TextView) findViewById(R.id.item_sku_name);
		mTotal = (TextView) findViewById(R.id.item_sku_total);
		mLogisticse = (TextView) findViewById(R.id.item_sku_logisticse);
		mLogisticse.setOnClickListener(this);

		mStatus = (TextView) findViewById(R.id.item_sku_status);
		mConfirmShouhuo = (TextView) findViewById(R.id.item_sku_confirm_shouhou);
		mConfirmShouhuo.setOnClickListener(this);

		mTuikuanContainer = findViewById(R.id.item_sku_tuikuan_container);
		mTuikuanTotalMoney = (TextView) findViewById(R.id.item_sku_tuikuan_total_money);
		mTuikuanMoney = (TextView) findViewById(R.id.item_sku_tuikuan_money);
		mTuikuanApplyMoney = (EditText) findViewById(R.id.item_sku_tuikuan_apply_money);
		mTuiKuanApplyNum = (TextView) findViewById(R.id.item_sku_tuikuan_apply_num);
		mTuiKuanInputNum = (EditText) findViewById(R.id.item_sku_tuikuan_input_num);
		mTuikuanNumContainer = findViewById(R.id.item_sku_tuikuan_num_container);
		mTuikuanNum = (TextView) findViewById(R.id.item_sku_tuikuan_number);
	}

	public void bindOrderData(OrderSkuData data, OrderType type) {
		mOrderSkuData = data;
		mType = type;
		Log.i("TAG", "mTYPe--->" + mType);
		mName.setText(data.getSpecification());
		// For a price of 9.9 and a count of 2, this shows a colored ¥9.9 followed by × 2.
		mTotal.setText(Html.fromHtml("<font color='#bb1d2b'>¥" + data.getPrice() + "</font>"
				+ " × " + data.getSkuCount()));

		// A non-empty logistics list shows the company name followed by the comma-joined codes. An
		// empty or null list shows a placeholder only when the data says logistics are expected,
		// and otherwise hides the line.
		if (data.getLogisticses() != null && data.getLogisticses().size() > 0) {
			mLogisticse.setText(Html.fromHtml("物流信息：<font color='#284799'>"
					+ data.getLogisticsCommpanyName() + getLogisticseCodes() + "</font>"));
			mLogisticse.setVisibility(View.VISIBLE);
		} else {
			if (data.shouldContainLogisticses()) {
				mLogisticse.setText("物流信息：暂无");
				mLogisticse.setVisibility(View.VISIBLE);

			} else {
				mLogisticse.setVisibility(View.GONE);
			}
		}
		// The two reserve order types read the reserve status text; every other type reads the
		// regular status text.
		if (mType == OrderType.TUIKUAN_RESERVE_APPLY || mType == OrderType.PLATFORM_TUIKUAN_RESERVE_APPLY) {
			mStatus.setText(data.getReserveStatusText());
		} else {
			mStatus.setText(data.getStatusText());
		}
		// The checkbox and refund container are reset before the type branches, so any type not
		// handled below leaves both hidden.
		mCheckbox.setVisibility(GONE);
		// The selected state comes from the data's checked flag, so rebinding the same data keeps
		// the selection.
		mCheckbox.setSelected(isDataChecked());
		mTuikuanContainer.setVisibility(GONE);
		String datastatus = this.mOrderSkuData.getStatus();
		
		if (mType == OrderType.TUIKUAN_APPLY) {

			// Only RECEIVED lines get a usable checkbox and money box. INVISIBLE on the others
			// keeps the checkbox's space so rows stay aligned.
			if (TextUtils.equals("RECEIVED", datastatus)) {
				mCheckbox.setVisibility(VISIBLE);
				mTuikuanApplyMoney.setVisibility(View.VISIBLE);
				mTuikuanMoney.setVisibility(View.GONE);
				mTuikuanContainer.setVisibility(View.VISIBLE);
			} else {
				mCheckbox.setVisibility(INVISIBLE);
				mTuikuanContainer.setVisibility(View.GONE);
			}

		} else if (mType == OrderType.PLATFORM_TUIKUAN_APPLY) {
			mCheckbox.setVisibility(VISIBLE);
			// REFUND, CLOSED and UNRECEIVED lines show a disabled checkbox image, and their refund
			// container stays hidden from the reset above.
			if("REFUND".equals(datastatus)||"CLOSED".equals(datastatus)||"UNRECEIVED".equals(datastatus)){
				mCheckbox.setImageResource(R.drawable.checkbox_selected_unable);	
				mCheckbox.setEnabled(false);

			}else{
			// The image and enabled state are set again here because an earlier bind with a
			// blocked status may have disabled them.
			mCheckbox.setImageResource(R.drawable.checkbox_selector);
			mCheckbox.setEnabled(true);
			mTuikuanApplyMoney.setVisibility(View.VISIBLE);
			mTuikuanMoney.setVisibility(View.GONE);
			mTuikuanContainer.setVisibility(View.VISIBLE);
			mTuikuanTotalMoney.setVisibility(View.VISIBLE);
			mTuikuanNumContainer.setVisibility(View.VISIBLE);
			mTuiKuanApplyNum.setVisibility(View.VISIBLE);
			mTuiKuanInputNum.setVisibility(View.VISIBLE);
			}
		} else if (mType == OrderType.TUIKUAN_ORDER_DETAIL) {
			// Detail mode shows the read-only refunded amount in place of the money edit box, and
			// hides the count edit box.
			mTuikuanContainer.setVisibility(View.VISIBLE);
			mTuikuanApplyMoney.setVisibility(View.GONE);
			mTuikuanMoney.setVisibility(View.VISIBLE);
			mTuikuanTotalMoney.setVisibility(View.VISIBLE);
			mTuikuanNumContainer.setVisibility(View.VISIBLE);
			mTuiKuanApplyNum.setVisibility(View.VISIBLE);
			mTuiKuanInputNum.setVisibility(View.GONE);
		} else if (mType == OrderType.PLATFORM_TUIKUAN_RESERVE_APPLY) {
			// The reserve-apply type shows both the editable amount and the already-refunded
			// amount.
			mTuikuanContainer.setVisibility(View.VISIBLE);
			mTuikuanApplyMoney.setVisibility(View.VISIBLE);
			mTuikuanMoney.setVisibility(View.VISIBLE);
			mTuikuanTotalMoney.setVisibility(View.VISIBLE);
			mTuikuanNumContainer.setVisibility(View.VISIBLE);
			mTuiKuanApplyNum.setVisibility(View.VISIBLE);
			mTuiKuanInputNum.setVisibility(View.VISIBLE);

		}
		if (TextUtils.isEmpty(data.getPayPrice())) {
			mTuikuanApplyMoney.setSelection(data.getPayPrice().length());
		}

		// Detail mode uses fixed labels and raw values; the other types format the refundable cap
		// and the requested count into their label strings.
		if (mType == OrderType.TUIKUAN_ORDER_DETAIL) {
			mTuiKuanApplyNum.setText(getResources().getString(R.string.shouhou_apply_detial_number));
			mTuikuanTotalMoney.setText(getResources()
					.getString(R.string.shouhou_apply_detial_total_money));
			mTuikuanMoney.setText(data.getApplyMoney());
			mTuikuanNum.setText("" + data.getSkuRefundCount());
		} else {
			if (mType == OrderType.PLATFORM_TUIKUAN_APPLY) {
				mTuikuanTotalMoney.setText(getResources().getString(
						R.string.shouhou_apply_total_money, "¥" + data.getPayPrice()));



			} else {

				// A PAYED line takes its cap from getPayPrice and any other status from
				// getPayedPrice. canApplyMoney uses the same rule, so the shown cap matches the
				// checked cap.
				if (TextUtils.equals("PAYED", datastatus)) {
					mTuikuanTotalMoney.setText(getResources().getString(
							R.string.shouhou_apply_total_money, "¥" + data.getPayPrice()));
				} else {
					mTuikuanTotalMoney
							.setText(getResources().getString(
									R.string.shouhou_apply_total_money,
									"¥" + data.getPayedPrice()));
				}
			}
			mTuiKuanApplyNum.setText(getResources().getString(R.string.shouhou_apply_number)
					+ data.getSkuCount());
			mTuikuanMoney.setText(getResources().getString(R.string.shouhou_apply_money,
					data.getApplyMoney()));
		}

		// 确认收货只有 待收货的状态，并且每一个都可以确认收货
		if (mType == OrderType.ORDER_DETAIL
				&& TextUtils.equals(data.getStatus(), "UNRECEIVED")) {
			mConfirmShouhuo.setVisibility(View.VISIBLE);
			mStatus.setVisibility(View.GONE);
		} else {
			// CANCELED and UNPAYED lines hide both the status text and the confirm button.
			if (TextUtils.equals(datastatus, "CANCELED")
					|| TextUtils.equals("UNPAYED", datastatus)) {
				mStatus.setVisibility(View.GONE);
				mConfirmShouhuo.setVisibility(View.GONE);
			} else {
				mStatus.setVisibility(View.VISIBLE);
				mConfirmShouhuo.setVisibility(View.GONE);
			}
		}
	}

	public OrderSkuData getOrderSkuData() {
		return mOrderSkuData;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.item_sku_confirm_shouhou:
				if (mOrderClickListener != null) {
					mOrderClickListener.confirmShouhuo(mOrderSkuData.getPurchaseSubOrderNum());
				}
				break;
			case R.id.item_sku_checkbox:
				// The data's flag is toggled before the listener recomputes the total, so the new
				// state is already in place when the total is computed.
				setChecked(!isDataChecked());
				if (mOrderClickListener != null) {
					mOrderClickListener.computeTotalMoney();
				}
				break;
			case R.id.item_sku_logisticse:
				String logisticseIds = getLogisticseIds();
				// Tracking opens only when at least one logistics id exists. The ids travel as one
				// semicolon-joined extra.
				if (!TextUtils.isEmpty(logisticseIds)) {
					Intent intent = new Intent(getContext(), LogisticsTrackActivity.class);
					intent.putExtra("extraLogisticCompanyName",
							mOrderSkuData.getLogisticsCommpanyName());
					intent.putExtra("extraLogisticIds", logisticseIds);
					getContext().startActivity(intent);
				}
				break;
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the divider's space, so hiding it does not change the row
	 * height.
	 */
	public void hideBottomLine() {
		View divider = findViewById(R.id.divider);
		divider.setVisibility(View.INVISIBLE);
	}

	/**
	 * Joins ids with semicolons, e.g. ids 11 and 12 give 11;12. A null or empty list gives an
	 * empty string.
	 */
	public String getLogisticseIds() {
		StringBuffer sb = new StringBuffer();
		if (mOrderSkuData.getLogisticses() != null) {
			for (int i = 0; i < mOrderSkuData.getLogisticses().size(); i++) {
				if (i != 0) {
					sb.append(";");
				}
				sb.append(mOrderSkuData.getLogisticses().get(i).getLogisticsId());
			}
		}
		return sb.toString();
	}

	/**
	 * Comma-joined codes, e.g. A1,B2, are appended after the company name in the logistics line.
	 */
	public String getLogisticseCodes() {
		StringBuffer sb = new StringBuffer();
		if (mOrderSkuData.getLogisticses() != null) {
			for (int i = 0; i < mOrderSkuData.getLogisticses().size(); i++) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append(mOrderSkuData.getLogisticses().get(i).getLogisticsCode());
			}
		}
		return sb.toString();
	}

	public boolean isChecked() {
		return isDataChecked();
	}

	/**
	 * Writes the data flag first and then mirrors it on the checkbox, keeping the two in step.
	 */
	public void setChecked(boolean checked) {
		setDataChecked(checked);
		mCheckbox.setSelected(checked);
	}

	private void setDataChecked(boolean checked) {
		mOrderSkuData.setChecked(checked);
	}

	private boolean isDataChecked() {
		return mOrderSkuData.isChecked();
	}

	public void setOrderClickListener(OrderItemView.OrderClickListener orderClickListener) {
		mOrderClickListener = orderClickListener;
	}

	public BaseJSONObject getApplyMoney(OrderType orderType) {
		String applyMoney = mTuikuanApplyMoney.getText().toString();
		String inputNum = mTuiKuanInputNum.getText().toString();
		BaseJSONObject jsonObject = new BaseJSONObject();
		// The order number comes from the orderType argument, not mType: the purchase sub-order
		// number for PLATFORM_TUIKUAN_APPLY, the reserve sub-order number otherwise.
		jsonObject.put(
				"orderNum",
				orderType == OrderType.PLATFORM_TUIKUAN_APPLY ? mOrderSkuData
						.getPurchaseSubOrderNum() : mOrderSkuData.getReserveSubOrderNum()
				);
		// Amount and count are sent as the raw edit-box text; nothing here validates them.
		jsonObject.put("applyMoney", applyMoney);
		jsonObject.put("skuCount", inputNum);
		return jsonObject;
	}

	/**
	 * 退款金额
	 */
	public boolean canApplyMoney() {
		String applyMoney = mTuikuanApplyMoney.getText().toString();
		if (TextUtils.isEmpty(applyMoney)) {
			return false;
		}
		String status = mOrderSkuData.getStatus();
		// The cap follows the same rules as the total label in bindOrderData. For example, with a
		// cap of 50, an entry of 30 passes and an entry of 60 fails. Both strings must parse as
		// doubles, or Double.parseDouble throws NumberFormatException.
		String maxMoney = "0";
		if (mType == OrderType.PLATFORM_TUIKUAN_APPLY) {
			maxMoney = mOrderSkuData.getPayPrice();
		} else {
			if (TextUtils.equals("PAYED", status)) {
				maxMoney = mOrderSkuData.getPayPrice();
			} else {
				maxMoney = mOrderSkuData.getPayedPrice();
			}
		}
		if (Double.parseDouble(applyMoney) <= Double.parseDouble(maxMoney)) {
			return true;
		}
		return false;
	}

	/**
	 * 退款金额是否为空
	 */
	public boolean isApplyMoneyEmpty() {
		String applyMoney = mTuikuanApplyMoney.getText().toString();
		if (TextUtils.isEmpty(applyMoney)) {
			return true;
		}
		return false;
	}

	public boolean isApplyNumEmpty() {
		String applyNum = mTuiKuanInputNum.getText().toString();
		if (TextUtils.isEmpty(applyNum)) {
			return true;
		}
		return false;
	}

	public boolean canApplyNum() {
		String applyNum = mTuiKuanInputNum.getText().toString();
		// With a SKU count of 3, an entry of 2 passes and an entry of 4 fails. The text must be an
		// integer, or Integer.parseInt throws NumberFormatException.
		int maxNum = mOrderSkuData.getSkuCount();
		if (Integer.parseInt(applyNum) <= maxNum) {
			return true;
		}
		return false;
	}

	public void showBottomLine() {
		View divider = findViewById(R.id.divider);
		divider.setVisibility(View.VISIBLE);
	}
}
