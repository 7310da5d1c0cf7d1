/*
 * Holds one sku row of an order: sub-order numbers, prices kept as strings, counts, status, and
 * shipments parsed from the optional "logisticses" array. Besides getters and setters, three
 * methods read status. getStatusText and getReserveStatusText map it to a display label for normal
 * and reserve orders. shouldContainLogisticses tells whether shipping records are expected at that
 * status. All three switch on status directly, so a null status throws NullPointerException.
 */
package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

public class OrderSkuData {
    private String purchaseSubOrderNum; //子订单号
    private String reserveSubOrderNum; //预定明细单号

    private String specification;   //规格
    private String price;   //单价
    private String minPrice;    //最低价格
    private String minPriceTax;    //最低含税价格
    private int skuCount;   //购买数量
    private String status;
    private int skuRefundCount; //退款成功数量
    private String payedPrice;  //实际付款单价
    private String payPrice; //实际付款总价格
    private String applyMoney;  //申请金额
    private String logisticsCommpanyName;  //快递公司
    private List<LogisticsOrderData> logisticses;
    /**
     * Never set by the constructor, so each sku starts unselected, unlike OrderGoodData, which
     * starts selected.
     */
    private boolean isChecked;

    public OrderSkuData(BaseJSONObject json) {
        this.purchaseSubOrderNum = json.optString("purchaseSubOrderNum");
        this.reserveSubOrderNum = json.optString("reserveSubOrderNum");
        this.specification = json.optString("specification");
        this.price = json.optString("price");
        this.minPrice = json.optString("minPrice");
        this.minPriceTax = json.optString("minPriceTax");
        this.skuCount = json.optInt("skuCount");
        this.skuRefundCount = json.optInt("skuRefundCount");
        // Assigned only when the key exists; otherwise payedPrice keeps its null default.
        if (json.has("payedPrice"))
            this.payedPrice = json.optString("payedPrice");
        // Falls back to totalPrice when payPrice is missing, so the flat refund records passed in
        // by OrderGoodData still supply a value. For example, {"totalPrice":"20"} gives payPrice
        // "20".
        if (json.has("payPrice")) this.payPrice = json.optString("payPrice");
        else this.payPrice = json.optString("totalPrice");
        this.applyMoney = json.optString("applyMoney");
        this.status = json.optString("status");
        this.logisticsCommpanyName = json.optString("logisticsCommpanyName");
        // Created before the has check, so getLogisticses returns an empty list when the key is
        // absent.
        logisticses = new ArrayList<>();
        BaseJSONArray logisticsesArray = null;
        // When present, the key must hold an array, because length() is read on it directly.
        if (json.has("logisticses")) {
            logisticsesArray = json.optBaseJSONArray("logisticses");
            for (int i = 0; i < logisticsesArray.length(); i++) {
                LogisticsOrderData data = new LogisticsOrderData(logisticsesArray.getJSONObject(i));
                logisticses.add(data);
            }
        }
    }

    public String getMinPriceTax() {
        return minPriceTax;
    }

    public void setMinPriceTax(String minPriceTax) {
        this.minPriceTax = minPriceTax;
    }

    public String getPayedPrice() {
        return payedPrice;
    }

    public void setPayedPrice(String payedPrice) {
        this.payedPrice = payedPrice;
    }

    public int getSkuRefundCount() {
        return skuRefundCount;
    }

    public void setSkuRefundCount(int skuRefundCount) {
        this.skuRefundCount = skuRefundCount;
    }

    public String getPurchaseSubOrderNum() {
        return purchaseSubOrderNum;
    }

    public void setPurchaseSubOrderNum(String purchaseSubOrderNum) {
        this.purchaseSubOrderNum = purchaseSubOrderNum;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public String getApplyMoney() {
        return applyMoney;
    }

    public void setApplyMoney(String applyMoney) {
        this.applyMoney = applyMoney;
    }

    public int getSkuCount() {
        return skuCount;
    }

    public void setSkuCount(int skuCount) {
        this.skuCount = skuCount;
    }

    public String getMinPrice() {
        return minPrice;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public String getLogisticsCommpanyName() {
        return logisticsCommpanyName;
    }

    public void setLogisticsCommpanyName(String logisticsCommpanyName) {
        this.logisticsCommpanyName = logisticsCommpanyName;
    }

    public List<LogisticsOrderData> getLogisticses() {
        return logisticses;
    }

    /**
     * Replaces the parsed list; passing null makes getLogisticses return null.
     */
    public void setLogisticses(List<LogisticsOrderData> logisticses) {
        this.logisticses = logisticses;
    }

    /**
     * Independent of the selection flag of the OrderGoodData holding this sku; nothing here keeps
     * the two in step.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }


    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Maps status to a label for normal orders. Any unlisted code falls to the catch-all default
     * label, including the reserve-only codes CHECKFINISH, DEPOSITPAYED and WAITTAILPAY.
     */
    public String getStatusText() {
        switch (status) {
            /**
             * 待支付
             */
            case "UNPAYED":
                return "等待付款";
            /**
             * 已取消
             */
            case "CANCELED":
                return "已取消";
            /**
             * 已付款
             */
            case "PAYED":
                return "待发货";
            /**
             * 订单已审核
             */
            case "CHECK":
                return "审单";
            /**
             * 订单已打印
             */
            case "PRT":
                return "打单";
            /**
             * 分拣中
             */
            case "PICKING":
                return "分拣中";
            /**
             * 订单已出库
             */
            case "PACKLEFT":
                return "称重出库";
            /**
             * 待收货
             */
            case "UNRECEIVED":
                return "等待收货";
            case "RECEIVED":
                return "已收货";
            /**
             * 交易完成
             */
            case "FINISHED":
                return "交易完成";
            /**
             * 售后中
             */
            case "REFUND":
            // REFUNDAPPLYING falls through to the same label as REFUND.
            case "REFUNDAPPLYING":
                return "售后中";
            case "REJECTED":
                return "平台拒绝退款";
            /**
             * 退款退货中
             */
            case "REFUNDING":
                return "退款中";
            /**
             * 退款退货完成
             */
            case "REFUNDED":
                return "退款退货完成";
            /**
             * 用户退单后的状态
             */
            case "CLOSED":
                return "交易关闭";
            default:
                return "所有状态";
        }
    }

    /**
     * Labels for reserve orders. UNPAYED maps to a review label here, not to the payment label
     * used by getStatusText. PAYED through PACKLEFT share one pending-shipment label.
     * REFUNDAPPLYING, REJECTED, REFUNDING and REFUNDED have no case here, so they fall to the
     * default.
     */
    public String getReserveStatusText() {
        switch (status) {
            case "UNPAYED":
                return "等待审核";
            case "CANCELED":
                return "已取消";
            case "CHECKFINISH":
                return "待付定金";
            case "DEPOSITPAYED":
                return "订货中";
            case "PAYED":
            case "CHECK":
            case "PRT":
            case "PICKING":
            case "PACKLEFT":
                return "待发货";
            case "UNRECEIVED":
                return "已发货";
            case "RECEIVED":
                return "已收货";
            case "FINISHED":
                return "交易完成";
            case "REFUND":
                return "售后中";
            case "CLOSED":
                return "交易关闭";
            case "WAITTAILPAY":
                return "待付尾款";
            default:
                return "所有状态";
        }
    }

    /**
     * Returns true only for UNRECEIVED, RECEIVED, FINISHED, REFUND and CLOSED; every other status,
     * unlisted codes included, gives false. The result depends on status alone and does not look
     * at the logisticses list.
     */
    public boolean shouldContainLogisticses() {
        switch (status) {
            /**
             * 待支付
             */
            case "UNPAYED":
                return false;
            /**
             * 已取消
             */
            case "CANCELED":
                return false;

            /**
             * 已付款
             */
            case "PAYED":
            /**
             * 订单已审核
             */
            case "CHECK":
            /**
             * 订单已打印
             */
            case "PRT":
            /**
             * 分拣中
             */
            case "PICKING":
            /**
             * 订单已出库
             */
            case "PACKLEFT":
                return false;

            /**
             * 待收货
             */
            case "UNRECEIVED":
                return true;

            case "RECEIVED":
                return true;

            case "FINISHED":
                return true;
            /**
             * 售后中
             */
            case "REFUND":
                return true;
            // This status shares REFUND's label in getStatusText, but it gives false here.
            case "REFUNDAPPLYING":
                return false;
            case "REJECTED":
                return false;

            case "REFUNDING":
                return false;
            /**
             * 退款退货完成
             */
            case "REFUNDED":
                return false;
            /**
             * 用户退单后的状态
             */
            case "CLOSED":
                return true;
            default:
                return false;
        }
    }

    public String getReserveSubOrderNum() {
        return reserveSubOrderNum;
    }
}
