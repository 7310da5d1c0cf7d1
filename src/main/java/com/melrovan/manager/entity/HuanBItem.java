/*
 * Holds one related-item entry from a goods-detail response; the constructor copies its keys into
 * public fields. Unlike DetailItemVO, isMix stays the raw string and is not turned into a "Y"
 * test.
 */
package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONObject;

public class HuanBItem {
    public String numId; //商品编码
    public String title;
    public double price;
    public String isMix;
    public double minPrice;
    public double maxPrice;
    public String mainPicUrl;
    public String activityType;

    public HuanBItem(BaseJSONObject json) {
        this.numId = json.optString("numId");
        this.title = json.optString("title");
        this.price = json.optDouble("price");
        this.isMix = json.optString("isMix");
        this.mainPicUrl = json.optString("mainPicUrl");
        this.minPrice = json.optDouble("minPrice");
        this.maxPrice = json.optDouble("maxPrice");
        this.activityType = json.optString("activityType");
    }
}
