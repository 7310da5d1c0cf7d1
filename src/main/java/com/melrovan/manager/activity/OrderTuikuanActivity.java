/*
 * Shows a paged list of refund orders from the sellerApp refund index endpoint, with
 * pull-to-refresh and a load-more request fired when the last row binds. networkRequest asks for
 * page currentPage + 1 and passes that number as the request code. callback drops replies for any
 * other page and hands good ones to bindResponseData, which fills orderGoodDataList, advances
 * currentPage and sets allLoaded from totalRecord. The anonymous adapter reads that list and the
 * networkError and allLoaded flags to choose row count and row types: order rows, a footer, an
 * empty row or an error row. Tapping an order row opens TuikuanDetailActivity for that row's
 * refund number.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.adapter.DividerItemDecoration;
import com.melrovan.manager.entity.OrderGoodData;
import com.melrovan.manager.entity.OrderType;
import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.EmptyViewHolder;
import com.melrovan.manager.widget.OrderItemView;
import com.melrovan.manager.widget.ProgressImageView;

import java.util.ArrayList;

public class OrderTuikuanActivity extends BaseActivity {

	private RecyclerView recyclerView;
	private Adapter adapter;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Shared by every order row; it reads the refund number that onBindViewHolder stored as the
	 * row's tag.
	 */
	private View.OnClickListener itemClickListener;

	/**
	 * Null until the first reply with a model array arrives; the adapter shows nothing for null
	 * but one empty row for an empty list.
	 */
	private ArrayList<OrderGoodData> orderGoodDataList;
	/**
	 * networkError is set by a failed reply and cleared by any successful one; allLoaded is
	 * recomputed for each bound page. Either flag stops the load-more trigger and picks the footer
	 * text.
	 */
	private boolean networkError = false, allLoaded = false;
	/**
	 * Number of pages already bound; the next request asks for currentPage + 1.
	 */
	private int currentPage = 0;
	/**
	 * Set while a page request is in flight. Scroll triggers arriving during that time are
	 * dropped.
	 */
	private boolean isRequesting = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_common_refresh);
		initView();
	}

	private void initView() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.common_swipe_refresh);
		recyclerView = (RecyclerView) findViewById(R.id.common_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		int height = (int) getResources().getDimension(R.dimen.order_divider_height);
		int color = getResources().getColor(R.color.background);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, height, color));
		prepareAdapter();
		recyclerView.setAdapter(adapter);

		// Shows the spinner for the first load, which is started at the end of initView; it is
		// posted to the layout's queue instead of being set directly.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With currentPage back at 0, bindResponseData clears the list before adding the
				// first page. A page still in flight is not waited for; its reply is dropped.
				currentPage = 0;
				isRequesting = false;
				networkRequest();
			}
		});

		itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderTuikuanActivity.this, TuikuanDetailActivity.class);
				// The tag is the refund number set in onBindViewHolder and is sent under the extra
				// key extraOrderNum.
				intent.putExtra("extraOrderNum", v.getTag().toString());
				startActivity(intent);
			}
		};

		networkRequest();
	}

	private void prepareAdapter() {
		adapter = new Adapter() {
			private final static int VIEW_TYPE_COMMON = 0;
			private final static int VIEW_TYPE_EMPTY = 1;
			private final static int VIEW_TYPE_END = 2;
			private final static int VIEW_TYPE_NETWORK_ERROR = 3;
			private LayoutInflater inflater;

			@Override
			public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				if (inflater == null) {
					inflater = LayoutInflater.from(OrderTuikuanActivity.this);
				}
				// Error rows and empty rows share the network_error layout and differ only in
				// image and text.
				if (viewType == VIEW_TYPE_NETWORK_ERROR) {
					View itemView = inflater.inflate(R.layout.network_error, parent, false);
					((ImageView) itemView.findViewById(R.id.error_iv)).setImageResource(R.drawable.img_error);
					((TextView) itemView.findViewById(R.id.error_tv)).setText("网络错误，请稍后再试");
					return new EmptyViewHolder(itemView);
				} else if (viewType == VIEW_TYPE_END) {
					View itemView = inflater.inflate(R.layout.list_end, parent, false);
					return new EndViewHolder(itemView);
				} else if (viewType == VIEW_TYPE_COMMON) {
					View itemView = inflater.inflate(R.layout.item_order_tuikuan, parent, false);
					itemView.setOnClickListener(itemClickListener);
					return new OrderViewHolder(itemView);
				} else {
					View itemView = inflater.inflate(R.layout.network_error, parent, false);
					((ImageView) itemView.findViewById(R.id.error_iv)).setImageResource(R.drawable.img_no_data);
					((TextView) itemView.findViewById(R.id.error_tv)).setText("暂无数据");
					return new EmptyViewHolder(itemView);
				}
			}

			@Override
			public void onBindViewHolder(ViewHolder holder, int position) {
				if (holder instanceof OrderViewHolder) {
					OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
					OrderGoodData orderGoodData = orderGoodDataList.get(position);
					orderViewHolder.itemView.setTag(orderGoodData.getRefundNum());
					orderViewHolder.orderItemView.bindOrderData(orderGoodData, OrderType.TUIKUAN_ORDER);
					orderViewHolder.orderTuikuanTime.setText(orderGoodData.getRefundApplyTime());
					orderViewHolder.orderTuikuanNum.setText(orderGoodData.getRefundNum());
				} else if (holder instanceof EndViewHolder) {
					EndViewHolder endViewHolder = (EndViewHolder) holder;
					// Footer states, first match wins: all loaded, then error text, otherwise a
					// spinning progress while the next page loads.
					if (allLoaded) {
						endViewHolder.progressImageView.stopProgress();
						endViewHolder.bottomLayout.setVisibility(View.GONE);
						endViewHolder.allLoadedTv.setVisibility(View.VISIBLE);
						endViewHolder.allLoadedTv.setText("- 已加载完成 -");
					} else if (networkError) {
						endViewHolder.progressImageView.stopProgress();
						endViewHolder.bottomLayout.setVisibility(View.GONE);
						endViewHolder.allLoadedTv.setVisibility(View.VISIBLE);
						endViewHolder.allLoadedTv.setText("网络错误，请稍后再试");
					} else {
						endViewHolder.progressImageView.startProgress();
						endViewHolder.bottomLayout.setVisibility(View.VISIBLE);
						endViewHolder.allLoadedTv.setVisibility(View.GONE);
					}
				}
				// Binding the last row asks for the next page. Needing more than one row keeps a
				// lone empty or error row from triggering it. Repeat calls are absorbed by
				// isRequesting. After an error only a pull to refresh asks again.
				if (getItemCount() > 1 && position == getItemCount() - 1 && !allLoaded && !networkError) {
					networkRequest();
				}
			}

			@Override
			public int getItemCount() {
				if (networkError && orderGoodDataList == null) {
					return 1;
				}
				if (orderGoodDataList == null) {
					return 0;
				}
				if (orderGoodDataList.size() == 0) {
					return 1;
				}
				if (orderGoodDataList.size() < 3) {
					return orderGoodDataList.size();
				} else {
					return orderGoodDataList.size() + 1;
				}
			}

			@Override
			public int getItemViewType(int position) {
				if (networkError && orderGoodDataList == null) {
					return VIEW_TYPE_NETWORK_ERROR;
				}
				if (orderGoodDataList.size() == 0) {
					return VIEW_TYPE_EMPTY;
				} else if (orderGoodDataList.size() >= 3 && position == orderGoodDataList.size()) {
					return VIEW_TYPE_END;
				} else {
					return VIEW_TYPE_COMMON;
				}
			}
		};
	}

	class OrderViewHolder extends ViewHolder {
		View orderItem;
		OrderItemView orderItemView;
		TextView orderTuikuanTime;
		TextView orderTuikuanNum;

		public OrderViewHolder(View itemView) {
			super(itemView);
			orderItem = itemView.findViewById(R.id.order_item);
			orderItemView = (OrderItemView) itemView.findViewById(R.id.order_item);
			orderTuikuanTime = (TextView) itemView.findViewById(R.id.order_tuikuan_time);
			orderTuikuanNum = (TextView) itemView.findViewById(R.id.order_tuikuan_num);
		}
	}

	class EndViewHolder extends ViewHolder {
		TextView infoTv;
		View bottomLayout;
		TextView allLoadedTv;
		ProgressImageView progressImageView;

		public EndViewHolder(View itemView) {
			super(itemView);
			infoTv = (TextView) itemView.findViewById(R.id.end_info_tv);
			this.bottomLayout = itemView.findViewById(R.id.end_bottom_layout);
			allLoadedTv = (TextView) itemView.findViewById(R.id.end_all_loaded_tv);
			this.progressImageView = (ProgressImageView) itemView.findViewById(R.id.end_progress);
		}
	}

	private void networkRequest() {
		// Only one page request runs at a time. The flag is cleared in callback when the matching
		// reply arrives, or by a pull to refresh.
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		RequestParams params = new RequestParams();
		params.put("currentPage", "" + (currentPage + 1));
		// The page asked for is the request code, so callback can tell a stale reply.
		HttpManager.request("sellerApp/platform/purchase/refund/index", params, currentPage + 1, this);
	}

	@Override
	public void callback(ResponseData responseData, int requestCode) {
		super.callback(responseData, requestCode);
		// A reply for another page than the next one was sent before a refresh: dropped.
		if (requestCode != currentPage + 1) {
			return;
		}
		isRequesting = false;
		// The spinner is hidden 300 ms later after both error and success replies.
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
			}
		}, 300);
		// On error the list is kept. With no list yet, getItemCount shows the error row; otherwise
		// the footer shows the error text when there are three or more orders.
		if (responseData.isErrorCaught()) {
			Utils.showToast(responseData.getErrorMessage());
			networkError = true;
			adapter.notifyDataSetChanged();
		} else {
			bindResponseData(responseData.getJsonResult());
		}
	}

	private void bindResponseData(BaseJSONObject jsonObject) {
		// A reply without a model array changes neither the list nor currentPage, so the next load
		// asks for the same page again; it still clears networkError.
		BaseJSONArray array = jsonObject.optBaseJSONArray("model");
		networkError = false;
		if (array != null) {
			if (orderGoodDataList == null) {
				orderGoodDataList = new ArrayList<>();
			}
			if (currentPage == 0) {
				orderGoodDataList.clear();
			}
			for (int i = 0; i < array.length(); i++) {
				OrderGoodData data = new OrderGoodData(array.getJSONObject(i), true);
				orderGoodDataList.add(data);
			}
			// totalRecord defaults to 0 when absent, which marks everything loaded. Example:
			// totalRecord 25 with pages of 10 gives sizes 10, 20 and 25, and allLoaded turns true
			// only after the third page.
			if (jsonObject.optInt("totalRecord", 0) <= orderGoodDataList.size()) {
				allLoaded = true;
			} else {
				allLoaded = false;
			}
			// Advanced only after a page is bound, so the next networkRequest asks for the
			// following page and callback expects that page's number.
			currentPage++;
		}
		adapter.notifyDataSetChanged();
	}
}
