/*
 * Lists the operation log of one order in a pull-to-refresh list. The order id comes from
 * EXTRA_ORDER_ID, and networkRequset posts it to the operation log endpoint. callback overrides
 * BaseActivity's, calls it first, then either flags a network error or rebuilds operateDataList.
 * An inline adapter picks its rows from networkError and the list: an error row, an empty row, or
 * one row per log entry.
 */
package com.melrovan.manager.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.adapter.DividerItemDecoration;
import com.melrovan.manager.entity.OperateData;
import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.EmptyViewHolder;
import com.melrovan.manager.widget.ProgressImageView;

import java.util.ArrayList;

public class OrderOperateActivity extends BaseActivity {

    public static final String EXTRA_ORDER_ID="extraOrderId";
    private String orderId;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    /**
     * Set before a request and cleared only in callback. A swipe during a request is ignored, and
     * the pending reply turns the indicator off.
     */
    private boolean isRequesting = false;
    /**
     * Set true by a failed reply and cleared by the next successful one.
     */
    private boolean networkError = false;
    /**
     * Stays null until a successful reply carries a model array. Null means not loaded and gives 0
     * rows; empty means loaded with nothing and gives 1 empty row.
     */
    private ArrayList<OperateData> operateDataList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_common_refresh);

        initView();
    }



    private void initView()
    {
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.common_swipe_refresh);
        recyclerView = (RecyclerView)findViewById(R.id.common_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                this,
                2,
                getResources().getColor(R.color.background)
        );
        recyclerView.addItemDecoration(dividerItemDecoration);

        prepareAdapter();

        recyclerView.setAdapter(adapter);
        // Posted to the view's queue, so the indicator turns on after this setup pass instead of
        // during it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                networkRequset();
            }
        });

        // Must be read before the first networkRequset, which sends it as "id".
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        networkRequset();
    }

    private void networkRequset()
    {
        if(isRequesting)
            return;

        isRequesting = true;
        RequestParams requestParams = new RequestParams();
        requestParams.put("id",orderId);
        HttpManager.request("sellerApp/platform/purchase/order/batchDetail/operationLogs",requestParams,1,this);
    }

    @Override
    public void callback(ResponseData responseData, int requestType) {
        super.callback(responseData,requestType);

        isRequesting = false;
        // Turns the indicator off 300 ms after either outcome.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        },300);
        if (responseData.isErrorCaught()) {
            Utils.showToast(responseData.getErrorMessage());
            networkError=true;
            // Refreshes the list so the error row appears when nothing was ever loaded. If entries
            // were loaded earlier they stay shown, and only the toast reports the failure.
            adapter.notifyDataSetChanged();
        }
        else {
            bindResponseData(responseData.getJsonResult());
        }
    }
    /**
     * Clears networkError even when the reply has no model. With a model, the list is emptied and
     * refilled in reply order, so three entries give three rows. Without one, the previous list is
     * kept.
     */
    private void bindResponseData(BaseJSONObject jsonObject)
    {
        BaseJSONArray modelList = jsonObject.optBaseJSONArray("model");
        networkError = false;
        if (modelList!=null) {
            if (operateDataList == null)
                operateDataList = new ArrayList<>();

            operateDataList.clear();
            for (int i = 0; i < modelList.length(); i++) {
                OperateData operateData = new OperateData(modelList.getJSONObject(i));
                operateDataList.add(operateData);
            }
        }
        adapter.notifyDataSetChanged();
    }


    private void prepareAdapter()
    {
        adapter = new RecyclerView.Adapter() {
            private LayoutInflater inflater;
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (inflater==null) {
                    inflater = LayoutInflater.from(OrderOperateActivity.this);
                }
                if (viewType==VIEW_TYPE_NETWORK_ERROR)
                {
                    View viewRoot = inflater.inflate(R.layout.network_error, parent, false);
                    ImageView imageView = (ImageView)viewRoot.findViewById(R.id.error_iv);
                    imageView.setImageResource(R.drawable.img_error);
                    TextView textView = (TextView)viewRoot.findViewById(R.id.error_tv);
                    textView.setText("网络错误，请稍后再试");
                    return new EmptyViewHolder(viewRoot);
                }
                else if (viewType==VIEW_TYPE_END)
                {
                    View viewRoot = inflater.inflate(R.layout.list_end, parent, false);
                    return new EndViewHolder(viewRoot);
                }
                else if (viewType == VIEW_TYPE_COMMON)
                {
                    View viewRoot = inflater.inflate(R.layout.item_order_operate, parent, false);
                    return new OperateViewHolder(viewRoot);
                }
                else {
                    View viewRoot = inflater.inflate(R.layout.network_error, parent, false);
                    ImageView imageView = (ImageView)viewRoot.findViewById(R.id.error_iv);
                    imageView.setImageResource(R.drawable.img_no_data);
                    TextView textView = (TextView)viewRoot.findViewById(R.id.error_tv);
                    textView.setText("暂无数据");
                    return new EmptyViewHolder(viewRoot);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (holder instanceof OperateViewHolder)
                {
                    OperateViewHolder operateViewHolder = (OperateViewHolder)holder;
                    OperateData currentOperate = operateDataList.get(position);

                    operateViewHolder.orderOperateRemark.setText(currentOperate.getMemo());
                    operateViewHolder.orderOperateTime.setText(currentOperate.getOperationTime());
                    operateViewHolder.orderOperateName.setText(currentOperate.getOperatorName());

                    // 1 is a price change, 2 a remark, 4 a deleted order. Type 3 and any other
                    // value leave the text empty.
                    int operateType = currentOperate.getOperatorType();
                    // Cleared first because holders are recycled. Without this, a type 3 row would
                    // keep the text of the row it last showed.
                    operateViewHolder.orderOperateModify.setText("");
                    switch (operateType)
                    {

                        case 1:
                            operateViewHolder.orderOperateModify.setText(Html.fromHtml("修改类型：</font><font color='#f59e23'>改价</font> "));
                            break;
                        case 2:
                            operateViewHolder.orderOperateModify.setText(Html.fromHtml("修改类型：</font><font color='#43c052'>备注</font> "));
                            break;
                        case 3:
                            break;
                        case 4:
                            operateViewHolder.orderOperateModify.setText(Html.fromHtml("修改类型：</font><font color='#de3442'>删除订单</font> "));
                            break;
                    }

                }
                else if (holder instanceof EndViewHolder)
                {
                    EndViewHolder endViewHolder = (EndViewHolder)holder;
                    // A failed reply swaps the spinner area for the error text. Otherwise the
                    // spinner runs and the text is hidden.
                    if (networkError)
                    {
                        endViewHolder.progressImageView.stopProgress();
                        endViewHolder.bottomLayout.setVisibility(View.GONE);
                        endViewHolder.allLoadedTv.setVisibility(View.VISIBLE);
                        endViewHolder.allLoadedTv.setText("网络错误，请稍后再试");
                    }
                    else
                    {
                        endViewHolder.progressImageView.startProgress();
                        endViewHolder.bottomLayout.setVisibility(View.VISIBLE);
                        endViewHolder.allLoadedTv.setVisibility(View.GONE);
                    }
                }
            }

            // Cases: an error with nothing loaded gives 1 error row, and not loaded without an
            // error gives 0. An empty loaded list gives 1 empty row. Any other list gives one row
            // per entry.
            @Override
            public int getItemCount() {
                if (networkError&&operateDataList==null)
                    return 1;
                else if (operateDataList==null)
                    return 0;
                else if(operateDataList.size()==0)
                    return 1;
                else if(operateDataList.size()<3)
                    return operateDataList.size();
                else
                    return operateDataList.size() ;
            }

            @Override
            public int getItemViewType(int position) {
                if (networkError&&operateDataList==null)
                    return VIEW_TYPE_NETWORK_ERROR;
                // Reached only with a non-null list: a null list without an error gives a count of
                // 0, so no view type is requested.
                if(operateDataList.size()==0)
                    return VIEW_TYPE_EMPTY;

                return VIEW_TYPE_COMMON;
            }

            private static final int VIEW_TYPE_COMMON = 0;
            private static final int VIEW_TYPE_EMPTY = 1;
            private static final int VIEW_TYPE_END = 2;
            private static final int VIEW_TYPE_NETWORK_ERROR = 3;
        };
    }

    /**
     * Caches the four text views of one log row so binding does not look them up again.
     */
    class OperateViewHolder extends RecyclerView.ViewHolder
    {
        TextView orderOperateTime;
        TextView orderOperateName;
        TextView orderOperateModify;
        TextView orderOperateRemark;
        public OperateViewHolder(View itemView) {
            super(itemView);
            orderOperateTime = (TextView)itemView.findViewById(R.id.order_operate_time);
            orderOperateName = (TextView)itemView.findViewById(R.id.order_operate_saller_name);
            orderOperateModify = (TextView)itemView.findViewById(R.id.order_operate_modify_type);
            orderOperateRemark = (TextView)itemView.findViewById(R.id.order_operate_remark);
        }
    }
    /**
     * Footer holder. Its binding switches between the progress spinner and a message according to
     * networkError.
     */
    class EndViewHolder extends RecyclerView.ViewHolder
    {
        TextView infoTv;
        View bottomLayout;
        TextView allLoadedTv;
        ProgressImageView progressImageView;
        public EndViewHolder(View itemView) {
            super(itemView);
            infoTv = (TextView)itemView.findViewById(R.id.end_info_tv);
            bottomLayout = itemView.findViewById(R.id.end_bottom_layout);
            allLoadedTv = (TextView)itemView.findViewById(R.id.end_all_loaded_tv);
            progressImageView = (ProgressImageView)itemView.findViewById(R.id.end_progress);
        }
    }
}
