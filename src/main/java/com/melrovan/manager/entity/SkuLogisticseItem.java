/*
 * Holds one logistics record of a sku, read from a "logisticses" element by ReserveDetailSkuItem;
 * all four fields are plain strings.
 */
package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONObject;

public class SkuLogisticseItem {

    public String type;
    public String id;
    public String code;
    public String company;

    public SkuLogisticseItem(BaseJSONObject object){
        this.type = object.optString("type");
        this.id = object.optString("id");
        this.code = object.optString("code");
        this.company = object.optString("company");
    }
}
