/*
 * Assembles a goods-detail response in the constructor. The itemVO object becomes a DetailItemVO,
 * and its raw text is kept in itemVOStr. The skuAVOList and skuBVOList arrays become two
 * DetailSkuVO lists, suppliers becomes a SuppliersData, and huanBItemList becomes HuanBItem
 * entries. itemVO and both sku arrays are dereferenced directly, so they must be present; only
 * huanBItemList is checked for absence. The lists are created at declaration and returned by
 * reference.
 */
package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailData {
    private DetailItemVO itemVO;
    private List<HuanBItem> huanBItemList = new ArrayList<>();
    private List<DetailSkuVO> skuAVOList = new ArrayList<>();
    private List<DetailSkuVO> skuBVOList = new ArrayList<>();
    private SuppliersData suppliers;

    /**
     * Raw JSON text of itemVO, kept alongside the parsed itemVO.
     */
    public String itemVOStr;

    public GoodsDetailData(BaseJSONObject json) {
        BaseJSONObject itemVOJson = json.optBaseJSONObject("itemVO");
        this.itemVO = new DetailItemVO(itemVOJson);
        this.itemVOStr = itemVOJson.toString();
        BaseJSONArray skuAVOListJSON = json.optBaseJSONArray("skuAVOList");
        for (int i = 0, count = skuAVOListJSON.length(); i < count; i++) {
            BaseJSONObject skuJson = skuAVOListJSON.getJSONObject(i);
            skuAVOList.add(new DetailSkuVO(skuJson));
        }
        BaseJSONArray skuBVOListJSON = json.optBaseJSONArray("skuBVOList");
        for (int i = 0, count = skuBVOListJSON.length(); i < count; i++) {
            BaseJSONObject skuJson = skuBVOListJSON.getJSONObject(i);
            skuBVOList.add(new DetailSkuVO(skuJson));
        }
        BaseJSONObject suppliersJson = json.optBaseJSONObject("suppliers");
        suppliers = new SuppliersData(suppliersJson);
        BaseJSONArray huanBItemListArray = json.optBaseJSONArray("huanBItemList");
        // The null and length checks let the response omit huanBItemList, in which case the list
        // stays empty.
        if (huanBItemListArray != null && huanBItemListArray.length() > 0) {
            for (int i = 0, count = huanBItemListArray.length(); i < count; i++) {
                BaseJSONObject huanBItemJson = huanBItemListArray.getJSONObject(i);
                huanBItemList.add(new HuanBItem(huanBItemJson));
            }
        }
    }


    public DetailItemVO getItemVO() {
        return itemVO;
    }

    public List<HuanBItem> getHuanBItemList() {
        return huanBItemList;
    }

    public List<DetailSkuVO> getSkuAVOList() {
        return skuAVOList;
    }

    public List<DetailSkuVO> getSkuBVOList() {
        return skuBVOList;
    }

    public SuppliersData getSuppliers() {
        return suppliers;
    }
}
