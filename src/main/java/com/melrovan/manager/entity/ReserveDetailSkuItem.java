/*
 * Holds one sku line of a reservation order, built by ReserveOrderItem from one element of its
 * "skus" array. Prices, times and status come straight off the JSON object as strings or ints. The
 * optional "logisticses" array is turned into SkuLogisticseItem entries, kept in array order.
 */
package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

public class ReserveDetailSkuItem {

    public String specification;
    /**
     * Starts empty and only grows in the constructor; stays empty when the sku has no logistics
     * entries.
     */
    private List<SkuLogisticseItem> logisticses = new ArrayList<>();
    public int skuCount;
    public int storage;
    public int isDepositPayed;
    public String payPrice;
    public String id;
    public String notPayedPrice;
    public String payedPrice;
    public String statusDescription;
    public String tailMoneyPayTime;
    public String reserveSubOrderNum;
    public String price;
    public String minPrice;
    public String minPriceTax;
    public String status;
    public String depositMoneyPayTime;

    public ReserveDetailSkuItem(BaseJSONObject object){
        this.specification = object.optString("specification");
        initLogisticses(object.optBaseJSONArray("logisticses"));
        this.skuCount = object.optInt("skuCount");
        this.storage = object.optInt("storage");
        this.isDepositPayed = object.optInt("isDepositPayed");
        this.payPrice = object.optString("payPrice");
        this.id = object.optString("id");
        this.notPayedPrice = object.optString("notPayedPrice");
        this.payedPrice = object.optString("payedPrice");
        this.statusDescription = object.optString("statusDescription");
        this.tailMoneyPayTime = object.optString("tailMoneyPayTime");
        this.reserveSubOrderNum = object.optString("reserveSubOrderNum");
        this.price = object.optString("price");
        this.minPrice = object.optString("minPrice");
        this.minPriceTax = object.optString("minPriceTax");
        this.status = object.optString("status");
        this.depositMoneyPayTime = object.optString("depositMoneyPayTime");
    }

    /**
     * Treats a null array as length zero, unlike the sku and order loops in the other entity
     * classes.
     */
    private void initLogisticses(BaseJSONArray jsonArray){
        // A sku not yet shipped may come without "logisticses".
        int size = jsonArray == null ? 0 : jsonArray.length();
        for(int i=0;i<size;i++){
            BaseJSONObject object = jsonArray.getJSONObject(i);
            logisticses.add(new SkuLogisticseItem(object));
        }

    }

    /**
     * Returns the list field itself, so a caller sees and shares the same entries the constructor
     * added.
     */
    public List<SkuLogisticseItem> getLogisticses() {
        return logisticses;
    }
}
