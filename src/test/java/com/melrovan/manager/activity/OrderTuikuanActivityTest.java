/*
 * Tests the refund list: rows loaded from the test server with number, apply time and goods, a
 * click opening the refund detail, and paging. twoPages sets the server page size to 2 and starts
 * the list on a 100dp-high screen, so the screen binds only the first rows, and page 2 is asked
 * for only when rows lays the list out tall. The paging tests then check that a refresh while page
 * 2 is pending restarts from page 1, and that a failed page 2 is requested just once.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class OrderTuikuanActivityTest extends AppTest {

    @Test
    public void listsRefundsAndOpensOne() throws Exception {
        loggedIn();
        OrderTuikuanActivity activity = start(OrderTuikuanActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.common_recycler);
        // The adapter count is awaited before layout so that the rows bound below come from the
        // server's reply.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // measure(0, 0) passes UNSPECIFIED specs, and the layout then gives a 1080 by 5000 frame
        // so that the first rows are bound as children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);

        assertRow(list.getChildAt(0), "RF3001", refundTime(0), "澳洲羊毛围巾");
        assertRow(list.getChildAt(1), "RF3002", refundTime(1), "澳洲羊毛围巾");
        assertRow(list.getChildAt(2), "RF3003", refundTime(2), "儿童保暖袜 5双装");

        list.getChildAt(1).performClick();
        // The started intent must target the refund detail and carry the clicked row's number,
        // RF3002, as extraOrderNum.
        Intent next = nextStarted(activity);
        assertEquals(TuikuanDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("RF3002", next.getStringExtra("extraOrderNum"));
    }

    /** The list with refunds two a page, once page 1 is in (laid out by nothing but the screen). */
    private RecyclerView twoPages() throws Exception {
        loggedIn();
        // A page size of 2 makes page 1 only the first two refunds, which is the item count
        // awaited below.
        server.edit(s -> s.getJSONObject("settings").put("pageSize", 2));
        RecyclerView list = start(OrderTuikuanActivity.class, null).findViewById(R.id.common_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    private static List<String> rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView num = list.getChildAt(i).findViewById(R.id.order_tuikuan_num);
            // Any row lacking the number view is skipped, so the result holds only refund numbers.
            if (num != null) out.add(num.getText().toString());
        }
        return out;
    }

    @Test
    @Config(qualifiers = "h100dp") // the screen binds no last row: only the test's layouts do
    public void aRefreshWhilePage2IsPendingStartsAgainFromPage1() throws Exception {
        RecyclerView list = twoPages();
        rows(list); // binding the last row asks for page 2
        PlatformOrderListActivityTest.pullToRefresh((SwipeRefreshLayout) list.getParent());
        // Three numbers in order show that the list was rebuilt from page 1 and then continued
        // with page 2, with no rows from before the refresh repeated.
        waitFor(() -> rows(list).equals(Arrays.asList("RF3001", "RF3002", "RF3003")));
    }

    @Test
    @Config(qualifiers = "h100dp")
    public void aPageThatFailsIsNotAskedForAgainUntilARefresh() throws Exception {
        RecyclerView list = twoPages();
        // After this, the page 2 request that rows triggers fails and a not-logged-in toast is
        // shown.
        expireSessions();
        rows(list);
        waitFor(() -> "还没有登录呢".equals(toast()));
        assertEquals(Arrays.asList("RF3001", "RF3002"), rows(list)); // bound again
        // The pause leaves time for any retry to reach the server; one page-2 call shows the rows
        // bound again did not ask for the failed page again.
        Thread.sleep(500);
        assertEquals(1, pageCalls("2"));
    }

    private static String refundTime(int i) throws Exception {
        // Times come from the server's state, so the row checks follow its seed data.
        return server.state().getJSONArray("refunds").getJSONObject(i).getString("refundApplyTime");
    }

    private static void assertRow(View row, String num, String time, String goods) {
        assertEquals(num, ((TextView) row.findViewById(R.id.order_tuikuan_num)).getText().toString());
        assertEquals(time, ((TextView) row.findViewById(R.id.order_tuikuan_time)).getText().toString());
        assertEquals(goods, ((TextView) row.findViewById(R.id.item_good_name)).getText().toString());
    }
}
