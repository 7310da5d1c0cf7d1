package com.melrovan.manager.activity;

import android.content.Intent;
import android.os.Looper;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;
import com.melrovan.manager.utils.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    private static final String COUNT_PATH = "sellerApp/platform/purchase/saleDelegate/orderCount";
    private static final int[] COUNT_VIEWS = {R.id.today_count, R.id.yesterday_count, R.id.purchase_unpayed_count,
            R.id.purchase_payed_count, R.id.reserve_unpayed_count, R.id.reserve_checked_count, R.id.reserve_tail_check_count};
    private static final String[] COUNT_KEYS = {"todayCount", "yesterdayCount", "purchaseUnpayedCount",
            "purchasePayedCount", "reserveUnpayedCount", "reserveCheckedCount", "reserveTailCheckCount"};

    private MainActivity home() {
        loggedIn();
        return start(MainActivity.class, null);
    }

    /** Sends the app's last call to the path again, as it was signed, and returns the server's reply. */
    private static JSONObject replay(String path) throws Exception {
        JSONArray calls = server.calls();
        JSONObject params = null;
        for (int i = 0; i < calls.length(); i++) {
            if (path.equals(calls.getJSONObject(i).getString("path"))) params = calls.getJSONObject(i).getJSONObject("params");
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            form.add(key, params.getString(key));
        }
        Request request = new Request.Builder().url(server.url() + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    @Test
    public void showsTheServersOrderCountsAndSavesThePermissions() throws Exception {
        server.edit(s -> s.getJSONArray("spotBatches").getJSONObject(0).put("status", "PAYED"));
        MainActivity main = home();
        PreferenceHelper prefs = new PreferenceHelper(main);
        waitFor(() -> !text(main, R.id.reserve_tail_check_count).endsWith("-") && !prefs.getAuthBtns().isEmpty());

        JSONObject counts = replay(COUNT_PATH).getJSONObject("model");
        assertEquals(2, counts.getInt("purchaseUnpayedCount"));
        for (int i = 0; i < COUNT_VIEWS.length; i++) {
            assertEquals(COUNT_KEYS[i], counts.getInt(COUNT_KEYS[i]), Integer.parseInt(text(main, COUNT_VIEWS[i]).replaceAll("\\D", "")));
        }
        assertEquals("待付款 2", text(main, R.id.purchase_unpayed_count));

        JSONArray btns = server.state().getJSONArray("sellers").getJSONObject(0).getJSONArray("btns");
        assertEquals(btns.toString(), new JSONArray(prefs.getAuthBtns()).toString());
    }

    private static Intent click(MainActivity main, int id, Class<?> expected) {
        main.findViewById(id).performClick();
        Intent intent = nextStarted(main);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void entriesOpenTheirScreensAndLogoutReturnsToLogin() throws Exception {
        MainActivity main = home();
        Intent orders = click(main, R.id.seller_order_list, PlatformOrderListActivity.class);
        assertEquals(3, orders.getIntExtra(PlatformOrderListActivity.EXTRA_ORDER_DATE, -1));
        assertEquals(0, orders.getIntExtra(PlatformOrderListActivity.EXTRA_PAGE_NUM, -1));
        Intent reserves = click(main, R.id.seller_reserve_list, ReserveOrderListActivity.class);
        assertEquals(0, reserves.getIntExtra(ReserveOrderListActivity.EXTRA_PAGE_NUM, -1));
        click(main, R.id.seller_after_sale, OrderTuikuanActivity.class);
        click(main, R.id.seller_trading_history, BillListActivity.class);

        Intent login = click(main, R.id.action_logout, LoginActivity.class);
        PreferenceHelper prefs = new PreferenceHelper(main);
        assertFalse(prefs.isLogin());
        assertEquals(SELLER, prefs.getPhoneNum());
        start(LoginActivity.class, login);
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(main.isFinishing());
    }
}
