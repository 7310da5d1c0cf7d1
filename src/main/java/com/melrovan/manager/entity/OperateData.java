package com.melrovan.manager.entity;

import com.melrovan.manager.http.BaseJSONObject;

/**
 * One entry of a batch order's operation log. Each field comes from the key of the same name.
 */
public class OperateData {
    private String memo;
    private String operationTime;
    private String operatorName;
    /**
     * 1 price change, 2 remark, 3 other, 4 deleted order.
     */
    private int operatorType;

    public OperateData(BaseJSONObject json) {
        this.memo = json.optString("memo");
        this.operationTime = json.optString("operationTime");
        this.operatorName = json.optString("operatorName");
        this.operatorType = json.optInt("operatorType");
    }

    public String getMemo() {
        return memo;
    }

    public String getOperationTime() {
        return operationTime;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public int getOperatorType() {
        return operatorType;
    }
}
