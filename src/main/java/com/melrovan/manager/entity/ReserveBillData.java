package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reserve-order bill row built from one JSON object, the counterpart of BillData. Each field
 * comes from the key of the same name, and the sub-order array becomes subOrderList.
 */
public class ReserveBillData {
    private String dealNum;
    private String createDate;
    private String money;
    private String type;
    private String status;
    private List<SubOrder> subOrderList = new ArrayList<>();

    public ReserveBillData(BaseJSONObject json) {
        this.dealNum = json.optString("dealNum");
        this.createDate = json.optString("createDate");
        this.money = json.optString("money");
        this.type = json.optString("type");
        this.status = json.optString("status");
        // Sub-orders come under "orderInfos" as in BillData, or under "subOrders". Without either
        // the bill has no sub-orders.
        BaseJSONArray array = json.optBaseJSONArray("orderInfos");
        if (array == null) {
            array = json.optBaseJSONArray("subOrders");
        }
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                subOrderList.add(new SubOrder(array.getJSONObject(i)));
            }
        }
    }

    public String getDealNum() {
        return dealNum;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getMoney() {
        return money;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Never null; returns the internal list itself.
     */
    public List<SubOrder> getSubOrderList() {
        return subOrderList;
    }

    /**
     * One sub-order of the bill. orderNum looks like "<reserveBatchOrderNum>-<n>".
     */
    public static class SubOrder {
        public String orderNum;
        public String money;

        public SubOrder(JSONObject json) {
            this.orderNum = json.optString("orderNum");
            this.money = json.optString("money");
        }
    }
}
