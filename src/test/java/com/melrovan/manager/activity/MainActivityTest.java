/*
 * Checks the home screen: the order counts and permission buttons loaded from the server, and a
 * push intent that opens its order once, even across recreation. It also checks the entry buttons
 * with the extras they pass, and the logout path. home logs in and starts the screen, and click
 * taps a view, checks the next started intent's target class and returns that intent.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.os.Looper;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;
import com.melrovan.manager.utils.PreferenceHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    private MainActivity home() {
        loggedIn();
        return start(MainActivity.class, null);
    }

    @Test
    public void showsTheServersOrderCountsAndSavesThePermissions() throws Exception {
        // Marking the first spot batch paid before the screen starts changes the counts the screen
        // loads.
        server.edit(s -> s.getJSONArray("spotBatches").getJSONObject(0).put("status", "PAYED"));
        MainActivity main = home();
        PreferenceHelper prefs = new PreferenceHelper(main);
        // The last count ends with a dash until its value arrives, and the permission buttons must
        // also be saved, before any count is read.
        waitFor(() -> !text(main, R.id.reserve_tail_check_count).endsWith("-") && !prefs.getAuthBtns().isEmpty());

        // PB1001, paid meanwhile, moves from the unpaid count to the paid one.
        assertEquals("今日 2", text(main, R.id.today_count));
        assertEquals("昨日 2", text(main, R.id.yesterday_count));
        assertEquals("待付款 2", text(main, R.id.purchase_unpayed_count));
        assertEquals("已付款 12", text(main, R.id.purchase_payed_count));
        assertEquals("订金待审 2", text(main, R.id.reserve_unpayed_count));
        assertEquals("订金已审 1", text(main, R.id.reserve_checked_count));
        assertEquals("尾款审核 2", text(main, R.id.reserve_tail_check_count));

        JSONArray btns = server.state().getJSONArray("sellers").getJSONObject(0).getJSONArray("btns");
        // The saved permission buttons must match the server's first seller's btns array, compared
        // as JSON text.
        assertEquals(btns.toString(), new JSONArray(prefs.getAuthBtns()).toString());
    }

    @Test
    public void aPushOpensItsOrderOnceThoughTheScreenIsRecreated() throws Exception {
        loggedIn();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_PUSH_TYPE, "order").putExtra(MainActivity.EXTRA_PUSH_VALUE, "1001");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, push).setup();
        Intent detail = nextStarted(main.get());
        assertEquals(PlatformOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("extraOrderNum"));
        // Recreating the activity with the same push intent must not start the detail screen
        // again.
        main.recreate();
        assertNull(nextStarted(main.get()));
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
        // The order list opens with date 3 and page 0, and the reserve list with page 0.
        assertEquals(3, orders.getIntExtra(PlatformOrderListActivity.EXTRA_ORDER_DATE, -1));
        assertEquals(0, orders.getIntExtra(PlatformOrderListActivity.EXTRA_PAGE_NUM, -1));
        Intent reserves = click(main, R.id.seller_reserve_list, ReserveOrderListActivity.class);
        assertEquals(0, reserves.getIntExtra(ReserveOrderListActivity.EXTRA_PAGE_NUM, -1));
        click(main, R.id.seller_after_sale, OrderTuikuanActivity.class);
        click(main, R.id.seller_trading_history, BillListActivity.class);

        // Logout starts login and clears the login flag but keeps the phone number.
        Intent login = click(main, R.id.action_logout, LoginActivity.class);
        PreferenceHelper prefs = new PreferenceHelper(main);
        assertFalse(prefs.isLogin());
        assertEquals(SELLER, prefs.getPhoneNum());
        // Starting LoginActivity with that intent does not finish the home screen at once; the
        // home screen finishes only after 300 ms of main looper time.
        start(LoginActivity.class, login);
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(main.isFinishing());
    }
}
