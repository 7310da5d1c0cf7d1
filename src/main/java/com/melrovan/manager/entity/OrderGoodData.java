/*
 * Represents one goods line of an order, with its sku rows in skus and a selection flag. The
 * one-argument constructor parses a full order entry and builds one OrderSkuData for each element
 * of the optional "skus" array. The two-argument constructor handles single-sku refund records. It
 * reads the refund fields and wraps the same JSON object as the only sku. When they parse, both
 * constructors set isChecked to true, so each item starts selected; the rest of the class is
 * getters and setters.
 */
package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodData {
    private String title;  //商品名称
    private String purchaseOrderNum; //总订单号
    private String orderCreateTime; //创建时间
    private String orderPayTime;    //支付时间
    private String payPrice;
    private String adjustPrice; //差价
    private String postagePrice;   //邮费
    private String totalPrice;  //总价
    private String status;  //状态
    private int itemCount;  //该总商品订单里面包含所有物品数量(购买的所有该商品的数量)
    private String invoiceContent;  //发票信息
    private String invoiceName; //收货人
    private String itemNum; //  商品订单号
    private String itemPicUrl;  //商品图片url
    private List<OrderSkuData> skus;  //规格
    /**
     * Set to true at the end of parsing. It stays false when the two-argument constructor gets
     * singleSkuRefund false, and afterward only setChecked changes it.
     */
    private boolean isChecked;  //是否被选中
    private int isRefundApply; //是否退款申请过
    private int isRefundUpdate; //是否修改过
    /**
     * refundNum and refundApplyTime are set only by the two-argument constructor and stay null
     * after the one-argument one.
     */
    private String refundNum;//退款单号
    private String refundApplyTime; //申请退款时间
    /**
     * Read only by the one-argument constructor; it has a getter but no setter.
     */
    private String reserveOrderNum;//预定订单号
    private String activityType;

    public OrderGoodData(BaseJSONObject json) {
        this.title = json.optString("title");
        this.purchaseOrderNum = json.optString("purchaseOrderNum");
        this.reserveOrderNum = json.optString("reserveOrderNum");
        this.orderCreateTime = json.optString("orderCreateTime");
        this.orderPayTime = json.optString("orderPayTime");
        this.payPrice = json.optString("payPrice");
        this.adjustPrice = json.optString("adjustPrice");
        this.postagePrice = json.optString("postagePrice");
        this.totalPrice = json.optString("totalPrice");
        this.status = json.optString("status");
        this.itemCount = json.optInt("itemCount");
        this.invoiceContent = json.optString("invoiceContent");
        this.invoiceName = json.optString("invoiceName");
        this.itemNum = json.optString("itemNum");
        this.itemPicUrl = json.optString("itemPicUrl");
        this.isRefundApply = json.optInt("isRefundApply");
        this.isRefundUpdate = json.optInt("isRefundUpdate");
        this.activityType = json.optString("activityType");

        // Created before the has check, so skus is an empty list, not null, when the key is
        // absent.
        skus = new ArrayList<>();
        BaseJSONArray skusArray = null;
        // When the key is present it must hold an array, because length() is read on it directly.
        if (json.has("skus")) {
            skusArray = json.optBaseJSONArray("skus");
            for (int i = 0; i < skusArray.length(); i++) {
                OrderSkuData data = new OrderSkuData(skusArray.getJSONObject(i));
                skus.add(data);
            }
        }
        isChecked = true;
    }

    /**
     * Builds an item from a flat refund record, in which the item and its single sku share one
     * JSON object.
     */
    public OrderGoodData(BaseJSONObject json, boolean singleSkuRefund) {
        // With false, nothing is parsed: every reference, skus included, stays null, the ints stay
        // 0 and isChecked stays false.
        if (!singleSkuRefund) {
            return;
        }
        this.title = json.optString("title");
        this.purchaseOrderNum = json.optString("purchaseOrderNum");
        this.orderCreateTime = json.optString("orderCreateTime");
        this.orderPayTime = json.optString("orderPayTime");
        this.refundNum = json.optString("refundNum");
        this.refundApplyTime = json.optString("refundApplyTime");
        this.totalPrice = json.optString("totalPrice");
        // payPrice is read from the totalPrice key, so in this constructor both fields hold the
        // same value.
        this.payPrice = json.optString("totalPrice");
        this.itemCount = json.optInt("itemCount");
        this.itemPicUrl = json.optString("itemPicUrl");
        this.itemNum = json.optString("itemNum");
        this.isRefundApply = json.optInt("isRefundApply");
        this.isRefundUpdate = json.optInt("isRefundUpdate");
        this.activityType = json.optString("activityType");

        skus = new ArrayList<>();
        // The same json is passed on, so OrderSkuData picks its own keys from the refund record;
        // its payPrice falls back to totalPrice when payPrice is absent.
        OrderSkuData data = new OrderSkuData(json);
        skus.add(data);
        isChecked = true;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPurchaseOrderNum() {
        return purchaseOrderNum;
    }

    public void setPurchaseOrderNum(String purchaseOrderNum) {
        this.purchaseOrderNum = purchaseOrderNum;
    }

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public void setOrderCreateTime(String orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    public String getOrderPayTime() {
        return orderPayTime;
    }

    public void setOrderPayTime(String orderPayTime) {
        this.orderPayTime = orderPayTime;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public String getAdjustPrice() {
        return adjustPrice;
    }

    public void setAdjustPrice(String adjustPrice) {
        this.adjustPrice = adjustPrice;
    }

    public String getPostagePrice() {
        return postagePrice;
    }

    public void setPostagePrice(String postagePrice) {
        this.postagePrice = postagePrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public String getInvoiceContent() {
        return invoiceContent;
    }

    public void setInvoiceContent(String invoiceContent) {
        this.invoiceContent = invoiceContent;
    }

    public String getInvoiceName() {
        return invoiceName;
    }

    public void setInvoiceName(String invoiceName) {
        this.invoiceName = invoiceName;
    }

    public String getItemNum() {
        return itemNum;
    }

    public void setItemNum(String itemNum) {
        this.itemNum = itemNum;
    }

    public String getItemPicUrl() {
        return itemPicUrl;
    }

    public void setItemPicUrl(String itemPicUrl) {
        this.itemPicUrl = itemPicUrl;
    }

    public List<OrderSkuData> getSkus() {
        return skus;
    }

    /**
     * Replaces the list reference; passing null makes getSkus return null.
     */
    public void setSkus(List<OrderSkuData> skus) {
        this.skus = skus;
    }

    /**
     * Changes only this item's flag; each sku row keeps its own isChecked value.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }


    public boolean isChecked() {
        return isChecked;
    }


    public String getRefundApplyTime() {
        return refundApplyTime;
    }


    public void setRefundApplyTime(String refundApplyTime) {
        this.refundApplyTime = refundApplyTime;
    }


    public String getRefundNum() {
        return refundNum;
    }


    public void setRefundNum(String refundNum) {
        this.refundNum = refundNum;
    }


    public int getIsRefundApply() {
        return isRefundApply;
    }


    public void setIsRefundApply(int isRefundApply) {
        this.isRefundApply = isRefundApply;
    }


    public int getIsRefundUpdate() {
        return isRefundUpdate;
    }


    public void setIsRefundUpdate(int isRefundUpdate) {
        this.isRefundUpdate = isRefundUpdate;
    }

    public String getReserveOrderNum() {
        return reserveOrderNum;
    }

    public String getActivityType() {
        return activityType;
    }
}
