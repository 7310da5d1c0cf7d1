/*
 * Shows reserve-order bills in a paged, pull-to-refresh list. Tapping a bill expands its
 * sub-orders inline, and tapping a sub-order opens its detail screen. Bills build up in
 * billDataList from pages that netWorkRequest fetches and callback merges. indexList is a flat
 * list of ViewIndex rows that the adapter draws, each pointing back into billDataList by position.
 * Binding the last row fetches the next page while hasMore holds, and isRequesting plus the
 * page-number request code keep one page in flight and drop stale replies.
 */
package com.melrovan.manager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.activity.ReserveDetailActivity;
import com.melrovan.manager.entity.ReserveBillData;
import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BillReserveListFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * One entry per visible row, in display order: a bill row (subIndex -1), followed, while that
     * bill is open, by one row per sub-order. constructViewIndex rebuilds it, and the expand and
     * collapse clicks edit it in place.
     */
    private List<ViewIndex> indexList = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    /**
     * Bills from every page loaded so far, in arrival order; ViewIndex.mainIndex is a position in
     * this list.
     */
    private ArrayList<ReserveBillData> billDataList = new ArrayList<>();
    /**
     * Count of pages already merged; 0 means nothing is loaded yet, so the next request asks for
     * page currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * Set from the last non-empty reply by comparing the loaded bills with totalRecord; while
     * true, binding the last row asks for another page.
     */
    private boolean hasMore = true;
    /**
     * Set while a page request is in flight, so binding the last row again asks for no page twice.
     */
    private boolean isRequesting = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_refresh, null);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.common_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the response clear billDataList instead of appending to it.
                // A page still in flight is not waited for; its reply is dropped.
                currentPage = 0;
                isRequesting = false;
                netWorkRequest();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.common_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        final LayoutInflater thisInflater = LayoutInflater.from(getActivity());

        // Toggles a bill row. Collapsing removes the rows behind it that share its mainIndex;
        // expanding inserts one child row per sub-order right after it. The whole adapter is then
        // redrawn.
        final View.OnClickListener mainIndexClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewIndex viewIndex = (ViewIndex) v.getTag();
                int mainIndex = viewIndex.mainIndex;
                // The position is looked up on each click because expansions above this row shift
                // it; indexOf matches by identity, and a ViewIndex no longer in the list throws.
                int index = indexList.indexOf(viewIndex);
                if (index < 0) {
                    throw new RuntimeException("index错误");
                }
                if (viewIndex.open) {
                    //收缩
                    viewIndex.open = false;
                    int start = index + 1;
                    // Removal always happens at the fixed position start, and i never changes, so
                    // each remove shifts the next row into start. The loop ends at the first row
                    // of another bill or when the list gets no longer than start. Example: bill 2
                    // at position 4 with three children at 5 to 7; rows 5, 6 and 7 are removed in
                    // turn, then bill 3 sits at 5 and the loop breaks.
                    for (int i = start; i < indexList.size(); ) {
                        if (indexList.get(start).mainIndex == mainIndex) {
                            indexList.remove(start);
                        } else {
                            break;
                        }
                    }

                } else {
                    //展开
                    viewIndex.open = true;
                    List<ReserveBillData.SubOrder> subOrderList = billDataList.get(mainIndex).getSubOrderList();
                    // Child i is inserted at index + 1 + i, so the rows keep the bill's order.
                    for (int i = 0; i < subOrderList.size(); i++) {
                        ViewIndex child = new ViewIndex();
                        child.mainIndex = mainIndex;
                        child.subIndex = i;
                        indexList.add(index + 1 + i, child);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        };
        // Opens the detail screen for the tapped sub-order, passing its order number cut at the
        // first hyphen: "R100-2" becomes "R100", and a number without a hyphen is passed whole.
        final View.OnClickListener subIndexClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewIndex viewIndex = (ViewIndex) v.getTag();
                Intent intent = new Intent(getActivity(), ReserveDetailActivity.class);
                ReserveBillData.SubOrder subOrder = billDataList.get(viewIndex.mainIndex).getSubOrderList().get(viewIndex.subIndex);
                String num = subOrder.orderNum;
                if (num.contains("-")) {
                    num = num.substring(0, num.indexOf("-"));
                }
                intent.putExtra("reserveOrderNum", num);
                startActivity(intent);
            }
        };

        // The row type comes from ViewIndex.subIndex, and each itemView carries its bound
        // ViewIndex as the tag, which is how both click listeners find their row.
        adapter = new RecyclerView.Adapter() {
            final static int VIEW_TYPE_BILL = 0;
            final static int VIEW_TYPE_EXPAND = 1;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == VIEW_TYPE_BILL) {
                    View view = thisInflater.inflate(R.layout.item_bill_list, parent, false);
                    view.setOnClickListener(mainIndexClickListener);
                    return new BillViewHolder(view);
                } else {
                    View view = thisInflater.inflate(R.layout.item_bill_expand, parent, false);
                    view.setOnClickListener(subIndexClickListener);
                    return new ExpandHolder(view);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ViewIndex viewIndex = indexList.get(position);
                // The tag is set again on every bind because recycled views move between rows.
                holder.itemView.setTag(viewIndex);
                if (holder instanceof BillViewHolder) {
                    ReserveBillData data = billDataList.get(viewIndex.mainIndex);
                    BillViewHolder billViewHolder = (BillViewHolder) holder;
                    billViewHolder.num.setText("流水号：" + data.getDealNum());
                    billViewHolder.time.setText(data.getCreateDate());
                    billViewHolder.money.setText("¥" + data.getMoney());
                    billViewHolder.typeTv.setText(data.getType());
                    billViewHolder.status.setText(data.getStatus());
                } else {
                    ExpandHolder expandHolder = (ExpandHolder) holder;
                    ReserveBillData.SubOrder subOrder = billDataList.get(viewIndex.mainIndex).getSubOrderList().get(viewIndex.subIndex);
                    expandHolder.orderNumTv.setText("订单号：" + subOrder.orderNum);
                    expandHolder.moneyTv.setText("¥" + subOrder.money);

                }

                // Showing the last row is the paging trigger; a call made while a page is already
                // in flight returns at once inside netWorkRequest.
                if (position == indexList.size() - 1 && hasMore) {
                    //请求下一页
                    netWorkRequest();
                }

            }

            @Override
            public int getItemCount() {
                return indexList.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Child rows always get subIndex 0 or more when a bill is expanded, so only bill
                // rows keep -1.
                if (indexList.get(position).subIndex < 0) {
                    return VIEW_TYPE_BILL;
                } else {
                    return VIEW_TYPE_EXPAND;
                }
            }
        };

        recyclerView.setAdapter(adapter);

        // Loads page 1 for the first screen; later pages come from the last-row trigger.
        netWorkRequest();

        return view;
    }

    /**
     * The page asked for is the request code, which routes the response to the matching branch in
     * callback.
     */
    protected void netWorkRequest() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        RequestParams params = new RequestParams();
        // The server's pages are 1-based: with currentPage 0 this sends "1".
        params.put("currentPage", (currentPage + 1) + "");
        HttpManager.request("sellerApp/platform/purchase/reserveOrder/dealInfo", params, currentPage + 1, this);
    }

    @Override
    public void callback(ResponseData responseData, int requestCode) {
        super.callback(responseData, requestCode);
        // A reply that arrives after the activity is gone or finishing changes nothing, not even
        // isRequesting.
        if (getActivity() != null && !getActivity().isFinishing()) {
            isRequesting = false;
            // Only a caught error or a parsed JSON body counts as a reply; anything else leaves
            // the refresh spinner running.
            if (responseData != null && (responseData.isErrorCaught() || responseData.getJsonResult() != null)) {
                swipeRefreshLayout.setRefreshing(false);
                // A reply for another page than the next one (sent before a refresh, or again) is
                // dropped.
                if (requestCode == currentPage + 1) {
                    if (responseData.isErrorCaught()) {
                        Utils.showToast(responseData.getErrorMessage());
                    } else {
                        BaseJSONObject jsonObject = responseData.getJsonResult();
                        BaseJSONArray array = jsonObject.optBaseJSONArray("model");
                        int totalRecord = jsonObject.optInt("totalRecord");
                        if (array != null && array.length() > 0) {
                            // A first page replaces what an earlier load left behind; later pages
                            // append.
                            if (currentPage == 0) {
                                billDataList.clear();
                            }
                            for (int i = 0, size = array.length(); i < size; i++) {
                                ReserveBillData data = new ReserveBillData(array.getJSONObject(i));
                                billDataList.add(data);
                            }
                            currentPage++;
                            // Example: totalRecord 25 with 10 bills per page leaves hasMore true
                            // after pages 1 and 2 (10, then 20 bills) and false after page 3 (25).
                            if (billDataList.size() >= totalRecord) {
                                //没有更多数据了
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            // Rebuilding gives one collapsed row per bill, so any bill the user
                            // had expanded closes when a page arrives.
                            constructViewIndex(billDataList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page leaves currentPage and hasMore as they were; only an
                            // empty first page shows the no-data toast.
                            if (currentPage == 0) {
                                Utils.showToast("暂时没有数据哦");
                            }
                        }
                    }
                }
            }
        }
    }

    private void constructViewIndex(List<ReserveBillData> billDataList) {
        int mainSize = billDataList.size();
        // A new list is made rather than the old one cleared, and every row keeps the defaults
        // subIndex -1 and open false.
        indexList = new ArrayList<>();
        for (int main = 0; main < mainSize; main++) {
            ViewIndex viewIndex = new ViewIndex();
            viewIndex.mainIndex = main;
            indexList.add(viewIndex);
        }

    }

    @Override
    public String getTitle() {
        return "订货单明细";
    }

    /**
     * Holds the five text views of a bill row, looked up once per inflated view.
     */
    class BillViewHolder extends RecyclerView.ViewHolder {
        TextView status;
        TextView money;
        TextView num;
        TextView time;
        TextView typeTv;

        public BillViewHolder(View itemView) {
            super(itemView);
            status = (TextView) itemView.findViewById(R.id.bill_status);
            money = (TextView) itemView.findViewById(R.id.bill_money);
            num = (TextView) itemView.findViewById(R.id.bill_num);
            time = (TextView) itemView.findViewById(R.id.bill_time);
            typeTv = (TextView) itemView.findViewById(R.id.type);
        }
    }

    class ExpandHolder extends RecyclerView.ViewHolder {

        TextView orderNumTv;
        TextView moneyTv;

        public ExpandHolder(View itemView) {
            super(itemView);
            orderNumTv = (TextView) itemView.findViewById(R.id.orderNumTv);
            moneyTv = (TextView) itemView.findViewById(R.id.moneyTv);
        }
    }

    /**
     * Addresses one row: mainIndex picks the bill, subIndex picks the sub-order within it (-1 for
     * the bill row itself), and open records whether a bill row has its children shown. equals is
     * not overridden, so the indexOf lookups match by identity.
     */
    public static class ViewIndex {
        int mainIndex = -1;
        //-1表示非展开的项
        int subIndex = -1;
        boolean open = false;
    }
}
