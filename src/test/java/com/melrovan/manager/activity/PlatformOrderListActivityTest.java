/*
 * Tests the platform order list, which holds one PlatformOrderListFragment per status tab, each
 * loading pages from PATH on the test server. open starts the list with a date filter and waits
 * for list calls and rows in both tabs. tab finds a fragment by title, rows lays its recycler out
 * tall and reads the shown order numbers and footer texts, and calls counts recorded requests by
 * status and page. The tests cover paging to the end, pull to refresh, the date filter, a refresh
 * during a pending page, a failed page, and the end check against totalRecord.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;
import com.melrovan.manager.fragment.PlatformOrderListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PlatformOrderListActivityTest extends AppTest {

    /**
     * Every list request path starts with this; the date filter adds a suffix, as
     * filtersByTheIntentsDate checks.
     */
    private static final String PATH = "sellerApp/platform/purchase/order/saleDelegateBatchIndex";
    /**
     * The footer text shown once the last page is in.
     */
    private static final String END = "- 已加载完成 -";

    /** Starts the list as MainActivity does, with the given date filter. */
    private PlatformOrderListActivity open(int date) throws Exception {
        loggedIn();
        Intent intent = new Intent().putExtra("extraOrderDate", date).putExtra("extraPageNum", 0);
        PlatformOrderListActivity activity = start(PlatformOrderListActivity.class, intent);
        // Two list calls and rows in both tabs are awaited, so each tab's first page has been
        // asked for and shown before the test goes on.
        waitFor(() -> calls(null, null) >= 2 && !rows(tab(activity, "待付款")).isEmpty() && !rows(tab(activity, "已付款")).isEmpty());
        return activity;
    }

    private static Fragment tab(PlatformOrderListActivity activity, String title) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (title.equals(((PlatformOrderListFragment) f).getTitle())) return f;
        throw new AssertionError("no tab " + title);
    }

    private static RecyclerView recycler(Fragment tab) {
        return tab.getView().findViewById(R.id.common_recycler);
    }

    /** Lays the list out on a tall screen (binding every row) and reads the order numbers and the footer. */
    private static List<String> rows(Fragment tab) {
        RecyclerView rv = recycler(tab);
        // A 40000-pixel exact height binds every row, including the footer, so reading rows also
        // starts whatever the last row's binding starts, such as a page 2 request.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Only shown views are read, so a footer adds just the one state it displays: end
            // text, info text or error text.
            for (int id : new int[]{R.id.order_num, R.id.end_all_loaded_tv, R.id.end_info_tv, R.id.error_tv}) {
                View v = row.findViewById(id);
                if (v != null && v.isShown()) out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** Calls to the list path (with the date suffix, if any) for a tab's status, optionally of one page. */
    private static int calls(String status, String page) throws Exception {
        JSONArray calls = server.calls();
        int n = 0;
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i), params = call.getJSONObject("params");
            // A null status or page matches any value, so calls(null, null) counts every list
            // call.
            if (call.getString("path").startsWith(PATH) && (status == null || status.equals(params.getString("status")))
                    && (page == null || page.equals(params.getString("currentPage")))) n++;
        }
        return n;
    }

    private static void pullToRefresh(Fragment tab) throws Exception {
        pullToRefresh((SwipeRefreshLayout) tab.getView().findViewById(R.id.common_swipe_refresh));
    }

    /** What a pull on the list does: the spinner shows and the listener runs. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set first, so the layout is in the state a real pull leaves it in before
        // the listener runs.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void showsBothTabsPagesToTheEndRefreshesAndOpensAnOrder() throws Exception {
        PlatformOrderListActivity activity = open(3);
        Fragment unpaid = tab(activity, "待付款"), paid = tab(activity, "已付款");
        assertEquals("[PB1001, PB1002, PB1003, " + END + "]", rows(unpaid).toString());

        // The paid tab has 11 orders: binding its last row (the footer) asks for page 2, then shows the end.
        assertEquals("PB1004", rows(paid).get(0));
        // Twelve rows are 11 orders plus the footer, so page 2 has arrived and been bound.
        waitFor(() -> rows(paid).size() == 12);
        List<String> all = rows(paid);
        assertEquals("PB1014", all.get(10));
        assertEquals(END, all.get(11));
        // One page-2 call and no page-3 call show that the list found its end after page 2.
        assertEquals(1, calls("YFK", "2"));
        assertEquals(0, calls("YFK", "3"));

        // Pull to refresh shows the server's current state: no unpaid order left.
        server.edit(s -> {
            // The first three batches are the unpaid tab's three orders, so cancelling them leaves
            // that tab empty.
            for (int i = 0; i < 3; i++) s.getJSONArray("spotBatches").getJSONObject(i).put("status", "CANCELED");
        });
        pullToRefresh(unpaid);
        // After the refresh the tab shows only the empty-row text, with no end footer.
        waitFor(() -> rows(unpaid).toString().equals("[暂无数据]"));

        recycler(paid).getChildAt(1).performClick();
        Intent next = nextStarted(activity);
        assertEquals(PlatformOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // Row 1 of the paid tab is PB1005, and the detail screen gets its id without the PB
        // prefix.
        assertEquals("1005", next.getStringExtra("extraOrderNum"));
    }

    @Test
    public void filtersByTheIntentsDate() throws Exception {
        PlatformOrderListActivity today = open(1);
        // Filter 1 shows one order per tab and filter 2 shows a different pair, so the date filter
        // changes what the server returns.
        assertEquals("[PB1001][PB1004]", rows(tab(today, "待付款")) + "" + rows(tab(today, "已付款")));
        PlatformOrderListActivity yesterday = open(2);
        assertEquals("[PB1002][PB1005]", rows(tab(yesterday, "待付款")) + "" + rows(tab(yesterday, "已付款")));
        JSONArray calls = server.calls();
        for (int i = 0; i < calls.length(); i++)
            assertEquals(PATH + (i < 2 ? "/today" : "/yesterday"), calls.getJSONObject(i).getString("path"));
    }

    @Test
    public void aRefreshWhilePage2IsPendingStartsAgainFromPage1() throws Exception {
        PlatformOrderListActivity activity = open(3);
        Fragment paid = tab(activity, "已付款");
        pullToRefresh(paid); // open's layout asked for page 2; its reply is not read yet
        // Twelve rows, starting with PB1004 and ending with the footer, mean page 1 was reloaded
        // and page 2 was added once, with no rows repeated.
        waitFor(() -> rows(paid).size() == 12);
        assertEquals("PB1004", rows(paid).get(0));
        assertEquals(END, rows(paid).get(11));
    }

    @Test
    public void aPageThatFailsIsNotAskedForAgainUntilARefresh() throws Exception {
        loggedIn();
        // Started without open, so no tall layout has asked for page 2 yet.
        PlatformOrderListActivity activity = start(PlatformOrderListActivity.class, new Intent().putExtra("extraOrderDate", 3));
        Fragment paid = tab(activity, "已付款");
        // The adapter count is awaited without any layout, so the footer is not yet bound and page
        // 2 is not yet requested.
        waitFor(() -> recycler(paid).getAdapter().getItemCount() == 11);
        expireSessions();
        // Laying out binds the footer at index 10, which shows the loading text and asks for page
        // 2 while the session is expired.
        assertEquals("加载中…", rows(paid).get(10));
        waitFor(() -> "还没有登录呢".equals(toast()));
        assertEquals("网络错误，请稍后再试", rows(paid).get(10)); // the footer bound again
        Thread.sleep(500);
        // After the pause there is still one page-2 call, so binding the error footer again does
        // not retry the failed page.
        assertEquals(1, calls("YFK", "2"));
    }

    /** The end logic against totalRecord: a full page that completes it ends the list; one short of it asks the next page. */
    @Test
    public void pagesAgainstTotalRecord() throws Exception {
        // With a page size of 3, the unpaid tab's three orders fill one page that reaches
        // totalRecord, so no page 2 is asked for.
        server.edit(s -> s.getJSONObject("settings").put("pageSize", 3));
        Fragment unpaid = tab(open(3), "待付款");
        assertEquals("[PB1001, PB1002, PB1003, " + END + "]", rows(unpaid).toString());
        assertEquals(0, calls("UNPAYED", "2"));

        // Batch 14, PB1015, becomes unpaid, which raises the unpaid total to 4, so a full first
        // page of 3 no longer ends the list.
        server.edit(s -> s.getJSONArray("spotBatches").getJSONObject(14).put("status", "UNPAYED"));
        pullToRefresh(unpaid);
        // 3 of 4: the footer shows loading, and binding it asks page 2.
        waitFor(() -> rows(unpaid).toString().equals("[PB1001, PB1002, PB1003, 加载中…]"));
        waitFor(() -> rows(unpaid).contains("PB1015"));
        assertEquals("[PB1001, PB1002, PB1003, PB1015, " + END + "]", rows(unpaid).toString());
        // Page 2 holds the fourth order and reaches the total, so page 3 is never requested.
        assertEquals(0, calls("UNPAYED", "3"));
    }
}
