/*
 * Tests the three-tab reserve order list: the tab titles, paging with a page size of 2, a
 * pull-to-refresh while the next page is still loading, a failed page that is not asked for again,
 * and opening an order from a row. Rows exist only after a layout pass, so `list` forces one on a
 * fixed 1080×4000 window before reading the pager's fragment. `list` is static and is also used by
 * `TailPayAuditActivityTest`. Binding the last row is what requests the next page, so the tests
 * control paging by choosing when to call `rows`.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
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
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ReserveOrderListActivityTest extends AppTest {

    /** The tab's list after a layout pass (null until its page is made). */
    static RecyclerView list(ReserveOrderListActivity activity, int tab) {
        View root = activity.getWindow().getDecorView();
        // Both dimensions are given as `EXACTLY`, so the `RecyclerView` gets a real size and
        // creates its child rows. Without this pass, `getChildCount` stays 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        // The fragment comes from the pager adapter by tab index. Its view is null until the pager
        // has created that page.
        View page = ((NalaFragmentAdapter) ((ViewPager) activity.findViewById(R.id.common_pager)).getAdapter()).getItem(tab).getView();
        return page == null ? null : (RecyclerView) page.findViewById(R.id.common_recycler);
    }

    /** The order numbers of the tab's rows. */
    private static List<String> rows(ReserveOrderListActivity activity, int tab) {
        RecyclerView rv = list(activity, tab);
        List<String> out = new ArrayList<>();
        // A null list yields an empty result. Children without an order-number view are skipped,
        // so only real order rows are counted.
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            TextView num = rv.getChildAt(i).findViewById(R.id.reserve_order_id);
            if (num != null) out.add(num.getText().toString());
        }
        return out;
    }

    /** The first tab with two pages of unchecked orders, RB2006 on page 2, once page 1 is in (laid out by nothing but the screen). */
    private ReserveOrderListActivity twoPages() throws Exception {
        loggedIn();
        server.edit(s -> {
            // A page size of 2 splits tab 0's three unpaid batches into page 1 (RB2001, RB2002)
            // and page 2 (RB2006).
            s.getJSONObject("settings").put("pageSize", 2);
            // Batch 5 is RB2006, the oldest, so making it unpaid puts it alone on page 2.
            s.getJSONArray("reserveBatches").getJSONObject(5).put("status", "UNPAYED");
        });
        ReserveOrderListActivity activity = start(ReserveOrderListActivity.class, new Intent().putExtra("extraPageNum", 0));
        ViewPager pager = activity.findViewById(R.id.common_pager);
        waitFor(() -> {
            View page = ((NalaFragmentAdapter) pager.getAdapter()).getItem(0).getView();
            // The count is read through the adapter, which does not bind any rows, so no request
            // for page 2 is triggered yet.
            return page != null && ((RecyclerView) page.findViewById(R.id.common_recycler)).getAdapter().getItemCount() == 2;
        });
        return activity;
    }

    @Test
    public void aRefreshWhilePage2IsPendingStartsAgainFromPage1() throws Exception {
        ReserveOrderListActivity activity = twoPages();
        rows(activity, 0); // binding the last row asks for page 2
        // The refresh starts while page 2 is still loading. The wait below passes only if the list
        // ends with exactly these three rows in this order, so a duplicated page would fail it.
        PlatformOrderListActivityTest.pullToRefresh((SwipeRefreshLayout) list(activity, 0).getParent());
        waitFor(() -> rows(activity, 0).equals(Arrays.asList("RB2001", "RB2002", "RB2006")));
    }

    @Test
    public void aPageThatFailsIsNotAskedForAgainUntilARefresh() throws Exception {
        ReserveOrderListActivity activity = twoPages();
        // With the sessions expired, the page-2 request fails with the not-logged-in toast.
        expireSessions();
        rows(activity, 0);
        waitFor(() -> "还没有登录呢".equals(toast()));
        assertEquals(Arrays.asList("RB2001", "RB2002"), rows(activity, 0)); // bound again
        // The pause gives any retry time to reach the server. One call for page 2 then shows that
        // binding the rows again did not ask for the failed page again.
        Thread.sleep(500);
        assertEquals(1, pageCalls("2"));
    }

    @Test
    public void listsEachTabPagesAndOpensAnOrder() throws Exception {
        loggedIn();
        server.edit(s -> {
            s.getJSONObject("settings").put("pageSize", 2);
            JSONArray batches = s.getJSONArray("reserveBatches");
            batches.getJSONObject(5).put("status", "UNPAYED"); // RB2006, the oldest: lands on page 2
        });
        ReserveOrderListActivity activity = start(ReserveOrderListActivity.class, new Intent().putExtra("extraPageNum", 0));
        // The indicator's first child holds one text view for each tab, in pager order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.common_indicator)).getChildAt(0);
        assertEquals("订金待审", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("订金已审", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("尾款审核", ((TextView) tabs.getChildAt(2)).getText().toString());

        // Tab 0 shows page 1 and then page 2. The neighbouring tab 1 is loaded with it, while tab
        // 2's page is only created after its tab is clicked.
        waitFor(() -> rows(activity, 0).equals(Arrays.asList("RB2001", "RB2002", "RB2006")));
        waitFor(() -> rows(activity, 1).equals(Arrays.asList("RB2003")));
        tabs.getChildAt(2).performClick();
        // The tail-audit tab lists RB2005 before RB2004.
        waitFor(() -> rows(activity, 2).equals(Arrays.asList("RB2005", "RB2004")));

        View first = list(activity, 0).getChildAt(0);
        assertEquals("总计: ¥1303.00 (含运费¥15.00)", ((TextView) first.findViewById(R.id.reserve_total)).getText().toString());
        assertEquals("等待审核", ((TextView) first.findViewById(R.id.reserve_status1)).getText().toString());
        first.performClick();
        Intent opened = nextStarted(activity);
        assertEquals(ReserveDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The row passes its own order number to the detail screen.
        assertEquals("RB2001", opened.getStringExtra("reserveOrderNum"));
    }
}
