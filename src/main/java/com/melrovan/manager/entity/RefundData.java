package com.melrovan.manager.entity;

import android.text.TextUtils;

import com.melrovan.manager.http.BaseJSONArray;
import com.melrovan.manager.http.BaseJSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of one refund. The goods line is read in the single-sku refund form, as in the refund
 * list, so the same object also gives its only sku (applyMoney, skuRefundCount).
 */
public class RefundData {
    private OrderGoodData orderGoodData;
    private String reason;
    private String description;
    private List<String> picUrls = new ArrayList<>();

    public RefundData(BaseJSONObject json) {
        this.orderGoodData = new OrderGoodData(json, true);
        this.reason = json.optString("reason");
        // The refund is submitted with "describe"; "description" is read when that is absent.
        this.description = json.has("describe") ? json.optString("describe") : json.optString("description");
        // Photos come as a "picUrls" array, or as the submitted "picFiles" text joined by ";".
        BaseJSONArray array = json.optBaseJSONArray("picUrls");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String url = array.optString(i);
                if (!TextUtils.isEmpty(url)) {
                    picUrls.add(url);
                }
            }
        } else {
            for (String url : json.optString("picFiles").split(";")) {
                if (!TextUtils.isEmpty(url)) {
                    picUrls.add(url);
                }
            }
        }
    }

    /**
     * Never null.
     */
    public OrderGoodData getOrderGoodData() {
        return orderGoodData;
    }

    public String getReason() {
        return reason;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Never null; empty when the refund has no photos.
     */
    public List<String> getPicUrls() {
        return picUrls;
    }
}
