/*
 * Builds one reservation order's detail from a parsed JSON reply. Scalar fields are copied
 * straight off the object, the "orders" array becomes a list of ReserveOrderItem (each of which
 * builds its own sku and logistics items), and the "logisticsCompanys" array becomes two parallel
 * lists. The constructor does all the work, so an instance is complete once built. The getters
 * hand out the internal lists themselves rather than copies, so a caller that changes them changes
 * the model.
 */
package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

public class ReserveDetailModel {

    /**
     * Read as a long, unlike the other time fields, which are kept as strings.
     */
    public long depositMoneyPayRemainTime;
    public String postagePrice;
    /**
     * Filled in step with logisticCodeList from the same array entries, so index i of both lists
     * describes the same company.
     */
    private List<String> logisticNameList = new ArrayList<>();
    private List<String> logisticCodeList = new ArrayList<>();
    private String logisticsCompany;
    private String selectedCompany;
    public String totalPrice;
    public String depositPayPrice;
    public String payPrice;
    public String suppliersName;
    public String deliveryType;
    public String storageType;
    public int depositMoneyPercent;
    public String id;
    public String userId;
    public String buyerMemo;
    public String depositMoneyPayTime;
    public String orderOwnerName;
    public String isCloud;
    public int isPrePay;
    public String reserveBatchOrderNum;
    public int logisticsType;
    public int isNeedPayTailMoney;
    public String receiver;
    private List<ReserveOrderItem> orders = new ArrayList<>();
    public String location;
    public String area;
    public String phone;
    public String orderCreateTime;
    public String city;
    public String status;
    public String orderOwnerPhone;
    public String province;
    /**
     * Text of the whole source object, kept alongside the parsed fields.
     */
    public String jsonStr;

    public List<String> getLogisticCodeList() {
        return logisticCodeList;
    }

    public List<String> getLogisticNameList() {
        return logisticNameList;
    }

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    public String getSelectedCompany() {
        return selectedCompany;
    }

    public ReserveDetailModel(BaseJSONObject object){
        this.depositMoneyPayRemainTime = object.optLong("depositMoneyPayRemainTime");
        this.postagePrice = object.optString("postagePrice");
        this.selectedCompany = object.optString("selectedCompany");
        this.logisticsCompany = object.optString("logisticsCompany");
        this.totalPrice = object.optString("totalPrice");
        this.depositPayPrice = object.optString("depositPayPrice");
        this.payPrice = object.optString("payPrice");
        this.suppliersName = object.optString("suppliersName");
        this.deliveryType = object.optString("deliveryType");
        this.storageType = object.optString("storageType");
        this.depositMoneyPercent = object.optInt("depositMoneyPercent");
        this.id = object.optString("id");
        this.userId = object.optString("userId");
        this.buyerMemo = object.optString("buyerMemo");
        this.depositMoneyPayTime = object.optString("depositMoneyPayTime");
        this.orderOwnerName = object.optString("orderOwnerName");
        this.isCloud = object.optString("isCloud");
        this.isPrePay = object.optInt("isPrePay");
        this.reserveBatchOrderNum = object.optString("reserveBatchOrderNum");
        this.logisticsType = object.optInt("logisticsType");
        this.isNeedPayTailMoney = object.optInt("isNeedPayTailMoney");
        this.receiver = object.optString("receiver");
        // Length is read without a null check, so the reply is expected to carry an "orders"
        // array; items keep the array's order.
        initOrders(object.optBaseJSONArray("orders"));
        this.location = object.optString("location");
        this.area = object.optString("area");
        this.phone = object.optString("phone");
        this.orderCreateTime = object.optString("orderCreateTime");
        this.city = object.optString("city");
        this.status = object.optString("status");
        this.orderOwnerPhone = object.optString("orderOwnerPhone");
        this.province = object.optString("province");
        this.jsonStr = object.toString();

        // Each entry adds its "name" to logisticCodeList and its "desc" to logisticNameList, so
        // both lists grow by one per entry and stay the same length; when the array comes back
        // null, both stay empty.
        BaseJSONArray jsonArray = object.optBaseJSONArray("logisticsCompanys");
        if (jsonArray != null){
            int size = jsonArray.length();
            for (int i=0;i<size;i++){
                BaseJSONObject jsonObject = jsonArray.getJSONObject(i);
                logisticCodeList.add(jsonObject.optString("name"));
                logisticNameList.add(jsonObject.optString("desc"));
            }
        }
    }


    /**
     * Wraps each element of the array in a ReserveOrderItem and appends it to orders in array
     * order.
     */
    private void initOrders(BaseJSONArray jsonArray){
        int size = jsonArray.length();
        for(int i=0;i<size;i++){
            BaseJSONObject object = jsonArray.getJSONObject(i);
            ReserveOrderItem reserveOrderItem = new ReserveOrderItem(object);
            orders.add(reserveOrderItem);
        }

    }

    public List<ReserveOrderItem> getOrders() {
        return orders;
    }
}
