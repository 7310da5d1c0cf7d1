/*
 * Checks the order operation log screen against the test server. It opens the screen for an order
 * id and reads each row's texts, then adds a log entry on the server, fires the swipe refresh
 * listener and expects the new entry as the first row. rows lays the recycler out on a fixed frame
 * so that every row is bound, then joins each row's texts with
 * PlatformOrderDetailActivityTest.allText. open waits for at least one row, which also holds for
 * the empty-row case.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class OrderOperateActivityTest extends AppTest {

    /** Each row's texts, as the recycler shows them. */
    private static List<String> rows(OrderOperateActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.common_recycler);
        // Nothing else lays the list out in the test, so it is measured and laid out by hand; the
        // tall exact height lets every row bind, so getChildCount covers all rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(PlatformOrderDetailActivityTest.allText(rv.getChildAt(i)));
        return out;
    }

    private OrderOperateActivity open(String orderId) throws Exception {
        OrderOperateActivity activity = start(OrderOperateActivity.class, new Intent().putExtra("extraOrderId", orderId));
        waitFor(() -> !rows(activity).isEmpty());
        return activity;
    }

    @Test
    public void listsTheServersLogAndRefreshes() throws Exception {
        loggedIn();
        OrderOperateActivity activity = open("1001");
        // The expected time is read back from the server's first log, so the check follows
        // whatever time the seed data carries.
        String time = server.state().getJSONArray("logs").getJSONObject(0).getString("operationTime");
        // Each text in a row is followed by a bar, so the expected string gives operator, time,
        // change type and memo, each ending in |.
        assertEquals("[周经理|" + time + "|修改类型：备注 |买家来电要求周五前发货|]", rows(activity).toString());

        server.edit(s -> s.getJSONArray("logs").put(new JSONObject().put("batchId", "1001").put("operationTime", "2099-01-01 08:00:00")
                .put("operatorName", "客服小李").put("operatorType", 1).put("memo", "改价；灰色 ¥59.00→¥50.00")));
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and its onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.common_swipe_refresh))).onRefresh();
        // Two rows means the old entry and the new one have both arrived from the refresh reply.
        waitFor(() -> rows(activity).size() == 2);
        assertEquals("客服小李|2099-01-01 08:00:00|修改类型：改价 |改价；灰色 ¥59.00→¥50.00|", rows(activity).get(0));

        // An order without any operation shows the empty row.
        assertEquals("[暂无数据|]", rows(open("1002")).toString());
    }
}
