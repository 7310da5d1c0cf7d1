package com.melrovan.manager.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OrderTuikuanActivityTest extends AppTest {

    @Test
    public void listsRefundsAndOpensOne() throws Exception {
        loggedIn();
        OrderTuikuanActivity activity = start(OrderTuikuanActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.common_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);

        assertRow(list.getChildAt(0), "RF3001", refundTime(0), "澳洲羊毛围巾");
        assertRow(list.getChildAt(1), "RF3002", refundTime(1), "澳洲羊毛围巾");
        assertRow(list.getChildAt(2), "RF3003", refundTime(2), "儿童保暖袜 5双装");

        list.getChildAt(1).performClick();
        Intent next = nextStarted(activity);
        assertEquals(TuikuanDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("RF3002", next.getStringExtra("extraOrderNum"));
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
