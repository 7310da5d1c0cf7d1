/*
 * Parses the item part of a goods-detail response into public fields: ids, title, prices, activity
 * data and two lists. The constructor reads each scalar by key and turns the isEqualPrice and
 * isMix flags into booleans. It then calls fillPicUrlList and fillPropertyList, which append to
 * lists that are created at declaration. Both helpers expect their arrays to be present in the
 * JSON, because they read length() on them directly.
 */
package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

public class DetailItemVO {
    public String id;     //item唯一的ID
    public String brandId;    //品牌ID
    public String categoryId;    //分类ID
    public String title;    //标题
    /**
     * Created at declaration so that fillPicUrlList can append to it during construction.
     */
    public List<String> picUrlList = new ArrayList<>();    //所有照片的url
    public String mainPicUrl;   //  主要照片的url
    public String numId;    //商品编码
    public double minPrice;  //该item的最小价格(该价格包括所有sku的价格（A,B))
    public double maxPrice;  //该item的最大价格(该价格包括所有sku的价格（A,B))
    /**
     * These 0 defaults are always overwritten by the constructor with whatever optDouble returns
     * for the key.
     */
    public double activeMinPrice = 0;  //活动item的最小价格(对应所有活动sku的活动最低价格)
    public double activeMaxPrice = 0;  //活动item的最大价格(对应所有活动sku的活动最大价格)
    public String activeDesc;        //活动描述
    public boolean isEqualPrice;   //是否显示各个sku的价格
    public String storage;  //库存总量(所有sku的数量A+所有skuB的数量)
    public boolean isMix;  //true 为显示skuA表格,不显示skuB表格；false为显示skuB表格,不显示skuA表格
    public int mininum;   //最小起定量
    public String moduleDetailUrl;
    public boolean isFav = false;   //false-未收藏,true-已收藏
    public String activityType; //活动类型
    public String activePageId; //专场页面ID
    public int full1;
    public int full2;
    public int full3;
    public int reduce1;
    public int reduce2;
    public int reduce3;
    public List<DetailPropertyMap> propertiesList = new ArrayList<>();  //该item的属性Map

    public DetailItemVO(BaseJSONObject json) {
        this.id = json.optString("id");
        this.brandId = json.optString("brandId");
        this.categoryId = json.optString("categoryId");
        this.title = json.optString("title");
        fillPicUrlList(json);
        this.mainPicUrl = json.optString("mainPicUrl");
        this.numId = json.optString("numId");
        this.minPrice = json.optDouble("minPrice");
        this.maxPrice = json.optDouble("maxPrice");
        this.activeMinPrice = json.optDouble("activeMinPrice");
        this.activeMaxPrice = json.optDouble("activeMaxPrice");
        this.activeDesc = json.optString("activeDesc");
        // Only the exact string "Y" gives true; any other value, such as "N", "y" or "true", gives
        // false.
        this.isEqualPrice = "Y".equals(json.optString("isEqualPrice"));
        this.storage = json.optString("storage");
        // Uses the same exact-"Y" test as isEqualPrice.
        this.isMix = "Y".equals(json.optString("isMix"));
        this.mininum = json.optInt("mininum");
        this.moduleDetailUrl = json.optString("moduleDetailUrl");
        // Unlike the two flags above, this is read as a JSON boolean, not as a "Y" string.
        this.isFav = json.optBoolean("isFav");
        this.activityType = json.optString("activityType");
        this.activePageId = json.optString("activePageId");
        // full1..full3 and reduce1..reduce3 are read as six separate ints; the code does not pair
        // them or check their order.
        this.full1 = json.optInt("full1");
        this.full2 = json.optInt("full2");
        this.full3 = json.optInt("full3");
        this.reduce1 = json.optInt("reduce1");
        this.reduce2 = json.optInt("reduce2");
        this.reduce3 = json.optInt("reduce3");
        fillPropertyList(json.optBaseJSONArray("propertiesList"));
    }

    /**
     * Turns each {key, value} object in the array into a DetailPropertyMap and appends it to
     * propertiesList in array order; an empty array adds nothing.
     */
    private void fillPropertyList(BaseJSONArray array) {
        for (int i = 0, count = array.length(); i < count; i++) {
            BaseJSONObject json = array.getJSONObject(i);
            DetailPropertyMap vo = new DetailPropertyMap();
            vo.key = json.optString("key");
            vo.value = json.optString("value");
            propertiesList.add(vo);
        }
    }

    /**
     * Appends each string of picUrlList in order. mainPicUrl is read under its own key and is not
     * taken from this list.
     */
    private void fillPicUrlList(BaseJSONObject json) {
        BaseJSONArray array = json.optBaseJSONArray("picUrlList");
        for (int i = 0, count = array.length(); i < count; i++) {
            picUrlList.add(array.getString(i));
        }
    }
}
