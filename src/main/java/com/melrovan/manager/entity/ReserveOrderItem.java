/*
 * Holds one ordered item inside a ReserveDetailModel. Its sku lines are built from the "skus"
 * array as ReserveDetailSkuItem objects, which in turn build their own logistics entries.
 */
package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

public class ReserveOrderItem {

    public String reserveOrderNum;
    public String orderCreateTime;
    public String title;
    public String itemPicUrl;
    public String buyerMemo;
    public String itemId;
    public String itemNum;
    private List<ReserveDetailSkuItem> skus = new ArrayList<>();

    public ReserveOrderItem(BaseJSONObject object){
        this.reserveOrderNum = object.optString("reserveOrderNum");
        this.orderCreateTime = object.optString("orderCreateTime");
        this.title = object.optString("title");
        this.itemPicUrl = object.optString("itemPicUrl");
        this.buyerMemo = object.optString("buyerMemo");
        this.itemId = object.optString("itemId");
        this.itemNum = object.optString("itemNum");
        // Called last in the constructor; like the order loop in ReserveDetailModel, it calls
        // length() without a null check, so "skus" is expected in the reply.
        initSkus(object.optBaseJSONArray("skus"));

    }

    private void initSkus(BaseJSONArray jsonArray){
        int size = jsonArray.length();
        for(int i=0;i<size;i++){
            BaseJSONObject object = jsonArray.getJSONObject(i);
            ReserveDetailSkuItem skuItem = new ReserveDetailSkuItem(object);
            skus.add(skuItem);
        }
    }

    /**
     * Returns the list field itself, in array order.
     */
    public List<ReserveDetailSkuItem> getSkus() {
        return skus;
    }
}
