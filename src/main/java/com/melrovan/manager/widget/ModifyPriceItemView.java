/*
 * Shows one goods entry on the price-change screen: image, title, a running total, and one
 * editable ModifyPriceSkuItemView row per SKU inside skuContainer. Either fillData overload builds
 * the rows, records the order number and the order kind in skuType, and sums price times count for
 * the first total. Every row shares one PriceModifyIntf, which forwards edits to
 * priceModifyCallback and recomputes the total from the rows currently in the container. A long
 * press on a row asks for confirmation and then sends a cancel request; on success the row is
 * removed and preference flags make other screens refresh on resume. getModifyParam writes the
 * remaining rows as a JSON request body.
 */
package com.melrovan.manager.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.activity.ModifyPriceActivity;
import com.melrovan.manager.activity.ModifyPriceActivity.PriceModifyIntf;
import com.melrovan.manager.entity.OrderGoodData;
import com.melrovan.manager.entity.OrderSkuData;
import com.melrovan.manager.entity.ReserveDetailSkuItem;
import com.melrovan.manager.entity.ReserveOrderItem;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.IRequestCallBack;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.ImageLoaderUtil;
import com.melrovan.manager.utils.PreferenceHelper;
import com.melrovan.manager.utils.Utils;

import java.util.List;

public class ModifyPriceItemView extends FrameLayout {

	/**
	 * The order kind decides which preference keys deleteSku sets; skuType starts as the common
	 * kind until a fillData overload sets it.
	 */
	private static final int TYPE_COMMON_ORDER = 1;
	private static final int TYPE_RESERVE = 2;

	private ImageView picImage;
	private TextView titleTv;
	private TextView totalPriceTv;
	private LinearLayout skuContainer;
	/**
	 * Written as purchaseOrderNum by getModifyParam; it stays null until a fillData overload runs.
	 */
	private String orderNumber;
	private int skuType=TYPE_COMMON_ORDER;

	public ModifyPriceItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * May be null and is checked before each use. The row listener reads this field when it fires,
	 * so setting it after fillData still takes effect.
	 */
	private PriceModifyIntf priceModifyCallback;

	public ModifyPriceItemView(Context context) {
		this(context, null);
	}

	public ModifyPriceItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with this as the root attaches the layout as children, so the findViewById
		// calls below can find them.
		inflate(context, R.layout.item_modify_price, this);
		picImage = (ImageView) findViewById(R.id.modify_price_image);
		titleTv = (TextView) findViewById(R.id.modify_price_title);
		totalPriceTv = (TextView) findViewById(R.id.modify_price_price);
		skuContainer = (LinearLayout) findViewById(R.id.modify_price_detail_item_container);
	}

	/**
	 * Rows are appended to skuContainer and never cleared, so the method expects one call per
	 * view. Float.parseFloat fails on a non-numeric or null price.
	 */
	public void fillData(final ReserveOrderItem reserveOrderItem) {
		orderNumber=reserveOrderItem.reserveOrderNum;
		skuType=TYPE_RESERVE;
		ImageLoaderUtil.displayImage(reserveOrderItem.itemPicUrl, picImage);
		titleTv.setText(reserveOrderItem.title);
		final List<ReserveDetailSkuItem> skuItems = reserveOrderItem.getSkus();
		final int size = skuItems.size();
		float price = 0f;
		// One listener instance is shared by every row built below.
		PriceModifyIntf intf = new PriceModifyIntf() {

			@Override
			public void onPriceChange() {
				if (priceModifyCallback != null) {
					priceModifyCallback.onPriceChange();
				}
				// The total is summed from the container's current children, so removed rows drop
				// out and rows with text that is not a number add 0.
				totalPriceTv.setText(Html.fromHtml("合计：<font color='#bb1d2b'>¥" + Utils.formatMoney(getTotalPrice())));
			}
		};
		for (int i = 0; i < size; i++) {
			final ReserveDetailSkuItem skuItem = skuItems.get(i);
			final ModifyPriceSkuItemView itemView = new ModifyPriceSkuItemView(getContext());
			itemView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showWarnDialog(itemView);
					// Returning false leaves the long click unconsumed.
					return false;
				}
			});
			itemView.setModifyCallback(intf);
			itemView.fillData(skuItem);
			skuContainer.addView(itemView);
			// For example, price "12.50" with skuCount 3 adds 37.5 to the first total.
			price += Float.parseFloat(skuItem.price) * skuItem.skuCount;
			// The last row gets the done action, on which the row hides the keyboard; earlier rows
			// get next, which moves focus on. Only this overload hides the last row's divider.
			if (i == size - 1) {
				itemView.setImeOptions(EditorInfo.IME_ACTION_DONE);
				itemView.hideBottomLine();
			} else {
				itemView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}
		}
		// The first total comes from the data rather than the edit fields; it matches
		// getTotalPrice while each field still holds its loaded price.
		totalPriceTv.setText(Html.fromHtml("合计：<font color='#bb1d2b'>¥" + Utils.formatMoney(price)));
	}

	private void showWarnDialog(final ModifyPriceSkuItemView itemView) {
		CustAlertDialog dialog = new CustAlertDialog(getContext());
		dialog.setInfo("即将删除该sku商品，是否确认删除?", new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSku(itemView);
			}
		});
		dialog.show();
	}

	protected Dialog mProgressDialog;

	/**
	 * Sends the row's sub-order number as id with request code 1. The progress dialog is created
	 * on first use and reused for later deletes.
	 */
	private void deleteSku(final ModifyPriceSkuItemView itemView) {
		RequestParams rp = new RequestParams();
		rp.put("id", itemView.getSubOrderNum());
		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(this.getContext());
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		HttpManager.request("sellerApp/platform/purchase/order/purchaseSubOrderCancel", rp, 1, new IRequestCallBack() {
			@Override
			public void callback(ResponseData res, int requestCode) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Every error shows its message. Result code 5008 also sets the finish and refresh
				// flags for this order kind and finishes the host, which must be an Activity.
				if (res.isErrorCaught()) {
					Utils.showToast(res.getErrorMessage());
					if(res.getResultCode()==5008){
						PreferenceHelper helper=new PreferenceHelper(getContext());
						if(skuType==TYPE_COMMON_ORDER){
							helper.saveBoolean("PlatformOrderDetail_FinishOnResume", true);
							helper.saveBoolean("PlatformOrderList_RefreshOnResume", true);
						}else if(skuType==TYPE_RESERVE){
							helper.saveBoolean("ReserveOrderDetail_FinishOnResume", true);
							helper.saveBoolean("ReserveOrderList_RefreshOnResume", true);
						}
						((Activity)getContext()).finish();
					}
				} else {
					// On success the row leaves the container, so later totals and getModifyParam
					// skip it. The cast on the next line requires the host to be a
					// ModifyPriceActivity.
					skuContainer.removeView(itemView);
					((ModifyPriceActivity) getContext()).requestRefreshPurchase();
					PreferenceHelper helper=new PreferenceHelper(getContext());
					if(skuType==TYPE_COMMON_ORDER){
						helper.saveBoolean("PlatformOrderDetail_RefreshOnResume", true);
						helper.saveBoolean("PlatformOrderList_RefreshOnResume", true);
					}else if(skuType==TYPE_RESERVE){
						helper.saveBoolean("ReserveOrderDetail_RefreshOnResume", true);
						helper.saveBoolean("ReserveOrderList_RefreshOnResume", true);
					}
					Utils.showToast("删除成功");
				}
			}
		});
	}

	/**
	 * A row whose text is no number counts as 0.
	 */
	public float getTotalPrice() {
		// With no rows the loop does not run and the result is 0.
		int skuItemCount = skuContainer.getChildCount();
		float totalItemPrice = 0f;
		for (int i = 0; i < skuItemCount; i++) {
			ModifyPriceSkuItemView skuItemView = (ModifyPriceSkuItemView) skuContainer.getChildAt(i);
			totalItemPrice += skuItemView.getTotalPrice();
		}
		return totalItemPrice;
	}

	/**
	 * Stops at the first changed row. Each row compares strings, so "10" against a loaded "10.00"
	 * counts as changed.
	 */
	public boolean isModified() {
		int skuItemCount = skuContainer.getChildCount();
		for (int i = 0; i < skuItemCount; i++) {
			ModifyPriceSkuItemView skuItemView = (ModifyPriceSkuItemView) skuContainer.getChildAt(i);
			if (skuItemView.isModified()) {
				return true;
			}
		}
		return false;
	}

	public void setPriceModifyCallback(PriceModifyIntf callback) {
		this.priceModifyCallback = callback;
	}

	/**
	 * For example, order "A1" with two rows gives {"purchaseOrderNum":
	 * "A1","subOrderAdjustPriceRequestVOs":[row1,row2]}. A comma goes before every row except the
	 * first, and with no rows the array is empty.
	 */
	public String getModifyParam() {
		StringBuilder builder = new StringBuilder("{\"purchaseOrderNum\": \"").append(orderNumber)
				.append("\",\"subOrderAdjustPriceRequestVOs\":[");
		int skuItemCount = skuContainer.getChildCount();
		for (int i = 0; i < skuItemCount; i++) {
			ModifyPriceSkuItemView skuItemView = (ModifyPriceSkuItemView) skuContainer.getChildAt(i);
			if (i != 0) {
				builder.append(",");
			}
			builder.append(skuItemView.getModifyParam());
		}
		return builder.append("]}").toString();
	}

	/**
	 * Works like the reserve overload, except that the long-click listener is set after the row's
	 * fillData and the last row keeps its divider.
	 */
	public void fillData(final OrderGoodData orderGoodData) {
		orderNumber=orderGoodData.getPurchaseOrderNum();
		skuType=TYPE_COMMON_ORDER;
		ImageLoaderUtil.displayImage(orderGoodData.getItemPicUrl(), picImage);
		titleTv.setText(orderGoodData.getTitle());
		final List<OrderSkuData> skuItems = orderGoodData.getSkus();
		final int size = skuItems.size();
		float price = 0f;
		PriceModifyIntf intf = new PriceModifyIntf() {

			@Override
			public void onPriceChange() {
				if (priceModifyCallback != null) {
					priceModifyCallback.onPriceChange();
				}
				totalPriceTv.setText(Html.fromHtml("合计：<font color='#bb1d2b'>¥" + Utils.formatMoney(getTotalPrice())));
			}
		};
		for (int i = 0; i < size; i++) {
			final OrderSkuData skuItem = skuItems.get(i);
			final ModifyPriceSkuItemView itemView = new ModifyPriceSkuItemView(getContext());
			itemView.setModifyCallback(intf);
			itemView.fillData(skuItem);
			itemView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showWarnDialog(itemView);
					return false;
				}
			});

			skuContainer.addView(itemView);
			price += Float.parseFloat(skuItem.getPrice()) * skuItem.getSkuCount();
			if (i == size - 1) {
				itemView.setImeOptions(EditorInfo.IME_ACTION_DONE);
			} else {
				itemView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}
		}
		totalPriceTv.setText(Html.fromHtml("合计：<font color='#bb1d2b'>¥" + Utils.formatMoney(price)));
	}
}
