/*
 * Drives the bill list screen's two tabs against the test server. It checks the rows each tab
 * shows, which pages each tab asks for, how a bill expands into sub-order rows, and which detail
 * screen a sub-order opens. The server's page size is set to 2, so five bills take three page
 * requests. pages reads the server's recorded calls to check that each page number is asked for
 * once and in order. rows forces a full layout so every loaded row is bound and returns each row's
 * number, and list reaches a tab's RecyclerView through the pager's fragment adapter.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;
import com.melrovan.manager.adapter.NalaFragmentAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BillListActivityTest extends AppTest {

    @Test
    public void pagesBothTabsExpandsABillAndOpensItsSubOrders() throws Exception {
        loggedIn();
        // With two bills a page, five bills arrive as pages 1, 2 and 3 holding 2, 2 and 1 bills.
        server.edit(s -> s.getJSONObject("settings").put("pageSize", 2));
        BillListActivity activity = start(BillListActivity.class, null);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.common_indicator)).getChildAt(0);
        assertEquals("进货单明细", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("订货单明细", ((TextView) tabs.getChildAt(1)).getText().toString());

        // Spot bills: three pages of two, newest first.
        RecyclerView spot = list(activity, 0);
        List<String> bills = Arrays.asList("流水号：D4001", "流水号：D4002", "流水号：D4003", "流水号：D4004", "流水号：D4005");
        waitFor(() -> rows(spot).equals(bills));
        // Each page of the spot path must be asked for exactly once, in order; a repeated request
        // would show as an extra entry here.
        assertEquals(Arrays.asList("1", "2", "3"), pages("sellerApp/platform/purchase/dealInfo/index"));
        View first = spot.getChildAt(0);
        assertEquals("¥104.00", ((TextView) first.findViewById(R.id.bill_money)).getText().toString());
        assertEquals("已支付", ((TextView) first.findViewById(R.id.bill_status)).getText().toString());

        // Expanding the fourth bill inserts its three sub-orders right after it: 4 bills, 3
        // sub-orders, then the fifth bill, 8 rows in all. The set comparison leaves the
        // sub-orders' own order free.
        spot.getChildAt(3).performClick();
        List<String> open = rows(spot);
        assertEquals(8, open.size());
        assertEquals(new HashSet<>(Arrays.asList("订单号：PB1007", "订单号：PB1011", "订单号：PB1010")),
                new HashSet<>(open.subList(4, 7)));
        // The child index is 4 plus the sub-order's place among the inserted rows, since they
        // start right after the four bills; the started intent carries the number without the
        // row's letter prefix.
        spot.getChildAt(4 + open.subList(4, 7).indexOf("订单号：PB1011")).performClick();
        Intent detail = nextStarted(activity);
        assertEquals(PlatformOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1011", detail.getStringExtra("extraOrderNum"));
        // A second click on the same bill collapses it, leaving the five bills as before.
        spot.getChildAt(3).performClick();
        assertEquals(bills, rows(spot));

        // Reserve bills, on the second tab.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.common_pager)).getCurrentItem());
        RecyclerView reserve = list(activity, 1);
        waitFor(() -> rows(reserve).size() == 5);
        assertEquals(Arrays.asList("1", "2", "3"), pages("sellerApp/platform/purchase/reserveOrder/dealInfo"));
        first = reserve.getChildAt(0);
        assertEquals("流水号：RD5003", ((TextView) first.findViewById(R.id.bill_num)).getText().toString());
        assertEquals("¥328.50", ((TextView) first.findViewById(R.id.bill_money)).getText().toString());
        assertEquals("定金", ((TextView) first.findViewById(R.id.type)).getText().toString());
        // This bill has two sub-orders, so expanding it gives 7 rows; a reserve sub-order opens
        // the reserve detail with the part of its number before the first dash, for example the
        // reserve order number taken from a sub-order's longer number.
        first.performClick();
        assertEquals(7, rows(reserve).size());
        int sub = rows(reserve).indexOf("订单号：RB2005-2-1");
        reserve.getChildAt(sub).performClick();
        detail = nextStarted(activity);
        assertEquals(ReserveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("RB2005", detail.getStringExtra("reserveOrderNum"));
    }

    /** Pages the list to its end, a bill being expanded (which binds the last row again) before page 2 is in. */
    private static List<String> pagedWithAnExpandOnTheWay(RecyclerView list) throws Exception {
        // Page 1 alone gives 2 items; the next rows call lays the last one out, and that bind is
        // what asks for page 2.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        rows(list); // binding the last row asks for page 2
        // The expand happens while page 2 may still be in flight, so a page request and a rebind
        // of the last row can overlap.
        list.getChildAt(0).performClick();
        rows(list);
        waitFor(() -> rows(list).size() >= 5);
        // The pause lets any second reply to a page reach the main looper and the idle runs it, so
        // a duplicated page would show up in the returned rows.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle(); // a second reply to a page would be read now
        return rows(list);
    }

    @Test
    @Config(qualifiers = "h100dp") // the screen binds no last row: only the test's layouts do
    public void eachPageIsAskedForOnceAndAFailedRefreshStopsSpinning() throws Exception {
        loggedIn();
        server.edit(s -> s.getJSONObject("settings").put("pageSize", 2));
        BillListActivity activity = start(BillListActivity.class, null);
        RecyclerView spot = list(activity, 0);
        assertEquals(Arrays.asList("流水号：D4001", "流水号：D4002", "流水号：D4003", "流水号：D4004", "流水号：D4005"), pagedWithAnExpandOnTheWay(spot));
        assertEquals(Arrays.asList("1", "2", "3"), pages("sellerApp/platform/purchase/dealInfo/index"));
        // The reserve tab is checked by its count of distinct row numbers rather than by an exact
        // list.
        assertEquals(5, new HashSet<>(pagedWithAnExpandOnTheWay(list(activity, 1))).size());
        assertEquals(Arrays.asList("1", "2", "3"), pages("sellerApp/platform/purchase/reserveOrder/dealInfo"));

        server.edit(s -> s.remove("settings")); // the server fails on paging: HTTP 500
        // The refresh layout is the RecyclerView's direct parent; the cast holds only while the
        // layout keeps that nesting.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) spot.getParent();
        PlatformOrderListActivityTest.pullToRefresh(refresh);
        // The spinner must stop even though the page request failed; the fourth recorded spot call
        // is the refresh's request.
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(4, pages("sellerApp/platform/purchase/dealInfo/index").size());
    }

    /**
     * Reaches a tab's list through the fragment the pager's adapter gives for that position, then
     * through that fragment's view.
     */
    private static RecyclerView list(BillListActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.common_pager);
        return ((NalaFragmentAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.common_recycler);
    }

    /** Lays the list out whole and reads each row's number: the bill's, or the sub-order's. */
    private static List<String> rows(RecyclerView list) {
        // measure(0, 0) passes unspecified specs; a 5000 px tall layout makes room for every
        // loaded row, so each one gets bound.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView num = list.getChildAt(i).findViewById(R.id.bill_num);
            // Bill rows carry bill_num and sub-order rows carry orderNumTv; a row with neither
            // would fail here with a null pointer.
            if (num == null) num = list.getChildAt(i).findViewById(R.id.orderNumTv);
            out.add(num.getText().toString());
        }
        return out;
    }

    /**
     * Returns the currentPage parameter of every recorded call to the path, in the order the
     * server received the calls.
     */
    private static List<String> pages(String path) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray calls = server.calls();
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            if (path.equals(call.getString("path"))) out.add(call.getJSONObject("params").getString("currentPage"));
        }
        return out;
    }
}
