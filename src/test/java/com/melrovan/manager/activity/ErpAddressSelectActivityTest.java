/*
 * Checks that tapping an address on the address picker replaces the spot batch's delivery address
 * on the server, and that a server refusal leaves the picker open. The picker is reached the way a
 * user reaches it, from order 1001's detail screen. Between taps, the test flips the batch status
 * in the server state.
 */
package com.melrovan.manager.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ErpAddressSelectActivityTest extends AppTest {

    private static RecyclerView addresses(ErpAddressSelectActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.erp_recycler_view);
        // Exact specs and a 4000 px layout make both address rows exist as children before the
        // test reads them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    @Test
    public void replacesTheBatchAddressWithTheTappedOne() throws Exception {
        signedIn(SELLER);
        PlatformOrderDetailActivity detail = PlatformOrderDetailActivityTest.detail("1001").get();
        detail.findViewById(R.id.action_done_left).performClick();
        ErpAddressSelectActivity activity = start(ErpAddressSelectActivity.class, nextStarted(detail));
        // Each poll lays the list out again, so the rows appear once the address reply has been
        // bound.
        waitFor(() -> addresses(activity).getChildCount() == 2);
        RecyclerView rv = addresses(activity);
        assertEquals("收货人： 李娜  13911110001|广东省深圳市南山区科技园路1号|", PlatformOrderDetailActivityTest.allText(rv.getChildAt(0)));
        assertEquals("收货人： 李娜  13911110009|广东省广州市天河区体育西路100号|", PlatformOrderDetailActivityTest.allText(rv.getChildAt(1)));

        // Paid meanwhile: the server refuses, the screen stays open and the address is kept.
        server.edit(s -> s.getJSONArray("spotBatches").getJSONObject(0).put("status", "PAYED"));
        // With the batch paid, the tap is refused: the toast carries the server's message and the
        // screen does not finish.
        rv.getChildAt(1).performClick();
        waitFor(() -> "订单当前状态不能修改地址".equals(toast()));
        assertFalse(activity.isFinishing());

        server.edit(s -> s.getJSONArray("spotBatches").getJSONObject(0).put("status", "UNPAYED"));
        rv.getChildAt(1).performClick();
        // Back to unpaid, the same tap succeeds and closes the picker; the batch's name, phone and
        // address fields then match the second row.
        waitFor(() -> activity.isFinishing());
        assertEquals("ERP地址修改成功", toast());
        JSONObject batch = server.state().getJSONArray("spotBatches").getJSONObject(0);
        assertEquals("李娜 13911110009 广东省广州市天河区体育西路100号", batch.getString("receiver") + " " + batch.getString("phone") + " "
                + batch.getString("province") + batch.getString("city") + batch.getString("area") + batch.getString("location"));
    }
}
