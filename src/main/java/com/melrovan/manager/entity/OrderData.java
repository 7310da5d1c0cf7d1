package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One spot (purchase) batch order, built from a single JSON object: an element of the order list
 * or the model of the batch detail. Each field takes the key of the same name; "orders" become
 * OrderGoodData lines in the general form.
 */
public class OrderData {

    /**
     * The whole input object as text, so the order can be handed to another screen and parsed
     * again.
     */
    public String jsonStr;
    public String buyerMemo;
    public String suppliersName;

    private String id;
    private String userId;
    private String purchaseBatchOrderNum;
    private String orderCreateTime;
    private String orderPayTime;
    private String status;
    private int isPrePay;   //1 运费预付，0 到付
    private String payPrice;
    private String postagePrice;
    private String receiver;
    private String phone;
    private String orderOwnerPhone;
    private String orderOwnerName;
    private String province;
    private String city;
    private String area;
    private String location;
    private int logisticsType;
    private String selectedCompany;   //物流公司编码
    private String logisticsCompany;  //物流公司名称
    private double activityAdjustPrice;
    private double batchOrderActivityAdjustPrice;
    private List<OrderGoodData> orders = new ArrayList<>();
    private List<String> logisticCodeList = new ArrayList<>();
    private List<String> logisticNameList = new ArrayList<>();

    public OrderData(BaseJSONObject json) {
        this.jsonStr = json.toString();
        this.buyerMemo = json.optString("buyerMemo");
        this.suppliersName = json.optString("suppliersName");
        this.id = json.optString("id");
        this.userId = json.optString("userId");
        this.purchaseBatchOrderNum = json.optString("purchaseBatchOrderNum");
        this.orderCreateTime = json.optString("orderCreateTime");
        this.orderPayTime = json.optString("orderPayTime");
        // optString gives "" for a missing key, so status is never null and can be switched on.
        this.status = json.optString("status");
        this.isPrePay = json.optInt("isPrePay");
        this.payPrice = json.optString("payPrice");
        this.postagePrice = json.optString("postagePrice");
        this.receiver = json.optString("receiver");
        this.phone = json.optString("phone");
        this.orderOwnerPhone = json.optString("orderOwnerPhone");
        this.orderOwnerName = json.optString("orderOwnerName");
        this.province = json.optString("province");
        this.city = json.optString("city");
        this.area = json.optString("area");
        this.location = json.optString("location");
        this.logisticsType = json.optInt("logisticsType");
        this.selectedCompany = json.optString("selectedCompany");
        this.logisticsCompany = json.optString("logisticsCompany");
        this.activityAdjustPrice = json.optDouble("activityAdjustPrice", 0d);
        this.batchOrderActivityAdjustPrice = json.optDouble("batchOrderActivityAdjustPrice", 0d);

        // Without an "orders" array the order simply has no lines.
        BaseJSONArray ordersArray = json.optBaseJSONArray("orders");
        if (ordersArray != null) {
            for (int i = 0; i < ordersArray.length(); i++) {
                orders.add(new OrderGoodData(ordersArray.getJSONObject(i)));
            }
        }

        // "name" is the company code and "desc" its label; both lists get one entry per company,
        // so they stay index-aligned. Without the array both stay empty.
        BaseJSONArray companyArray = json.optBaseJSONArray("logisticsCompanys");
        if (companyArray != null) {
            for (int i = 0; i < companyArray.length(); i++) {
                BaseJSONObject company = companyArray.getJSONObject(i);
                logisticCodeList.add(company.optString("name"));
                logisticNameList.add(company.optString("desc"));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getPurchaseBatchOrderNum() {
        return purchaseBatchOrderNum;
    }

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public String getOrderPayTime() {
        return orderPayTime;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Label of the status, worded as OrderSkuData.getStatusText.
     */
    public String getStatusText() {
        BaseJSONObject json = new BaseJSONObject();
        json.put("status", status);
        return new OrderSkuData(json).getStatusText();
    }

    public int getIsPrePay() {
        return isPrePay;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public String getPostagePrice() {
        return postagePrice;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getPhone() {
        return phone;
    }

    public String getOrderOwnerPhone() {
        return orderOwnerPhone;
    }

    public String getOrderOwnerName() {
        return orderOwnerName;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Never null; empty when the order has no lines.
     */
    public List<OrderGoodData> getOrders() {
        return orders;
    }

    public int getLogisticsType() {
        return logisticsType;
    }

    public String getSelectedCompany() {
        return selectedCompany;
    }

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    /**
     * Returns the internal, mutable list itself; ModifyPriceActivity clears and refills it.
     */
    public List<String> getLogisticCodeList() {
        return logisticCodeList;
    }

    /**
     * Returns the internal, mutable list itself, index-aligned with getLogisticCodeList.
     */
    public List<String> getLogisticNameList() {
        return logisticNameList;
    }

    public double getActivityAdjustPrice() {
        return activityAdjustPrice;
    }

    public double getBatchOrderActivityAdjustPrice() {
        return batchOrderActivityAdjustPrice;
    }
}
