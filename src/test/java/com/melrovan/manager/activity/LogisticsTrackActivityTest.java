/*
 * Checks the tracking screen, which shows one card per waybill id from the semicolon-separated
 * extra. Each card puts the newest event on top, with the older events in a list that the title
 * toggles, and shows a placeholder for a waybill with no events. A second test recreates the
 * screen and expects one fragment. A third starts from an order's SKU logistics line and checks
 * the extras it passes to tracking.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;
import com.melrovan.manager.widget.OrderItemView;
import com.melrovan.manager.widget.OrderSkuItemView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class LogisticsTrackActivityTest extends AppTest {

    @Test
    public void showsOneCardPerWaybillAndTogglesOlderEvents() throws Exception {
        loggedIn();
        LogisticsTrackActivity activity = start(LogisticsTrackActivity.class, new Intent()
                .putExtra("extraLogisticCompanyName", "顺丰速运").putExtra("extraLogisticIds", "L9001;L9005"));
        RecyclerView list = activity.findViewById(R.id.common_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // An unspecified measure and a 5000 px layout bind both cards.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);

        View first = list.getChildAt(0), second = list.getChildAt(1);
        // The card title joins the company name and the waybill number with a full-width space.
        assertEquals("顺丰速运　SF1300000001", text(first, R.id.logistic_number));
        assertEquals("【杭州】派送中，快递员张师傅 13500000000", text(first, R.id.logistic_newest_text));
        JSONArray events = server.state().getJSONArray("shipments").getJSONObject(0).getJSONArray("events");
        // The newest line shows the time of the third event in the server's list for this
        // shipment, and the older list holds the remaining two events.
        assertEquals(events.getJSONObject(2).getString("time"), text(first, R.id.logistic_newest_time));
        ViewGroup older = first.findViewById(R.id.logistic_content);
        assertEquals(View.VISIBLE, older.getVisibility());
        assertEquals(2, older.getChildCount());
        assertEquals("【深圳转运中心】已发出", text(older.getChildAt(0), R.id.logistic_content_text));
        assertEquals("【深圳】快件已揽收", text(older.getChildAt(1), R.id.logistic_content_text));
        // Each tap on the title switches the older events between gone and visible.
        first.findViewById(R.id.logistic_title).performClick();
        assertEquals(View.GONE, older.getVisibility());
        first.findViewById(R.id.logistic_title).performClick();
        assertEquals(View.VISIBLE, older.getVisibility());

        assertEquals("顺丰速运　EM1100000005", text(second, R.id.logistic_number));
        // A waybill without events shows the placeholder text and hides both the time and the
        // older-events list.
        assertEquals("暂无物流信息", text(second, R.id.logistic_newest_text));
        assertEquals(View.GONE, second.findViewById(R.id.logistic_newest_time).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.logistic_content).getVisibility());
    }

    @Test
    public void aRecreatedScreenKeepsOneTrack() throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogisticsTrackActivity.class)
                .putExtra("extraLogisticCompanyName", "顺丰速运").putExtra("extraLogisticIds", "L9001");
        ActivityController<LogisticsTrackActivity> track = Robolectric.buildActivity(LogisticsTrackActivity.class, intent).setup();
        track.recreate();
        // After recreate the fragment manager holds one fragment, so the restored fragment is not
        // joined by a second copy.
        assertEquals(1, track.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theSkuLogisticsLineOfASpotOrderOpensTracking() throws Exception {
        loggedIn();
        PlatformOrderDetailActivity detail = start(PlatformOrderDetailActivity.class, new Intent().putExtra("extraOrderNum", "1005"));
        ViewGroup goods = detail.findViewById(R.id.item_good_container);
        waitFor(() -> goods.getChildCount() == 2);
        // The second goods row's first SKU view carries the logistics line.
        OrderSkuItemView sku = ((OrderItemView) goods.getChildAt(1).findViewById(R.id.order_item)).getSkuItemViews().get(0);
        // The line lists the company with the waybill numbers joined by commas, while the started
        // intent carries the ids joined by semicolons.
        assertEquals("物流信息：顺丰速运SF1300000001,EM1100000005", text(sku, R.id.item_sku_logisticse));
        sku.findViewById(R.id.item_sku_logisticse).performClick();
        Intent next = nextStarted(detail);
        assertEquals(LogisticsTrackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("顺丰速运", next.getStringExtra("extraLogisticCompanyName"));
        assertEquals("L9001;L9005", next.getStringExtra("extraLogisticIds"));
    }

    /**
     * Reads the text of the TextView with that id under the parent; a missing view fails with a
     * null pointer.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
