/*
 * Holds one supplier's record read from a JSON object, with every field, including the two time
 * values, copied as a string by optString.
 */
package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONObject;

public class SuppliersData {

    public String id;
    public String createTime;
    public String updateTime;
    public String name;
    public String showName;
    public String code;
    public String deliveryType;
    public String storagePattern;
    public String memo;

    /**
     * Does no validation or nesting; each field maps to the JSON key of the same name.
     */
    public SuppliersData(BaseJSONObject object){
        this.id = object.optString("id");
        this.createTime = object.optString("createTime");
        this.updateTime = object.optString("updateTime");
        this.name = object.optString("name");
        this.showName = object.optString("showName");
        this.code = object.optString("code");
        this.deliveryType = object.optString("deliveryType");
        this.storagePattern = object.optString("storagePattern");
        this.memo = object.optString("memo");
    }
}
