/*
 * Lets the user pick one of a user's saved addresses and submit it as the ERP address for one
 * order. onCreate reads the id last submitted for this order from preferences, then requests the
 * address list with tag 0, which pull-to-refresh repeats. Tapping a row sends a save request with
 * tag 1. callback handles both: tag 0 replaces dataList, and a successful tag 1 stores the
 * submitted id under a per-order key and closes the screen. Rows whose id equals the stored id are
 * highlighted.
 */
package com.melrovan.manager.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrovan.manager.R;
import com.melrovan.manager.adapter.DividerItemDecoration;
import com.melrovan.manager.entity.AddressData;
import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.PreferenceHelper;
import com.melrovan.manager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 填写ERP用地址
 */
public class ErpAddressSelectActivity extends BaseActivity{

    /**
     * Prefix of the preference key; the order number is appended, so each order remembers its own
     * choice, e.g. order "A1" uses "ErpPrefA1".
     */
    private static final String ERP_ADDRESS_PREF = "ErpPref";

    public static final String USER_ID = "userId";
    public static final String ORDER_NUM = "orderNum";

    private PreferenceHelper preferenceHelper;

    private String orderNum;

    /**
     * Holds the id sent in the pending save request until its response arrives; a second tap
     * before then overwrites it.
     */
    private String submitAddressId;

    private int grayColor;
    private int darkColor;
    private int blueColor;

    /**
     * Read once in onCreate and used only to pick row colours.
     */
    private String selectedAddressId;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    private RecyclerView.Adapter adapter;

    private List<AddressData> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_address);
        preferenceHelper = new PreferenceHelper(this);
        orderNum = getIntent().getStringExtra(ORDER_NUM);
        darkColor = getResources().getColor(R.color.text_c4);
        grayColor = getResources().getColor(R.color.text_c6);
        blueColor = Color.parseColor("#284799");
        selectedAddressId = preferenceHelper.getString(ERP_ADDRESS_PREF + orderNum);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.erp_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestAddressList();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.erp_recycler_view);
        final LayoutInflater inflater = LayoutInflater.from(this);
        adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.item_erp_address, parent, false);
                // The listener reads the AddressData from the row's tag, which onBindViewHolder
                // sets on every bind, so a recycled row submits the address it currently shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddressData data = (AddressData) view.getTag();
                        modifyErpAddress(data);
                    }
                });
                return new ErpViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ErpViewHolder erpHolder = (ErpViewHolder) holder;
                AddressData data = dataList.get(position);
                // The default badge uses INVISIBLE rather than GONE, so it keeps its space in the
                // row.
                erpHolder.defaultIv.setVisibility(data.isDefault() ? View.VISIBLE : View.INVISIBLE);
                erpHolder.userInfoTv.setText("收货人： " + data.getReceiver() + "  " + data.getPhone());
                erpHolder.locationTv.setText(data.getProvince() + data.getCity() + data.getArea() + data.getStreet());
                erpHolder.itemView.setTag(data);
                // Both colours are set on every bind. A matching row turns both lines blue; other
                // rows use dark for the receiver and gray for the location, so recycled rows lose
                // any earlier blue.
                if(!TextUtils.isEmpty(selectedAddressId) && selectedAddressId.equals(data.getId())) {
                    erpHolder.userInfoTv.setTextColor(blueColor);
                    erpHolder.locationTv.setTextColor(blueColor);
                }else{
                    erpHolder.userInfoTv.setTextColor(darkColor);
                    erpHolder.locationTv.setTextColor(grayColor);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, -1));
        requestAddressList();
    }

    /**
     * Receiver, phone and street are sent separately, while province, city and area are joined
     * with ";", e.g. "P;C;A". Tag 1 routes the response to the save branch of callback.
     */
    private void modifyErpAddress(AddressData data) {
        startProgressDialog();
        RequestParams params = new RequestParams();
        params.put("receiver",data.getReceiver());
        params.put("address",data.getProvince() + ";" + data.getCity()+";"+data.getArea());
        params.put("street",data.getStreet());
        params.put("phone",data.getPhone());
        params.put("orderNum",orderNum);
        submitAddressId = data.getId();
        HttpManager.request("sellerApp/platform/purchase/address/save4Erp",params,1,this);
    }

    /**
     * The user id is read from the USER_ID extra on every refresh; tag 0 routes the response to
     * the list branch of callback.
     */
    private void requestAddressList() {
        RequestParams params = new RequestParams();
        params.put("userId",getIntent().getStringExtra(USER_ID));
        HttpManager.request("sellerApp/platform/purchase/address/list",params,0,this);
    }

    @Override
    public void callback(ResponseData responseData, int tag) {
        // super hides the progress dialog first; after that, a finishing activity ignores the
        // response so its views are not touched.
        super.callback(responseData, tag);
        if(isFinishing()) {
            return;
        }
        if(tag == 0) {
            // Stops the refresh spinner whether or not the request succeeded.
            swipeRefreshLayout.setRefreshing(false);
            if(responseData.isErrorCaught()) {
                Utils.showToast(responseData.getErrorMessage());
            } else {
                BaseJSONObject json = responseData.getJsonResult();
                BaseJSONArray array = json.optBaseJSONArray("model");
                // The list is replaced only when a "model" array is present: an error or a missing
                // array leaves the old rows on screen, while an empty array clears them.
                if(array != null) {
                    dataList.clear();
                    int len = array.length();
                    for(int i = 0;i < len;i ++) {
                        BaseJSONObject item = array.getJSONObject(i);
                        AddressData data = new AddressData(item);
                        dataList.add(data);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } else if(tag == 1) { //erp地址修改完成
            if(responseData.isErrorCaught()) {
                Utils.showToast(responseData.getErrorMessage());
            } else {
                BaseJSONObject json = responseData.getJsonResult();
                // Only a true "success" flag stores the id and closes the screen; otherwise
                // nothing changes and the screen stays open.
                if(json.optBoolean("success")) {
                    Utils.showToast("ERP地址修改成功");
                    preferenceHelper.saveString(ERP_ADDRESS_PREF + orderNum, submitAddressId); //保存ERP地址修改信息
                    adapter.notifyDataSetChanged();
                    finish();
                }
            }
        }
    }

    /**
     * Looks up the three row views once per inflated row, so binding does not repeat findViewById.
     */
    class ErpViewHolder extends RecyclerView.ViewHolder {
        TextView userInfoTv;
        TextView locationTv;
        ImageView defaultIv;

        public ErpViewHolder(View itemView) {
            super(itemView);
            userInfoTv = (TextView) itemView.findViewById(R.id.erp_user_info);
            locationTv = (TextView) itemView.findViewById(R.id.erp_addr_location);
            defaultIv = (ImageView) itemView.findViewById(R.id.erp_addr_default);
        }
    }
}
