package com.melrovan.manager.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;

public class OrderTuikuanActivityTest extends AppTest {

    @Test
    public void listsRefundsWithOneMadeElsewhereAndOpensOne() throws Exception {
        loggedIn();
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // A refund applied for meanwhile (as the refund form's upload records it) on PB1004's cup.
        server.edit(s -> {
            s.getJSONArray("refunds").put(new JSONObject().put("refundNum", "RF3004").put("subOrderNum", "PB1004-1-1")
                    .put("kind", "spot").put("refundApplyTime", now).put("reason", "缺货退款").put("describe", "缺货")
                    .put("pics", new JSONArray()).put("applyMoney", 89).put("refundCount", 1).put("status", "REFUND"));
            s.getJSONArray("spotBatches").getJSONObject(3).getJSONArray("orders").getJSONObject(0)
                    .getJSONArray("skus").getJSONObject(0).put("status", "REFUND");
        });
        OrderTuikuanActivity activity = start(OrderTuikuanActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.common_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);

        assertRow(list.getChildAt(0), "RF3004", now, "日本保温杯 500ml");
        assertRow(list.getChildAt(1), "RF3001", refundTime(0), "澳洲羊毛围巾");
        assertRow(list.getChildAt(2), "RF3002", refundTime(1), "澳洲羊毛围巾");
        assertRow(list.getChildAt(3), "RF3003", refundTime(2), "儿童保暖袜 5双装");

        list.getChildAt(0).performClick();
        Intent next = nextStarted(activity);
        assertEquals(TuikuanDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("RF3004", next.getStringExtra("extraOrderNum"));
    }

    private static String refundTime(int i) throws Exception {
        return server.state().getJSONArray("refunds").getJSONObject(i).getString("refundApplyTime");
    }

    private static void assertRow(View row, String num, String time, String goods) {
        assertEquals(num, ((TextView) row.findViewById(R.id.order_tuikuan_num)).getText().toString());
        assertEquals(time, ((TextView) row.findViewById(R.id.order_tuikuan_time)).getText().toString());
        assertEquals(goods, ((TextView) row.findViewById(R.id.item_good_name)).getText().toString());
    }
}
