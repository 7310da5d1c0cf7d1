/*
 * Shows a paged, pull-to-refresh list of reserve orders filtered by a status chosen with
 * setOrderType, and opens an order's detail screen on tap. initView builds the list and calls
 * refresh, which resets the page counter and sends networkRequest for page currentPage + 1. The
 * reply arrives in callback, and bindResponseData either replaces the list (page 0) or appends to
 * it, then advances currentPage. Binding the last adapter row requests the next page. Shared flags
 * (networkError, allLoaded, isRequesting) decide both which rows the adapter shows and whether
 * another request may go out.
 */
package com.melrovan.manager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.activity.ReserveDetailActivity;
import com.melrovan.manager.adapter.DividerItemDecoration;
import com.melrovan.manager.entity.ReserveModelItem;
import com.melrovan.manager.entity.ReserveSkuItem;
import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.ImageLoaderUtil;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.EmptyViewHolder;
import com.melrovan.manager.widget.ProgressImageView;

import java.util.ArrayList;
import java.util.List;

public class ReserveOrderListFragment extends BaseFragment implements View.OnClickListener{

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    //是否网络错误
    private boolean networkError = false;
    //是否所有数据都已加载
    private boolean allLoaded = false;
    //已经加载到第几页
    private int currentPage = 0;
    //是否网络请求中
    private boolean isRequesting = false;

    /**
     * Null until the first successful reply carrying a "model" array; the adapter tells "nothing
     * yet" (null) apart from "no orders" (empty).
     */
    private List<ReserveModelItem> reserveList;
    private View.OnClickListener itemClickListener;
    /**
     * Picks both the status sent with each request and the title; null is sent as status "UNPAYED"
     * and falls back to the base title.
     */
    private ReserveOrderType orderType;

    /**
     * networkRequest maps YISHEN to "CHECKFINISH", WEIKUAN to "DWKSH", and DAISHEN to "UNPAYED".
     */
    public enum ReserveOrderType{
        DAISHEN,
        YISHEN,
        WEIKUAN
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState){
        // The view is inflated without a parent, and initView then sends the first request at
        // once.
        View view = inflater.inflate(R.layout.fragment_common_refresh, null);
        initView(view);
        return view;
    }

    private void initView(View view){
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.common_swipe_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.common_recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // getDimension returns pixels as a float; the cast drops the fraction.
        int height = (int) getResources().getDimension(R.dimen.order_divider_height);
        int color = getResources().getColor(R.color.background);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), height, color));
        prepareAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                // A page still in flight is not waited for; its reply is dropped.
                currentPage = 0;
                isRequesting = false;
                networkRequest();
            }
        });

        // Rows are built only after data arrives through callback, so this listener is in place
        // before onCreateViewHolder first reads it.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ReserveDetailActivity.class);
                // The tag is the order's reserveBatchOrderNum, set in onBindViewHolder just before
                // each row is shown.
                intent.putExtra("reserveOrderNum", view.getTag().toString());
                startActivity(intent);
            }
        };

        refresh();
    }

    private void prepareAdapter(){
        // Row layout, chosen by getItemCount and getItemViewType together: 0 rows before any data,
        // 1 error row if the first load failed, 1 empty row for an empty list, the plain items for
        // 1 or 2 orders, and the items plus a footer for 3 or more. For example, 5 orders give 6
        // rows, with the footer at position 5.
        adapter = new RecyclerView.Adapter(){

            private static final int VIEW_TYPE_COMMON = 0;
            private static final int VIEW_TYPE_EMPTY = 1;
            private static final int VIEW_TYPE_END = 2;
            private static final int VIEW_TYPE_NETWORK_ERROR = 3;

            private LayoutInflater inflater;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

                // Created on the first call and reused for every later holder.
                if(inflater == null){
                    inflater = LayoutInflater.from(getActivity());
                }

                if(viewType == VIEW_TYPE_NETWORK_ERROR){
                    View view = inflater.inflate(R.layout.network_error, parent, false);
                    ImageView imageView = (ImageView) view.findViewById(R.id.error_iv);
                    imageView.setImageResource(R.drawable.img_error);
                    TextView textView = (TextView) view.findViewById(R.id.error_tv);
                    textView.setText("网络错误，请稍后再试");
                    return new EmptyViewHolder(view);
                }

                if(viewType == VIEW_TYPE_END){
                    View view = inflater.inflate(R.layout.list_end, parent, false);
                    return new EndViewHolder(view);
                }

                if(viewType == VIEW_TYPE_COMMON){
                    View view = inflater.inflate(R.layout.reserve_list_item, parent, false);
                    view.setOnClickListener(itemClickListener);
                    return new ReserveViewHolder(view);
                }

                // The remaining type is VIEW_TYPE_EMPTY, which shares the error layout but shows
                // the no-data image and text.
                View view = inflater.inflate(R.layout.network_error, parent, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.error_iv);
                imageView.setImageResource(R.drawable.img_no_data);
                TextView textView = (TextView) view.findViewById(R.id.error_tv);
                textView.setText("暂无数据");
                return new EmptyViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

                if(holder instanceof ReserveViewHolder){
                    ReserveViewHolder reserveViewHolder = (ReserveViewHolder) holder;
                    // Tagging the row lets the shared itemClickListener know which order was
                    // tapped.
                    reserveViewHolder.itemView.setTag(reserveList.get(position).reserveBatchOrderNum);
                    reserveViewHolder.bindData(reserveList.get(position));
                }else if(holder instanceof EndViewHolder){
                    EndViewHolder endHolder = (EndViewHolder) holder;
                    // allLoaded is checked before networkError, so a finished list shows the done
                    // text even if a later request failed.
                    if(allLoaded){
                        endHolder.progressImageView.stopProgress();
                        endHolder.bottomLayout.setVisibility(View.GONE);
                        endHolder.allLoadedTv.setVisibility(View.VISIBLE);
                        endHolder.allLoadedTv.setText("- 已加载完成 -");
                    }else if(networkError){
                        endHolder.progressImageView.stopProgress();
                        endHolder.bottomLayout.setVisibility(View.GONE);
                        endHolder.allLoadedTv.setVisibility(View.VISIBLE);
                        endHolder.allLoadedTv.setText("网络错误，请稍后再试");
                    }else{
                        endHolder.progressImageView.startProgress();
                        endHolder.bottomLayout.setVisibility(View.VISIBLE);
                        endHolder.allLoadedTv.setVisibility(View.GONE);
                    }
                }
                // Binding the last row asks for the next page; isRequesting in networkRequest
                // stops repeated binds from sending duplicate requests. A single row (empty or
                // error view) never triggers paging, nor does the footer after an error.
                if(getItemCount() > 1 && position == getItemCount() - 1 && !allLoaded && !networkError){
                    networkRequest();
                }
            }

            @Override
            public int getItemCount(){
                // An error keeps a list that was already loaded: only a failure before any data
                // gives the single error row.
                if(networkError && reserveList == null){
                    return 1;
                }else if(reserveList == null){
                    return 0;
                }else if(reserveList.size() == 0){
                    return 1;
                }else if(reserveList.size() < 3){
                    return reserveList.size();
                }else{
                    return reserveList.size() + 1;
                }
            }

            // Never called while the list is null without an error, because getItemCount is 0
            // then.
            @Override
            public int getItemViewType(int position){
                if(networkError && reserveList == null){
                    return VIEW_TYPE_NETWORK_ERROR;
                }else if(reserveList.size() == 0){
                    return VIEW_TYPE_EMPTY;
                }else if(reserveList.size() >= 3 && position == reserveList.size()){
                    return VIEW_TYPE_END;
                }
                return VIEW_TYPE_COMMON;
            }
        };
    }

    /**
     * Only one request is in flight at a time; refresh and the swipe listener clear isRequesting
     * first so a reload can start anyway.
     */
    private void networkRequest(){
        if(isRequesting){
            return;
        }
        isRequesting = true;
        RequestParams params = new RequestParams();
        // DAISHEN and a null type both fall through to "UNPAYED".
        params.put("status", orderType == ReserveOrderType.YISHEN ? "CHECKFINISH" : orderType == ReserveOrderType.WEIKUAN ? "DWKSH" : "UNPAYED");
        // Pages are counted from 1 on the wire, while currentPage counts pages already received.
        params.put("currentPage", (currentPage + 1) + "");
        // The page asked for is the request code, so callback can tell a stale reply.
        HttpManager.request("sellerApp/platform/purchase/reserveOrder/batchIndex", params, currentPage + 1, this);
    }

    @Override
    public void callback(final ResponseData data, final int requestCode){
        super.callback(data, requestCode);
        // A reply for another page than the next one was sent before a refresh: dropped.
        if(requestCode != currentPage + 1){
            return;
        }
        // Cleared only for the accepted reply, so a dropped stale reply cannot unlock a second
        // request for the current page.
        isRequesting = false;

        // Runs after both success and error, hiding the pull spinner after 300 ms.
        refreshLayout.postDelayed(new Runnable(){
            @Override
            public void run(){
                refreshLayout.setRefreshing(false);
            }
        }, 300);

        // On error the list is kept. networkError also stops the last-row paging trigger, so
        // loading resumes only after a refresh, and a successful reply clears the flag.
        if(data.isErrorCaught()){
            Utils.showToast(data.getErrorMessage());
            networkError = true;
            adapter.notifyDataSetChanged();
            return;
        }

        bindResponseData(data.getJsonResult());
    }

    /**
     * Success path: a reply without a "model" array leaves the list and page unchanged but still
     * clears networkError and redraws.
     */
    private void bindResponseData(BaseJSONObject object){
        BaseJSONArray array = object.optBaseJSONArray("model");
        ReserveModelItem item;
        networkError = false;
        if(array != null){
            if(reserveList == null){
                reserveList = new ArrayList<>();
            }
            // On a refresh the old rows stay visible until this reply replaces them.
            if(currentPage == 0){
                reserveList.clear();
            }
            for(int i = 0; i < array.length(); i++){
                item = new ReserveModelItem(array.getJSONObject(i));
                reserveList.add(item);
            }
            // With totalRecord 25 and 20 orders held, more remain. Once 25 or more are held, or
            // totalRecord is missing and read as 0, paging stops.
            if(object.optInt("totalRecord", 0) <= reserveList.size()){
                allLoaded = true;
            }else{
                allLoaded = false;
            }
            // Advancing the page both sets the next request's page and makes callback accept only
            // that page's reply.
            currentPage++;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view){
    }

    /**
     * Each row shows the first two SKUs of an order, and hides the second SKU block when there is
     * only one.
     */
    class ReserveViewHolder extends RecyclerView.ViewHolder{

        TextView orderId;
        TextView orderTime;
        ImageView imageView1;
        ImageView imageView2;
        TextView nameTv1;
        TextView nameTv2;
        TextView skuName1;
        TextView skuName2;
        TextView priceTv1;
        TextView priceTv2;
        TextView numTv1;
        TextView numTv2;
        TextView statusTv1;
        TextView statusTv2;
        TextView totalTv;
        View skuLayout2;

        public ReserveViewHolder(View itemView){
            super(itemView);

            orderId = (TextView) itemView.findViewById(R.id.reserve_order_id);
            orderTime = (TextView) itemView.findViewById(R.id.reserve_order_time);

            imageView1 = (ImageView) itemView.findViewById(R.id.reserve_image1);
            imageView2 = (ImageView) itemView.findViewById(R.id.reserve_image2);

            nameTv1 = (TextView) itemView.findViewById(R.id.reserve_title1);
            nameTv2 = (TextView) itemView.findViewById(R.id.reserve_title2);

            skuName1 = (TextView) itemView.findViewById(R.id.reserve_sku_name1);
            skuName2 = (TextView) itemView.findViewById(R.id.reserve_sku_name2);

            priceTv1 = (TextView) itemView.findViewById(R.id.reserve_price1);
            priceTv2 = (TextView) itemView.findViewById(R.id.reserve_price2);

            numTv1 = (TextView) itemView.findViewById(R.id.reserve_num1);
            numTv2 = (TextView) itemView.findViewById(R.id.reserve_num2);

            statusTv1 = (TextView) itemView.findViewById(R.id.reserve_status1);
            statusTv2 = (TextView) itemView.findViewById(R.id.reserve_status2);

            totalTv = (TextView) itemView.findViewById(R.id.reserve_total);

            skuLayout2 = itemView.findViewById(R.id.reserve_sku_layout2);
        }

        /**
         * The total line is built as HTML so that Html.fromHtml can color the amounts.
         */
        public void bindData(ReserveModelItem modelItem){

            orderId.setText(modelItem.reserveBatchOrderNum);
            orderTime.setText(modelItem.orderCreateTime);

            //显示总价
            String postStr = "</font> (含运费<font color='#bb1d2b'>¥" + modelItem.postagePrice + "</font>)";
            // isPrePay 0 swaps the postage part for a pay-on-delivery note with no freight amount.
            if(modelItem.isPrePay == 0){
                postStr = "(到付，不含运费)";
            }
            Spanned spanned = Html.fromHtml("<font color='#333333'>总计:</font> <font color='#bb1d2b'>¥" + modelItem.payPrice + "</font>" + postStr);
            totalTv.setText(spanned);

            //显示第一个sku
            ReserveSkuItem skuItem = modelItem.getSkus().get(0);
            ImageLoaderUtil.displayImage(skuItem.itemPicUrl, imageView1);
            nameTv1.setText(skuItem.title);
            skuName1.setText(skuItem.specification);
            priceTv1.setText("¥" + skuItem.payPrice);
            numTv1.setText(Html.fromHtml("<font color='#bb1d2b'>¥" + skuItem.price + "</font> x " + skuItem.skuCount));
            statusTv1.setText(skuItem.statusDescription);

            // SKUs past the second are not shown in the row.
            if(modelItem.getSkus().size() > 1){
                skuLayout2.setVisibility(View.VISIBLE);
                //显示第二个sku
                skuItem = modelItem.getSkus().get(1);
                ImageLoaderUtil.displayImage(skuItem.itemPicUrl, imageView2);
                nameTv2.setText(skuItem.title);
                skuName2.setText(skuItem.specification);
                priceTv2.setText("¥" + skuItem.payPrice);
                numTv2.setText(Html.fromHtml("<font color='#bb1d2b'>¥" + skuItem.price + "</font> x " + skuItem.skuCount));
                statusTv2.setText(skuItem.statusDescription);
            }else{
                skuLayout2.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Footer row: a spinner while more pages may come, or a one-line text once everything is
     * loaded or a request failed.
     */
    class EndViewHolder extends RecyclerView.ViewHolder{

        TextView infoTv;
        ProgressImageView progressImageView;
        View bottomLayout;
        TextView allLoadedTv;

        public EndViewHolder(View itemView){
            super(itemView);
            infoTv = (TextView) itemView.findViewById(R.id.end_info_tv);
            bottomLayout = itemView.findViewById(R.id.end_bottom_layout);
            allLoadedTv = (TextView) itemView.findViewById(R.id.end_all_loaded_tv);
            progressImageView = (ProgressImageView) itemView.findViewById(R.id.end_progress);
        }

    }

    /**
     * Returns the tab label for the current order type; a null type uses the base class title.
     */
    @Override
    public String getTitle(){
        if(orderType == ReserveOrderType.DAISHEN){
            return "订金待审";
        }
        if(orderType == ReserveOrderType.YISHEN){
            return "订金已审";
        }
        if(orderType == ReserveOrderType.WEIKUAN){
            return "尾款审核";
        }
        return super.getTitle();
    }

    /**
     * Does nothing before the view exists, because refreshLayout is still null; initView calls it
     * once after setup.
     */
    public void refresh(){
        if(refreshLayout == null){
            return;
        }
        currentPage = 0;
        // Lets the reload go out even while an older page is in flight; callback drops that older
        // reply by its page number.
        isRequesting = false;
        // setRefreshing(true) is posted to the view's queue instead of being called directly, so
        // it runs after the current pass.
        refreshLayout.post(new Runnable(){
            @Override
            public void run(){
                refreshLayout.setRefreshing(true);
            }
        });
        networkRequest();
    }

    /**
     * The first request goes out from initView, so the type must be set before onCreateView for
     * that request to use it.
     */
    public void setOrderType(ReserveOrderType type){
        this.orderType = type;
    }
}
