/*
 * Tests the tail-payment audit for RB2004, started with the intent the reserve detail builds. It
 * covers select-all toggling, refusal of an empty selection, and a stock-shortage toast that
 * shakes only the short sku. It then stops trade on that sku through the refund screen for result,
 * approves the rest, and checks the stored sku statuses. Finally it checks the reserve list's
 * tail-audit tab. `skuStatus` reads statuses back from the fake server's state by sub-order
 * number.
 */
package com.melrovan.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tail-payment audit, opened from the reserve detail's audit button. */
public class TailPayAuditActivityTest extends AppTest {

    private TailPayAuditActivity openAudit(String num) throws Exception {
        // Reusing `auditIntent` signs in as the seller and passes the audit screen exactly the
        // extras the detail screen produces.
        return start(TailPayAuditActivity.class, ReserveDetailActivityTest.auditIntent(num));
    }

    /** The sku row of the order line. */
    private static View sku(Activity activity, int line, int row) {
        ViewGroup lines = activity.findViewById(R.id.tail_pay_container);
        // Zero-based line and row, counted the same way as in the reserve detail helper.
        return ((ViewGroup) lines.getChildAt(line).findViewById(R.id.tail_pay_detail_item_container)).getChildAt(row);
    }

    private static boolean checked(Activity activity, int line, int row) {
        // A sku counts as chosen when its checkbox view is in the selected state, not a checked
        // state.
        return sku(activity, line, row).findViewById(R.id.item_sku_checkbox).isSelected();
    }

    private static String skuStatus(String subOrderNum) throws Exception {
        String[] p = subOrderNum.split("-");
        // The loop has no bound: an unknown batch number runs past the array's end, and
        // `getJSONObject` then throws.
        for (int i = 0; ; i++) {
            JSONObject b = server.state().getJSONArray("reserveBatches").getJSONObject(i);
            if (p[0].equals(b.getString("reserveBatchOrderNum")))
                return b.getJSONArray("orders").getJSONObject(Integer.parseInt(p[1]) - 1).getJSONArray("skus")
                        .getJSONObject(Integer.parseInt(p[2]) - 1).getString("status");
        }
    }

    @Test
    public void selectsSkusShowsAShortStockStopsATradeAndApproves() throws Exception {
        TailPayAuditActivity activity = openAudit("RB2004");
        View all = activity.findViewById(R.id.tail_all_checkbox);
        assertTrue(activity.findViewById(R.id.bottom).isShown());
        // Every sku starts selected, so select-all is on as well.
        assertTrue(all.isSelected() && checked(activity, 0, 0) && checked(activity, 0, 1));

        // Clicking the label toggles select-all off and clears every sku with it.
        activity.findViewById(R.id.tail_all_text).performClick();
        assertFalse(all.isSelected() || checked(activity, 0, 0) || checked(activity, 0, 1));
        activity.findViewById(R.id.action_submit).performClick();
        assertEquals("请选择至少一个sku", toast());

        all.performClick();
        assertTrue(all.isSelected() && checked(activity, 0, 0) && checked(activity, 0, 1));
        activity.findViewById(R.id.action_submit).performClick();
        waitFor(() -> toast().startsWith("库存不足：新西兰婴儿奶粉 900g 1段"));
        // Only RS20040101, the short sku, gets a shake animation.
        assertEquals(1, shadowOf(sku(activity, 0, 0)).getAnimations().size()); // RS20040101, the short one, shakes
        assertEquals(0, shadowOf(sku(activity, 0, 1)).getAnimations().size());

        // Clicking the row deselects the sku, and select-all turns off because not every sku is
        // chosen.
        sku(activity, 0, 0).performClick();
        assertFalse(checked(activity, 0, 0) || all.isSelected());
        sku(activity, 0, 0).findViewById(R.id.tail_sku_action_button).performClick();
        // The refund screen is started for a result, so the audit learns when the stop-trade
        // succeeds.
        ShadowActivity.IntentForResult stop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TuikuanReserveApplyActivity.class.getName(), stop.intent.getComponent().getClassName());
        assertEquals("RB2004-1-1", stop.intent.getStringExtra("extraOrderNum"));
        // Feeding back `RESULT_OK` makes the row show the after-sale status.
        shadowOf(activity).receiveResult(stop.intent, Activity.RESULT_OK, null);
        assertEquals("售后中", ((TextView) sku(activity, 0, 0).findViewById(R.id.tail_status)).getText().toString());

        // Only the second sku is still selected, so only it is approved.
        activity.findViewById(R.id.action_submit).performClick();
        waitFor(activity::isFinishing);
        assertEquals("审核成功", toast());
        assertEquals("WAITTAILPAY", skuStatus("RB2004-1-2"));
        // The approved sku moves to WAITTAILPAY, while the stopped sku keeps DEPOSITPAYED.
        assertEquals("DEPOSITPAYED", skuStatus("RB2004-1-1"));

        // The reserve list's tail-audit tab shows the approved sku as waiting for its tail payment.
        ReserveOrderListActivity list = start(ReserveOrderListActivity.class, new Intent().putExtra("extraPageNum", 2));
        // The tab lists RB2005 and RB2004, so RB2004's row is child 1.
        waitFor(() -> ReserveOrderListActivityTest.list(list, 2) != null && ReserveOrderListActivityTest.list(list, 2).getChildCount() == 2);
        View row = ReserveOrderListActivityTest.list(list, 2).getChildAt(1);
        assertEquals("RB2004", ((TextView) row.findViewById(R.id.reserve_order_id)).getText().toString());
        assertEquals("待付尾款", ((TextView) row.findViewById(R.id.reserve_status2)).getText().toString());
    }
}
