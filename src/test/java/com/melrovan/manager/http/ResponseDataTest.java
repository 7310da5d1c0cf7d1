/*
 * Feeds raw reply bodies to ResponseData and checks which ones become errors and with what
 * message: code 1000 passes with its model readable, while other codes and a non-JSON body each
 * set the error flag.
 */
package com.melrovan.manager.http;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ResponseDataTest {

    private static ResponseData bind(String content) {
        ResponseData data = new ResponseData();
        data.bindResponseData(content);
        return data;
    }

    private static void assertError(String message, ResponseData data) {
        assertTrue(data.isErrorCaught());
        assertEquals(message, data.getErrorMessage());
    }

    @Test
    public void replyCodesBecomeErrorsWithTheirMessages() {
        ResponseData ok = bind("{\"code\":1000,\"message\":\"成功\",\"model\":{\"todayCount\":2}}");
        assertFalse(ok.isErrorCaught());
        assertEquals(2, ok.getJsonResult().optBaseJSONObject("model").optInt("todayCount"));

        // The message shown need not be the reply's own: 3045 and 3052 map to fixed texts, while
        // the expected text for 4001 equals the reply's.
        assertError("还没有登录呢", bind("{\"code\":3045,\"message\":\"token失效\"}"));
        assertError("数据加载失败", bind("{\"code\":3052,\"message\":\"系统繁忙\"}"));
        assertError("订单不存在", bind("{\"code\":4001,\"message\":\"订单不存在\"}"));
        assertError("数据异常", bind("<html>502 Bad Gateway</html>"));
    }
}
