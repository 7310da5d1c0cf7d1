/*
 * Flat sku row of a reservation list entry, built by ReserveModelItem from one "skus" element;
 * every field is copied with optInt or optString, and nothing nested is parsed.
 */
package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONObject;

public class ReserveSkuItem {
    public int skuCount;
    public String itemId;
    public String price;
    public String specification;
    public String payPrice;
    public String itemPicUrl;
    public String statusDescription;
    public String status;
    public String title;
    public String itemNum;

    /**
     * Takes counts as ints and all prices as strings, so any arithmetic on price or payPrice needs
     * parsing first.
     */
    public ReserveSkuItem(BaseJSONObject object) {
        this.skuCount = object.optInt("skuCount");
        this.itemId = object.optString("itemId");
        this.price = object.optString("price");
        this.specification = object.optString("specification");
        this.payPrice = object.optString("payPrice");
        this.itemPicUrl = object.optString("itemPicUrl");
        this.statusDescription = object.optString("statusDescription");
        this.status = object.optString("status");
        this.title = object.optString("title");
        this.itemNum = object.optString("itemNum");
    }
}
