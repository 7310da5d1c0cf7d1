/*
 * Parses one sku entry of a goods-detail response into public fields, reading each key with the
 * opt accessors. It also keeps the whole source object as text in dataStr.
 */
package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONObject;

public class DetailSkuVO {
    public String id;     //skuid
    public String specification;    //规格
    public int storage;    //库存
    public String code;   //sku编码
    public String isReserve;   //是否预定
    /**
     * The full JSON text of the sku, so keys that are not copied into fields stay available.
     */
    public String dataStr;
    public double price1;
    public double price2;
    public double price3;
    /**
     * The field and its JSON key are spelled alike, activePirce, so a rename must change both
     * together.
     */
    public double activePirce;
    public int num1;  //阶梯1：数量
    public int num2;  //阶梯2：数量
    public int num3;  //阶梯3：数量
    public String barCode; //条码
    public String spec; //就是产地
    /**
     * Kept as the raw string; the constructor does not check it against the codes listed here.
     */
    public String storageType;  //0代表数量型，1代表状态行有货、2为无货

    public DetailSkuVO(BaseJSONObject json) {
        this.id = json.optString("id");
        this.specification = json.optString("specification");
        this.code = json.optString("code");
        this.storage = json.optInt("storage");
        this.isReserve = json.optString("isReserve");
        this.dataStr = json.toString();
        this.price1 = json.optDouble("price1");
        this.price2 = json.optDouble("price2");
        this.price3 = json.optDouble("price3");
        this.activePirce = json.optDouble("activePirce");
        this.num1 = json.optInt("num1");
        this.num2 = json.optInt("num2");
        this.num3 = json.optInt("num3");
        this.barCode = json.optString("barCode");
        this.spec = json.optString("spec");
        this.storageType = json.optString("storageType");
    }
}
