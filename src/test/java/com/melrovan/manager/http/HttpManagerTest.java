/*
 * Replays requests the app really sent to test its sign and token handling: sent() takes a call's
 * params from the server's log, and post() re-sends them unchanged and judges only the reply's
 * code.
 */
package com.melrovan.manager.http;

import android.content.Intent;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;
import com.melrovan.manager.activity.MainActivity;
import com.melrovan.manager.activity.PlatformOrderDetailActivity;
import com.melrovan.manager.utils.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

public class HttpManagerTest extends AppTest {

    /** The params of the app's last call to the path, as it signed them. */
    private static JSONObject sent(String path) throws Exception {
        JSONObject params = null;
        JSONArray calls = server.calls();
        for (int i = 0; i < calls.length(); i++) {
            // There is no break, so a path logged twice yields its latest params, and a path never
            // logged yields null.
            if (path.equals(calls.getJSONObject(i).getString("path"))) params = calls.getJSONObject(i).getJSONObject("params");
        }
        return params;
    }

    private static int post(String path, JSONObject params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            form.add(key, params.getString(key));
        }
        // The sign goes out as it was sent and is never recomputed, so any param edited before
        // this call still carries the old sign.
        Request request = new Request.Builder().url(server.url() + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getInt("code");
        }
    }

    @Test
    public void theSignCoversEveryParamAndAnUnknownTokenIsRefused() throws Exception {
        loggedIn();
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> !text(main, R.id.purchase_unpayed_count).endsWith("-"));
        String path = "sellerApp/platform/purchase/saleDelegate/orderCount";
        JSONObject params = sent(path);
        assertEquals(1000, post(path, params));
        // put edits params in place and returns the same object, so only source differs from the
        // set the sign was made over.
        assertEquals(3001, post(path, params.put("source", "ios")));

        // An unknown token saved as the login goes out on the detail page's first request, which
        // must then fail with 3045.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).saveLoginInfo("expired-token", SELLER, "");
        start(PlatformOrderDetailActivity.class, new Intent().putExtra(PlatformOrderDetailActivity.EXTRA_ORDER_NUM, "PB1001"));
        waitFor(() -> "还没有登录呢".equals(toast()));
        JSONObject stale = sent("sellerApp/platform/purchase/order/batchDetail");
        assertEquals("expired-token", stale.getString("token"));
        assertEquals(3045, post("sellerApp/platform/purchase/order/batchDetail", stale));
    }
}
