/*
 * Loads platform purchase orders page by page into a pull-to-refresh list and opens an order's
 * detail screen on tap. setType picks the status filter and the title, and setOrderDate picks the
 * endpoint; both are read whenever a request is built. refresh or a pull resets paging, and
 * networkRequest sends the next page. callback drops stale replies, then bindResponseData appends
 * rows, updates allLoaded and advances currentPage. The adapter asks for the following page when
 * it binds the last row. orderDataList, currentPage, isRequesting, allLoaded and networkError are
 * shared between the adapter and these request methods.
 */
package com.melrovan.manager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.activity.PlatformOrderDetailActivity;
import com.melrovan.manager.activity.PlatformOrderListActivity;
import com.melrovan.manager.adapter.DividerItemDecoration;
import com.melrovan.manager.entity.OrderData;
import com.melrovan.manager.entity.OrderGoodData;
import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.EmptyViewHolder;
import com.melrovan.manager.widget.OrderListItemView;
import com.melrovan.manager.widget.ProgressImageView;

import java.util.ArrayList;
import java.util.List;

public class PlatformOrderListFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Stays null until the first reply that has a "model" array, so null means nothing loaded yet
     * while empty means loaded with no orders.
     */
    private List<OrderData> orderDataList;

    private PlatformOrderListActivity.PlatformOrderType type;
    private int orderDate;

    /**
     * Set by an error reply and cleared by any successful one. While true it stops automatic
     * paging.
     */
    private boolean networkError = false;
    private boolean allLoaded = false;
    /**
     * Counts pages loaded since the last reset; the next request asks for currentPage + 1.
     */
    private int currentPage = 0;

    /**
     * Lets only one page request go out at a time. It is cleared by the matching reply or forced
     * off by a refresh.
     */
    private boolean isRequesting = false;
    private View.OnClickListener itemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_refresh, null);
        initView(view);
        return view;
    }



    private void initView(View view) {
        // Reads the order id that OrderViewHolder.bindData stores as the row's tag and passes it
        // to the detail activity.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String orderId = v.getTag().toString();
                Intent intent = new Intent(getActivity(), PlatformOrderDetailActivity.class);
                intent.putExtra("extraOrderNum", orderId);
                startActivity(intent);
            }
        };

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.common_swipe_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.common_recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        int dividerHeight = (int) getResources().getDimension(R.dimen.order_divider_height);
        int dividerColor = getResources().getColor(R.color.background);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), dividerHeight, dividerColor));

        prepareAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 0 makes bindResponseData clear the list instead of appending.
                // A page still in flight is not waited for; its reply is dropped.
                currentPage = 0;
                isRequesting = false;
                networkRequest();
            }
        });
        // Runs last because refresh uses refreshLayout and the request's reply needs the adapter
        // already in place.
        refresh();
    }

    private void prepareAdapter() {
        adapter = new RecyclerView.Adapter() {
            private static final int VIEW_TYPE_COMMON = 0;
            private static final int VIEW_TYPE_EMPTY = 1;
            private static final int VIEW_TYPE_END = 2;
            private static final int VIEW_TYPE_NETWORK_ERROR = 3;

            private LayoutInflater inflater;


            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(getActivity());
                }
                switch (viewType) {
                    case VIEW_TYPE_NETWORK_ERROR:
                        View view = inflater.inflate(R.layout.network_error, parent, false);
                        ((ImageView) view.findViewById(R.id.error_iv)).setImageResource(R.drawable.img_error);
                        ((TextView) view.findViewById(R.id.error_tv)).setText("网络错误，请稍后再试");
                        return new EmptyViewHolder(view);
                    case VIEW_TYPE_END:
                        View endView = inflater.inflate(R.layout.list_end, parent, false);
                        return new EndViewHolder(endView);
                    case VIEW_TYPE_COMMON: {
                        View orderView = inflater.inflate(R.layout.item_order_list, parent, false);
                        orderView.setOnClickListener(itemClickListener);
                        return new OrderViewHolder(orderView);
                    }
                    // Empty and unknown view types share the no-data placeholder.
                    case VIEW_TYPE_EMPTY:
                    default:
                        View emptyView = inflater.inflate(R.layout.network_error, parent, false);
                        ((ImageView)emptyView.findViewById(R.id.error_iv)).setImageResource(R.drawable.img_no_data);
                        ((TextView)emptyView.findViewById(R.id.error_tv)).setText("暂无数据");
                        return new EmptyViewHolder(emptyView);
                }
            }


            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (holder instanceof OrderViewHolder) {
                    OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
                    // The position equals the list index because the end row, when there is one,
                    // comes after all orders.
                    orderViewHolder.bindData(orderDataList.get(position));
                } else if (holder instanceof EndViewHolder) {
                    EndViewHolder endViewHolder = (EndViewHolder) holder;
                    // allLoaded is checked before networkError, so a finished list shows the
                    // completion text even after a later error. Otherwise the spinner shows while
                    // the next page loads.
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
                // Binding the last row loads the next page. A count of 1 is skipped because that
                // single row is the empty or error placeholder. After an error only a refresh asks
                // again.
                if (getItemCount() > 1 && position == getItemCount() - 1 && !allLoaded && !networkError) {
                    networkRequest();
                }
            }


            @Override
            public int getItemCount() {
                // For example, no list plus an error gives one error row, and no list without an
                // error gives zero rows. An empty list gives one placeholder, and 1 or 2 orders
                // give no end row. 5 orders give 6 rows with the end row at position 5.
                if (networkError && orderDataList == null)
                    return 1;

                if (orderDataList == null)
                    return 0;

                if (orderDataList.size() == 0) {
                    return 1;
                } else if (orderDataList.size() < 3) {
                    return orderDataList.size();
                } else {
                    return orderDataList.size() + 1; // 有"加载完成"选项
                }
            }

            @Override
            public int getItemViewType(int position) {
                // Must agree with getItemCount. When orderDataList is null without an error the
                // count is 0, so this is not reached with a null list.
                if (networkError && orderDataList == null)
                    return VIEW_TYPE_NETWORK_ERROR;

                if (orderDataList.size() == 0) {
                    return VIEW_TYPE_EMPTY;
                } else if (orderDataList.size() >= 3 && position == orderDataList.size()) {
                    return VIEW_TYPE_END;
                } else {
                    return VIEW_TYPE_COMMON;
                }
            }
        };
    }

    private void networkRequest() {
        if (isRequesting)
            return;
        isRequesting = true;

        RequestParams params = new RequestParams();
        // DAIFU maps to "UNPAYED" and YIFU to "YFK". Any other type, including null, asks for
        // "ALL".
        String status = type == PlatformOrderListActivity.PlatformOrderType.DAIFU ? "UNPAYED" : (
                type == PlatformOrderListActivity.PlatformOrderType.YIFU ? "YFK" : "ALL"
        );
        params.put("status", status);
        // Server pages start at 1, so currentPage 0 requests page 1.
        params.put("currentPage", "" + (currentPage + 1));
        // The page asked for is the request code, so callback can tell a stale reply.
        HttpManager.request(getListAction(), params, currentPage + 1, this);
    }

    @Override
    public void callback(ResponseData data, int id) {
        super.callback(data, id);

        // A reply for another page than the next one was sent before a refresh: dropped.
        if (getActivity() == null || getActivity().isFinishing() || id != currentPage + 1) {
            return;
        }

        isRequesting = false;
        // The spinner is hidden 300 ms later, and the null check guards the delayed run.
        refreshLayout.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, 300
        );

        // Rows already loaded are kept. With no list this shows the single error row; with 3 or
        // more orders the end row shows the error text.
        if (data.isErrorCaught()) {
            Utils.showToast(data.getErrorMessage());
            networkError = true;
            adapter.notifyDataSetChanged();
        } else {
            bindResponseData(data.getJsonResult());
        }
    }

    private void bindResponseData(BaseJSONObject jsonObject) {
        BaseJSONArray model = jsonObject.optBaseJSONArray("model");
        // Cleared even when "model" is missing. In that case the page is not advanced, so the next
        // request repeats the same page.
        networkError = false; // 若上次网络错误，稍微修改成正常状态
        if (model != null) {
            if (orderDataList == null)
                orderDataList = new ArrayList<>();

            // Page 0 means a fresh load, so earlier rows are replaced rather than kept.
            if (currentPage == 0)
                orderDataList.clear();

            for (int i = 0; i < model.length(); i++) {
                OrderData orderData = new OrderData(model.getJSONObject(i));
                orderDataList.add(orderData);
            }

            // A missing totalRecord counts as 0 and marks everything loaded. With totalRecord 25
            // and 20 rows loaded, allLoaded stays false; after the next 5 arrive it becomes true.
            int totalRecord = jsonObject.optInt("totalRecord", 0);
            if (totalRecord <= orderDataList.size()) {
                allLoaded = true;
            } else {
                allLoaded = false;
            }
            currentPage++;
        }
        adapter.notifyDataSetChanged();
    }

    class OrderViewHolder extends RecyclerView.ViewHolder{
        View orderItem;
        TextView orderNum;
        TextView orderTime;
        TextView totalMoney;
        LinearLayout orderGoodContainer;
        public OrderViewHolder(View itemView) {
            super(itemView);
            orderItem = itemView.findViewById(R.id.order_item);
            orderNum = (TextView) itemView.findViewById(R.id.order_num);
            orderTime = (TextView) itemView.findViewById(R.id.order_time);
            totalMoney = (TextView) itemView.findViewById(R.id.order_total_money);
            orderGoodContainer = (LinearLayout) itemView.findViewById(R.id.order_good_container);
            itemView.setOnClickListener(itemClickListener);
        }

        public void bindData(OrderData data) {
            // The tag is the order id that itemClickListener reads.
            itemView.setTag(data.getId());
            orderNum.setText(data.getPurchaseBatchOrderNum());
            orderTime.setText(data.getOrderCreateTime());
            // When getIsPrePay is 1, the pay price is shown with the postage included. Any other
            // value shows the pay price marked as cash on delivery, excluding postage.
            if (data.getIsPrePay() == 1) {
                totalMoney.setText(Html.fromHtml("<font color='#bb1d2b'>¥" + data.getPayPrice()
                        + "</font>　(含运费<font color='#bb1d2b'>¥" + data.getPostagePrice()
                        + "</font>)"));
            } else {
                totalMoney.setText(Html.fromHtml("<font color='#bb1d2b'>¥" + data.getPayPrice()
                        + "</font>　(到付，不含运费)"));
            }

            List<OrderGoodData> orders = data.getOrders();
            int goodSize = orders == null ? 0 : orders.size();
            int childCount = orderGoodContainer.getChildCount();

            // Reuses the container's existing children and shows at most 2 goods. For example, 3
            // goods with no children creates 2 views and fills them. A recycled row with 2
            // children and 1 good hides the second child.
            for (int i = 0, s = Math.min(Math.max(goodSize, childCount), 2); i < s; ++i) {
                OrderListItemView orderListItemView;
                if(i < childCount) {
                    orderListItemView = (OrderListItemView) orderGoodContainer.getChildAt(i);
                } else {
                    orderListItemView = new OrderListItemView(getContext());
                    orderGoodContainer.addView(orderListItemView);
                }
                if(goodSize <= i) {
                    orderListItemView.setVisibility(View.GONE);
                } else {
                    orderListItemView.setVisibility(View.VISIBLE);
                    orderListItemView.bindOrderData(orders.get(i));
                }
            }
        }
    }

    class EndViewHolder extends RecyclerView.ViewHolder {

        TextView infoTv;
        View bottomLayout;
        TextView allLoadedTv;
        ProgressImageView progressImageView;
        public EndViewHolder(View itemView) {
            super(itemView);
            infoTv = (TextView) itemView.findViewById(R.id.end_info_tv);
            bottomLayout = itemView.findViewById(R.id.end_bottom_layout);
            allLoadedTv = (TextView) itemView.findViewById(R.id.end_all_loaded_tv);
            progressImageView = (ProgressImageView) itemView.findViewById(R.id.end_progress);
        }
    }

    /**
     * ORDER_TODAY and ORDER_YESTERDAY pick their own endpoints. Any other orderDate uses the
     * unfiltered endpoint.
     */
    private String getListAction() {
        if (orderDate == PlatformOrderListActivity.ORDER_TODAY) { // 今日
            return "sellerApp/platform/purchase/order/saleDelegateBatchIndex/today";
        } else if (orderDate == PlatformOrderListActivity.ORDER_YESTERDAY) { // 昨日
            return "sellerApp/platform/purchase/order/saleDelegateBatchIndex/yesterday";
        } else {// 全部
            return "sellerApp/platform/purchase/order/saleDelegateBatchIndex";
        }
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Falls back to the base title for any type other than DAIFU or YIFU.
     */
    @Override
    public String getTitle() {
        if (type == PlatformOrderListActivity.PlatformOrderType.DAIFU) {
            return "待付款";
        } else if (type == PlatformOrderListActivity.PlatformOrderType.YIFU) {
            return "已付款";
        } else {
            return super.getTitle();
        }
    }
    
    /**
     * Resets paging and clears isRequesting, so a new first-page request goes out even if another
     * is in flight. That older reply then fails the page check in callback once the new first page
     * has loaded.
     */
    public void refresh() {
        currentPage = 0;
        isRequesting = false;
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        networkRequest();
    }




    /**
     * Read when each request is built and by getTitle, so a change takes effect on the next
     * request.
     */
    public void setType(PlatformOrderListActivity.PlatformOrderType type) {
        this.type = type;
    }

    /**
     * Read by getListAction when each request is built.
     */
    public void setOrderDate(int orderDate) {
        this.orderDate = orderDate;
    }
}
