/*
 * Shows one editable SKU row: spec name, minimum price, tax-inclusive cost, a price-times-count
 * label, and an EditText preloaded with the price. Each fillData overload stores the count,
 * sub-order number and original price string, then attaches an editor-action listener and a
 * TextWatcher. An edit whose text parses as a float sets the gray_border_shape background, updates
 * the label and calls modifyCallback. Text that fails to parse sets red_border_shape and skips the
 * callback. The parent reads getTotalPrice, isModified and getModifyParam, all taken from the
 * current text.
 */
package com.melrovan.manager.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.activity.ModifyPriceActivity;
import com.melrovan.manager.entity.OrderSkuData;
import com.melrovan.manager.entity.ReserveDetailSkuItem;

public class ModifyPriceSkuItemView extends FrameLayout {

	private TextView skuNameTv;
	private TextView minPriceTv;
	private TextView TaxCostTv;
	private TextView skuNumTv;
	private EditText priceEdit;
	private View dividerView;
	private ModifyPriceActivity.PriceModifyIntf modifyCallback;
	/**
	 * The multiplier in the label and in getTotalPrice.
	 */
	private int skuCount;
	private String subOrderNum;
	private float paidMoney;
	/**
	 * The price string as loaded; isModified compares the current text against it.
	 */
	private String price;

	public ModifyPriceSkuItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ModifyPriceSkuItemView(Context context) {
		this(context, null);
	}

	public ModifyPriceSkuItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.modify_price_sku_item, this);
		initView();
	}

	private void initView() {
		skuNameTv = (TextView) findViewById(R.id.modify_price_sku_name);
		minPriceTv = (TextView) findViewById(R.id.modify_price_minimum);
		TaxCostTv = (TextView) findViewById(R.id.tax_included_cost);
		skuNumTv = (TextView) findViewById(R.id.modify_price_sku_num);
		priceEdit = (EditText) findViewById(R.id.modify_price_edit);
		dividerView = findViewById(R.id.modify_price_divider);
	}

	/**
	 * Assigned nowhere; isModified() works its answer out from the text each time it is called.
	 */
	private boolean isModified = false;

	/**
	 * Float.parseFloat on payedPrice throws if that field is null or not a number.
	 */
	public void fillData(ReserveDetailSkuItem skuItem) {
		this.skuCount = skuItem.skuCount;
		subOrderNum=skuItem.reserveSubOrderNum;
		this.paidMoney = Float.parseFloat(skuItem.payedPrice);
		this.price = skuItem.price;
		skuNameTv.setText(skuItem.specification);
		minPriceTv.setText(Html.fromHtml("最低：<font color='#bb1d2b'>¥" + skuItem.minPrice + "</font>"));
		TaxCostTv.setText(Html.fromHtml("含税成本：<font color='#bb1d2b'>¥" + skuItem.minPriceTax + "</font>"));
		skuNumTv.setText(Html.fromHtml("<font color='#bb1d2b'>¥" + skuItem.price + "</font>" + " x " + skuItem.skuCount));
		// The text is set before the watcher is added, so filling the row does not mark an edit or
		// call modifyCallback.
		priceEdit.setText(skuItem.price);

		// Returning false keeps the default editor action, so next still moves focus to the
		// following field.
		priceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideKeyboard();
				}
				return false;
			}
		});
		priceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String priceString = priceEdit.getText().toString();
				try {
					// The parse only checks the text; the empty text left after deleting every
					// digit fails it.
					Float.parseFloat(priceString);
				} catch (Exception e) {
					priceEdit.setBackgroundResource(R.drawable.red_border_shape);
					return;
				}
				priceEdit.setBackgroundResource(R.drawable.gray_border_shape);
				skuNumTv.setText(Html.fromHtml("<font color='#bb1d2b'>¥" + priceEdit.getText().toString()
						+ "</font>" + " x " + skuCount));
				// Runs after the label update, so the parent recomputes its total from the new
				// text.
				notifyChange();
			}
		});
	}

	/**
	 * Compares strings, not numbers: retyping "10.00" as "10" counts as changed.
	 */
	public boolean isModified() {
		return !priceEdit.getText().toString().equals(price);
	}

	private void notifyChange() {
		if (modifyCallback != null) {
			modifyCallback.onPriceChange();
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(priceEdit.getWindowToken(), 0);
		}
		// Clearing focus drops the cursor even when the keyboard was already hidden.
		priceEdit.clearFocus();
	}

	public void setModifyCallback(ModifyPriceActivity.PriceModifyIntf callback) {
		this.modifyCallback = callback;
	}

	public float getTotalPrice() {
		// For example, "10.5" with skuCount 2 gives 21.0. Text that is no number, such as "" or
		// ".", counts as 0 while its border is red.
		try {
			return Float.parseFloat(priceEdit.getText().toString()) * skuCount;
		} catch (NumberFormatException e) {
			return 0;
		}

	}

	public void setImeOptions(int action) {
		priceEdit.setImeOptions(action);
	}

	/**
	 * For example, sub-order "S9" with text "8.5" gives {"purchaseSubOrderNum":
	 * "S9","adjustedPrice":"8.5"}. The text goes out as typed, even when it does not parse.
	 */
	public String getModifyParam() {
		StringBuilder builder = new StringBuilder("{\"purchaseSubOrderNum\": \"").append(subOrderNum)
				.append("\",\"adjustedPrice\":\"").append(priceEdit.getText().toString()).append("\"}");
		return builder.toString();
	}

	/**
	 * Same flow as the reserve overload, but paidMoney is fixed at 0 and no paid price is parsed.
	 */
	public void fillData(OrderSkuData skuItem) {
		this.skuCount = skuItem.getSkuCount();
		subOrderNum=skuItem.getPurchaseSubOrderNum();
		this.paidMoney = 0;
		this.price = skuItem.getPrice();
		skuNameTv.setText(skuItem.getSpecification());
		minPriceTv.setText(Html.fromHtml("最低：<font color='#bb1d2b'>¥" + skuItem.getMinPrice() + "</font>"));
		TaxCostTv.setText(Html.fromHtml("含税成本：<font color='#bb1d2b'>¥" + skuItem.getMinPriceTax() + "</font>"));
		skuNumTv.setText(Html.fromHtml("<font color='#bb1d2b'>¥" + skuItem.getPrice() + "</font>" + " x "
				+ skuItem.getSkuCount()));
		// Set before the listeners, as in the other overload, so the initial fill fires no change.
		priceEdit.setText(skuItem.getPrice());

		priceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideKeyboard();
				}
				return false;
			}
		});
		priceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String priceString = priceEdit.getText().toString();
				try {
					Float.parseFloat(priceString);
				} catch (Exception e) {
					priceEdit.setBackgroundResource(R.drawable.red_border_shape);
					return;
				}
				priceEdit.setBackgroundResource(R.drawable.gray_border_shape);
				skuNumTv.setText(Html.fromHtml("<font color='#bb1d2b'>¥" + priceEdit.getText().toString()
						+ "</font>" + " x " + skuCount));
				notifyChange();
			}
		});
	}

	public String getSubOrderNum() {
		return subOrderNum;
	}

	public void hideBottomLine() {
		dividerView.setVisibility(View.INVISIBLE);
	}
}
