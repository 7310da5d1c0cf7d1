/*
 * Shows the shipment tracking of one order's packages as a pull-to-refresh list. The company name
 * and package ids arrive as fragment arguments. The ids are sent in a single request, both on
 * creation and on each pull. callback rebuilds logisticList from the reply, with one entry per key
 * of the reply's "model" object. The adapter reads that shared list directly.
 */
package com.melrovan.manager.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrovan.manager.R;
import com.melrovan.manager.entity.LogisticsOrderData;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.LogisticsTrackView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 订单物流
 */

public class LogisticsTrackFragment extends BaseFragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Written only by callback and read by the adapter, so notifyDataSetChanged must follow every
     * change to it.
     */
    private ArrayList<LogisticsOrderData> logisticList = new ArrayList<>();
    private String mLogisticsCompanyName;
    private String mLogisticsIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_refresh, null);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.common_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                netWorkRequest();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.common_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Arguments are read before the first request at the end of onCreateView, because
        // netWorkRequest sends mLogisticsIds.
        mLogisticsCompanyName = getArguments().getString("extraLogisticCompanyName");
        mLogisticsIds = getArguments().getString("extraLogisticIds");

        adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LogisticsTrackView logisticsTrackView = new LogisticsTrackView(getActivity());

                return new LogisticsViewHolder(logisticsTrackView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                LogisticsTrackView itemView = (LogisticsTrackView) holder.itemView;
                // The second argument marks only the first entry. Every other row gets a top
                // divider instead.
                itemView.bindData(logisticList.get(position), position == 0);
                itemView.showTopDivider(position != 0);
            }

            @Override
            public int getItemCount() {
                return logisticList.size();
            }
        };
        recyclerView.setAdapter(adapter);

        netWorkRequest();

        return view;
    }

    class LogisticsViewHolder extends RecyclerView.ViewHolder {

        public LogisticsViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected void netWorkRequest() {
        RequestParams params = new RequestParams();
        params.put("ids", mLogisticsIds);

        // 100 is the request code handed back to callback as id, which this class does not check.
        HttpManager.request("logistics/get", params, 100, this);
    }

    @Override
    public void callback(ResponseData data, int id) {
        super.callback(data, id);

        // A reply arriving after the fragment left its activity, or while that activity is
        // finishing, is ignored.
        if(getActivity() == null || getActivity().isFinishing()) return;

        // Stops unless the reply is either an error or a result with JSON, so both branches below
        // have something to use.
        if (data == null || !data.isErrorCaught() && data.getJsonResult() == null)
            return;

        swipeRefreshLayout.setRefreshing(false);

        if (data.isErrorCaught()) {
            Utils.showToast(data.getErrorMessage());

        } else {

            // Cleared before refilling so a pull-to-refresh replaces the list rather than
            // appending to it.
            logisticList.clear();

            BaseJSONObject jsonObject = data.getJsonResult().optBaseJSONObject("model");
            Iterator<String> iterator = jsonObject.keys();
            if(iterator != null) {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Each key of "model" becomes one entry holding the company name, the key and
                    // that key's array, kept in the iterator's order.
                    LogisticsOrderData logisticsOrderData = new LogisticsOrderData(mLogisticsCompanyName, key, jsonObject.optBaseJSONArray(key));
                    logisticList.add(logisticsOrderData);
                }
            }

            adapter.notifyDataSetChanged();


        }

    }
}
