/*
 * Models one reservation order as a list row: a few summary fields plus its skus, each "skus"
 * element wrapped as a ReserveSkuItem. All parsing happens in the constructor.
 */
package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

public class ReserveModelItem {

    public int isNeedPayTailMoney;
    public String reserveBatchOrderNum;
    public String postagePrice;
    /**
     * Kept in the order of the JSON array.
     */
    private List<ReserveSkuItem> skus = new ArrayList<>();
    public int isPrePay;
    public String payPrice;
    public String id;
    public String orderOwnerName;
    public String orderCreateTime;
    public String status;

    public ReserveModelItem(BaseJSONObject object){
        this.isNeedPayTailMoney = object.optInt("isNeedPayTailMoney");
        this.reserveBatchOrderNum = object.optString("reserveBatchOrderNum");
        this.postagePrice = object.optString("postagePrice");

        // Read without a null check on the array, so the reply is expected to include "skus"; an
        // empty array leaves skus empty.
        fillSkus(object.optBaseJSONArray("skus"));

        this.isPrePay = object.optInt("isPrePay");
        this.payPrice = object.optString("payPrice");
        this.id = object.optString("id");
        this.orderOwnerName = object.optString("orderOwnerName");
        this.orderCreateTime = object.optString("orderCreateTime");
        this.status = object.optString("status");
    }

    private void fillSkus(BaseJSONArray jsonArray){
        int size = jsonArray.length();
        for(int i=0;i<size;i++){
            BaseJSONObject object = jsonArray.getJSONObject(i);
            ReserveSkuItem skuItem = new ReserveSkuItem(object);
            skus.add(skuItem);
        }

    }

    /**
     * The field itself is returned, so changes made by the caller reach this item.
     */
    public List<ReserveSkuItem> getSkus() {
        return skus;
    }
}
