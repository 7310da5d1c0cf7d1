/*
 * Shows the seller's purchase bills as a paged, pull-to-refresh list. Tapping a bill expands its
 * sub-orders in place, and tapping a sub-order opens its detail screen. netWorkRequest fetches a
 * page on start, on refresh and when the last row is bound. callback appends each page to
 * billDataList and rebuilds indexList, which maps every visible row to a bill and, for sub-order
 * rows, a sub-order; the adapter and both click listeners read and edit it. currentPage, hasMore
 * and isRequesting together keep one request at a time and drop replies for any other page.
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
import com.melrovan.manager.activity.PlatformOrderDetailActivity;
import com.melrovan.manager.entity.BillData;
import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BillListFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;

    /**
     * One entry per visible row: a bill row has subIndex -1 and a sub-order row has its
     * sub-order's index; a bill's sub-order rows sit right after it, in order.
     */
    private List<ViewIndex> indexList = new ArrayList<>();

    /**
     * Bills of every page loaded so far; mainIndex values index into this list.
     */
    private ArrayList<BillData> billDataList = new ArrayList<>();
    /**
     * Pages already merged; the next request asks for page currentPage + 1, so the first one asks
     * for page 1.
     */
    private int currentPage = 0;

    /**
     * Cleared once billDataList reaches the reply's totalRecord; while it is set, binding the last
     * row asks for the next page.
     */
    private boolean hasMore = true;
    /**
     * Set while a page request is in flight, so binding the last row again asks for no page twice.
     */
    private boolean isRequesting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_common_refresh, null);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.common_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 0 makes the callback clear the old bills instead of appending
                // to them. A page still in flight is not waited for; its reply is dropped.
                currentPage = 0;
                isRequesting = false;
                netWorkRequest();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.common_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        final LayoutInflater thisInflater = LayoutInflater.from(getActivity());
        final View.OnClickListener mainIndexClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set in onBindViewHolder, so it is the ViewIndex for the row's current
                // position.
                ViewIndex viewIndex = (ViewIndex) v.getTag();
                //被点账单的位置
                int mainIndex = viewIndex.mainIndex;
                //被点账单在indexList中的位置
                int indexShow = indexList.indexOf(viewIndex);
                // indexOf matches by reference, since ViewIndex does not override equals; a tag
                // that is no longer in indexList stops here with an exception.
                if (indexShow < 0) {
                    throw new RuntimeException("index错误");
                }
                if (viewIndex.open) {
                    viewIndex.open = false;
                    //若之前是打开状态，则移除其下所有展开元素
                    int subIndex = indexShow + 1;
                    // Removing at subIndex shifts the next row into the same slot, so subIndex
                    // never moves; for example, with [B0, S0.0, S0.1, B1] and B0 at slot 0, slot 1
                    // is removed twice and the loop stops at B1.
                    while (subIndex < indexList.size()) {
                        if (indexList.get(subIndex).mainIndex == mainIndex) {
                            indexList.remove(subIndex);
                        } else {
                            break;
                        }
                    }
                } else {
                    viewIndex.open = true;
                    //若之前是关闭状态，则加入其下所有展开元素
                    BillData billData = billDataList.get(mainIndex);
                    int subCount = billData.getSubOrderList().size();
                    // Sub-order i goes to indexShow + 1 + i, so the rows keep the bill's order.
                    for (int i = 0; i < subCount; i++) {
                        ViewIndex subViewIndex = new ViewIndex();
                        subViewIndex.mainIndex = mainIndex;
                        subViewIndex.subIndex = i;
                        indexList.add(indexShow + 1 + i, subViewIndex);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        };

        final View.OnClickListener subIndexClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewIndex viewIndex = (ViewIndex)v.getTag();
                int mainIndex =  viewIndex.mainIndex;
                int subIndex = viewIndex.subIndex;
                Intent intent = new Intent(getActivity(), PlatformOrderDetailActivity.class);

                BillData billData = billDataList.get(mainIndex);
                BillData.SubOrder subOrder = billData.getSubOrderList().get(subIndex);


                // The detail screen gets the sub-order's batchOrderId under "extraOrderNum", not
                // the orderNum shown on the row.
                intent.putExtra("extraOrderNum", subOrder.batchOrderId);

                BillListFragment.this.startActivity(intent);

            }
        };

        adapter = new RecyclerView.Adapter() {

            // getItemViewType picks between these two types from subIndex; each type inflates its
            // own layout and gets its own click listener once, when the holder is created.
            final int VIEW_TYPE_BILL = 0;
            final int VIEW_TYPE_EXPAND = 1;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == VIEW_TYPE_BILL) {
                    View view = thisInflater.inflate( R.layout.item_bill_list,  parent, false);
                    view.setOnClickListener(mainIndexClickListener);
                    return new BillViewHolder(view);
                } else {
                    View view = thisInflater.inflate(R.layout.item_bill_expand,  parent, false);
                    view.setOnClickListener(subIndexClickListener);
                    return new ExpandHolder(view);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ViewIndex viewIndex = indexList.get(position);
                holder.itemView.setTag(viewIndex);
                if (holder instanceof BillViewHolder) {
                    BillData billData = billDataList.get(viewIndex.mainIndex);
                    BillViewHolder billViewHolder = (BillViewHolder) holder;
                    billViewHolder.num.setText("流水号："+billData.getDealNum());
                    billViewHolder.time.setText(billData.getTradeTime() );
                    billViewHolder.money.setText("¥" + billData.getPayPrice());
                    billViewHolder.status.setText(billData.getTradeStatus());
                } else {
                    ExpandHolder expandHolder = (ExpandHolder) holder;
                    BillData billData = billDataList.get(viewIndex.mainIndex);
                    BillData.SubOrder subOrder = billData.getSubOrderList().get(viewIndex.subIndex);
                    expandHolder.orderNumTv.setText("订单号："+subOrder.orderNum);
                    expandHolder.moneyTv.setText("¥" + subOrder.money);
                }
                // Loading starts as soon as the last row is bound, not when it is scrolled past;
                // once hasMore is false, only a refresh, which calls netWorkRequest directly,
                // fetches again.
                if (position == indexList.size() - 1 && hasMore) {
                    netWorkRequest();
                }
            }

            @Override
            public int getItemCount() {
                return indexList.size();
            }

            @Override
            public int getItemViewType(int position) {
                if (indexList.get(position).subIndex < 0) {
                    return VIEW_TYPE_BILL;
                }
                return VIEW_TYPE_EXPAND;
            }

        };
        recyclerView.setAdapter(adapter);
        netWorkRequest();
        return view;
    }


    /**
     * Returns at once while a request is out; otherwise it marks one in flight and asks for page
     * currentPage + 1, with this fragment as the callback.
     */
    protected void netWorkRequest(){
        if(isRequesting){
            return;
        }
        isRequesting = true;
        RequestParams params = new RequestParams();
        params.put("currentPage", (currentPage+1)+"");
        // The page asked for is the request code that the callback checks.
        HttpManager.request("sellerApp/platform/purchase/dealInfo/index", params, currentPage + 1, this);
    }

    @Override
    public void callback(ResponseData responseData, int requestCode) {
        // The base call closes the progress dialog; the activity check is repeated because the
        // base call's early return does not stop this method.
        super.callback(responseData, requestCode);
        if(getActivity() == null || getActivity().isFinishing()){
            return ;
        }
        // Cleared for every reply that reaches here, success or not, so a failed page can be asked
        // for again.
        isRequesting = false;
        // Stopped before the result is checked, so a failed refresh stops spinning too.
        swipeRefreshLayout.setRefreshing(false);
        if( responseData == null || responseData.getJsonResult() == null){
            return ;
        }
        // A reply for another page than the next one (sent before a refresh, or again) is dropped.
        if(requestCode == currentPage + 1){
            BaseJSONObject jsonResult = responseData.getJsonResult();
            BaseJSONArray modelArray = jsonResult.optBaseJSONArray("model");
            int totalRecord = jsonResult.optInt("totalRecord");
            if(modelArray != null && modelArray.length()>0){
                // A first page, whether from start or from a refresh, replaces the old bills;
                // later pages append.
                if(currentPage==0){
                    billDataList.clear();
                }
                int size = modelArray.length();
                for(int i=0;i<size;i++){
                    BillData billData = new BillData(modelArray.getJSONObject(i));
                    billDataList.add(billData);
                }
                // Counted only when the page brought bills. For example, with totalRecord 25 and
                // pages of 10, after pages 1 and 2 the list holds 20 and hasMore stays true; after
                // page 3 it holds 25 and hasMore turns false.
                currentPage ++;
                if(billDataList.size()>=totalRecord){
                    hasMore = false;
                } else{
                    hasMore = true;
                }
                // Rebuilding gives one collapsed row per bill, so any bill opened earlier closes
                // whenever a page loads.
                constructViewIndex(billDataList);
                adapter.notifyDataSetChanged();

            } else {
                // An empty page after the first leaves currentPage and hasMore unchanged and shows
                // nothing.
                if(currentPage==0){
                    Utils.showToast("暂时没有数据哦");
                }
            }
        }
    }

    /**
     * Throws away the old indexList and its open flags, then adds one bill row per bill, in list
     * order.
     */
    private void constructViewIndex(List<BillData> list) {

        int size = list.size();
        indexList = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            ViewIndex viewIndex = new ViewIndex();
            viewIndex.mainIndex = i;
            indexList.add(viewIndex);
        }
    }

    @Override
    public String getTitle() {
        return "进货单明细";
    }


    /**
     * Row descriptor held in indexList and set as each row view's tag; mainIndex points into
     * billDataList and subIndex into that bill's sub-order list.
     */
    public static class ViewIndex {

        int mainIndex = -1;
        int subIndex = -1;

        /**
         * Used only by bill rows; true while their sub-order rows are in indexList.
         */
        boolean open = false;

    }



    class BillViewHolder extends RecyclerView.ViewHolder {
        TextView status;
        TextView money;
        TextView num;
        TextView time;
        public BillViewHolder(View v) {
            super(v);
            status = (TextView)v.findViewById(R.id.bill_status);
            money = (TextView)v.findViewById(R.id.bill_money);
            num = (TextView)v.findViewById(R.id.bill_num);
            time = (TextView)v.findViewById(R.id.bill_time);
        }
    }

    class ExpandHolder extends RecyclerView.ViewHolder {
        TextView orderNumTv;
        TextView moneyTv;
        public ExpandHolder(View v) {
            super(v);
            orderNumTv = (TextView)v.findViewById(R.id.orderNumTv);
            moneyTv = (TextView) v.findViewById(R.id.moneyTv);
        }
    }
}
