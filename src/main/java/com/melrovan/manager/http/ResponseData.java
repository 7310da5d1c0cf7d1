/*
 * Holds the outcome of one request. The error flag and message are set directly for transport or
 * HTTP failures, or derived by bindResponseData from a JSON body.
 */
package com.melrovan.manager.http;

import org.json.JSONException;

public class ResponseData {

    protected String mErrorMessage;
    protected boolean mIsErrorCaught = false;

    /**
     * Stays 0 when the body was not a parsable object.
     */
    private int resultCode;

    protected BaseJSONObject jsonResult;

    public ResponseData() {
    }

    /**
     * Only text starting exactly with { is parsed, so leading whitespace or a JSON array counts as
     * bad data. A missing code reads as -1. Every code other than 1000 marks an error, with fixed
     * messages for 3045 and 3052 and the body's message field otherwise, which is empty when
     * absent.
     */
    public void bindResponseData(String content) {
        try {
            if (content.startsWith("{")) {
                jsonResult = new BaseJSONObject(content);
                resultCode = jsonResult.optInt("code", -1);
                if (resultCode != 1000) {
                    mIsErrorCaught = true;
                    if (resultCode == 3045) {
                        mErrorMessage = "还没有登录呢";
                    } else if ( resultCode == 3052) {
                        mErrorMessage = "数据加载失败";
                    } else {
                        mErrorMessage = jsonResult.optString("message");
                    }
                }
            } else {
                mIsErrorCaught = true;
                mErrorMessage = "数据异常";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mIsErrorCaught = true;
            mErrorMessage = "数据异常";
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean isErrorCaught() {
        return mIsErrorCaught;
    }

    public void setErrorCaught(boolean isErrorCaught) {
        this.mIsErrorCaught = isErrorCaught;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    public BaseJSONObject getJsonResult(){
        return jsonResult;
    }
}
