package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One shipment. A sku's "logisticses" element gives its id, code and company; the tracking screen
 * builds one from the company name, the waybill code and that code's tracking entries.
 */
public class LogisticsOrderData {

    private String logisticsId;
    private String logisticsCode;   //运单号
    private String logisticsCompanyName;
    /**
     * Tracking entries, newest first; never null.
     */
    private List<LogisticsData> logistics = new ArrayList<>();

    /**
     * One element of a sku's "logisticses": "id", "code" and "company", as in SkuLogisticseItem.
     */
    public LogisticsOrderData(BaseJSONObject json) {
        this.logisticsId = json.optString("id");
        this.logisticsCode = json.optString("code");
        this.logisticsCompanyName = json.optString("company");
    }

    /**
     * One row of the tracking screen. A null array leaves the entry list empty.
     */
    public LogisticsOrderData(String companyName, String code, BaseJSONArray array) {
        this.logisticsCompanyName = companyName;
        this.logisticsCode = code;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                BaseJSONObject item = array.getJSONObject(i);
                if (item != null) {
                    logistics.add(new LogisticsData(item));
                }
            }
        }
    }

    public String getLogisticsId() {
        return logisticsId;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public String getLogisticsCompanyName() {
        return logisticsCompanyName;
    }

    public List<LogisticsData> getLogistics() {
        return logistics;
    }
}
