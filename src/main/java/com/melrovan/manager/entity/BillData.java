/*
 * Builds a bill record from a JSON object. The constructor copies seven string fields by key, then
 * turns each element of the "orderInfos" array into a SubOrder and keeps them in subOrderList.
 * Getters and setters give plain access to the scalar fields afterward. The list has only a
 * getter, and callers receive the same list instance that the object holds.
 */
package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BillData {
    private String dealNum;
    private String tradeTime;
    private String orderNum;
    private String payPrice;
    private String tradeStatus;
    private String companyName;
    private String userName;
    /**
     * Filled only by the constructor, with one SubOrder per orderInfos element in array order.
     */
    private List<SubOrder> subOrderList;

    public BillData(BaseJSONObject json) {
        // Created before any parsing, so getSubOrderList returns an empty list rather than null
        // when orderInfos is absent.
        subOrderList = new ArrayList<>();
        this.dealNum = json.optString("dealNum");
        this.tradeTime = json.optString("tradeTime");
        this.orderNum = json.optString("orderNum");
        this.payPrice = json.optString("payPrice");
        this.tradeStatus = json.optString("tradeStatus");
        this.companyName = json.optString("companyName");
        this.userName = json.optString("userName");
        BaseJSONArray array = json.optBaseJSONArray("orderInfos");
        // This null check lets a bill without an orderInfos array still be constructed; the list
        // then stays empty.
        if (null != array) {
            for (int i = 0; i < array.length(); i++) {
                BaseJSONObject item = array.getJSONObject(i);
                subOrderList.add(new SubOrder(item));
            }
        }
    }

    public String getDealNum() {
        return dealNum;
    }

    public void setDealNum(String dealNum) {
        this.dealNum = dealNum;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the held list itself, so any change a caller makes to it shows up in this object.
     */
    public List<SubOrder> getSubOrderList() {
        return subOrderList;
    }

    /**
     * One entry of orderInfos. It takes a plain JSONObject, and the BaseJSONObject items from the
     * array are passed to it directly.
     */
    public static class SubOrder {
        public String orderNum;
        public String money;
        public String batchOrderId;

        public SubOrder(JSONObject json) {
            this.orderNum = json.optString("orderNum");
            this.money = json.optString("money");
            this.batchOrderId = json.optString("batchOrderId");
        }
    }
}
