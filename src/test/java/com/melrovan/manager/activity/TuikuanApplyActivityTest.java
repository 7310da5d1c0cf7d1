/*
 * Tests the spot-order refund application. It marks PB1001's first goods line as paid on the fake
 * server, opens the apply screen for "PB1001-1" and refuses a submit with no sku chosen. It then
 * fills a count and amount for both skus, picks a reason from a wheel dialog and submits.
 * Afterwards it checks the success toast, the detail screen's refresh flag, the two appended
 * refund records and the skus' REFUND status. `find` walks the dialog's view tree, since the
 * wheel's views are located by type and text rather than by id.
 */
package com.melrovan.manager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;
import com.melrovan.manager.entity.OrderType;
import com.melrovan.manager.utils.PreferenceHelper;
import com.melrovan.manager.widget.OrderItemView;
import com.melrovan.manager.widget.OrderSkuItemView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TuikuanApplyActivityTest extends AppTest {

    @Test
    public void refundsTheChosenSkusAndRefusesNoneChosen() throws Exception {
        loggedIn();
        // PB1001 paid, so its first goods line (K11 x3, K12 x2) can be refunded.
        server.edit(s -> {
            JSONObject batch = s.getJSONArray("spotBatches").getJSONObject(0);
            batch.put("status", "PAYED");
            JSONArray skus = batch.getJSONArray("orders").getJSONObject(0).getJSONArray("skus");
            // Every sku of that line gets PAYED, so both appear as refundable.
            for (int i = 0; i < skus.length(); i++) skus.getJSONObject(i).put("status", "PAYED");
        });
        Intent intent = new Intent().putExtra("extraOrderNum", "PB1001-1")
                .putExtra("extraOrderType", OrderType.PLATFORM_TUIKUAN_APPLY);
        TuikuanApplyActivity activity = start(TuikuanApplyActivity.class, intent);
        OrderItemView order = activity.findViewById(R.id.order_item);
        // The sku views are built after an asynchronous load, so the test waits until there are
        // two.
        waitFor(() -> order.getSkuItemViews().size() == 2);
        List<OrderSkuItemView> skus = order.getSkuItemViews();
        assertEquals("灰色", ((TextView) skus.get(0).findViewById(R.id.item_sku_name)).getText().toString());
        // The screen shows ¥177.00 as the most that can be refunded for the first sku.
        assertEquals("最多可退：¥177.00", ((TextView) skus.get(0).findViewById(R.id.item_sku_tuikuan_total_money)).getText().toString());

        activity.findViewById(R.id.action_submit).performClick();
        assertEquals("请至少选择1个子订单", toast());

        // First sku: 2 items for 100. Second sku: 1 item for 59. These are the values
        // `assertRefund` expects back.
        fill(skus.get(0), "2", "100");
        fill(skus.get(1), "1", "59");
        activity.findViewById(R.id.apply_reason).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        View root = wheel.getWindow().getDecorView();
        ((NumberPicker) find(root, NumberPicker.class, null)).setValue(2);
        find(root, TextView.class, "确定").performClick();
        assertFalse(wheel.isShowing());
        assertEquals("退差价", text(activity, R.id.apply_reason));
        ((EditText) activity.findViewById(R.id.reason_description)).setText("买家要求退差价");
        activity.findViewById(R.id.action_submit).performClick();

        waitFor(activity::isFinishing);
        assertEquals("上传退款凭证成功", toast());
        // A successful submit sets the platform order detail's refresh flag, so that screen
        // reloads when it resumes.
        assertTrue(new PreferenceHelper(activity).getBoolean("PlatformOrderDetail_RefreshOnResume", false));
        JSONObject state = server.state();
        JSONArray refunds = state.getJSONArray("refunds");
        // The fixture already holds three refunds. The two new ones are appended at indexes 3 and
        // 4, in sku order.
        assertEquals(5, refunds.length());
        assertRefund(refunds.getJSONObject(3), "PB1001-1-1", 100, 2);
        assertRefund(refunds.getJSONObject(4), "PB1001-1-2", 59, 1);
        JSONArray stored = state.getJSONArray("spotBatches").getJSONObject(0).getJSONArray("orders").getJSONObject(0).getJSONArray("skus");
        assertEquals("REFUND", stored.getJSONObject(0).getString("status"));
        assertEquals("REFUND", stored.getJSONObject(1).getString("status"));
    }

    private static void fill(OrderSkuItemView sku, String count, String money) {
        // Clicking the checkbox first chooses the sku, and then its count and amount are typed.
        sku.findViewById(R.id.item_sku_checkbox).performClick();
        ((EditText) sku.findViewById(R.id.item_sku_tuikuan_input_num)).setText(count);
        ((EditText) sku.findViewById(R.id.item_sku_tuikuan_apply_money)).setText(money);
    }

    private static void assertRefund(JSONObject refund, String subOrder, double money, int count) throws Exception {
        assertEquals(subOrder, refund.getString("subOrderNum"));
        // Amounts are stored as doubles, so they are compared with a 0.001 tolerance.
        assertEquals(money, refund.getDouble("applyMoney"), 0.001);
        assertEquals(count, refund.getInt("refundCount"));
        assertEquals("退差价", refund.getString("reason"));
        assertEquals("买家要求退差价", refund.getString("describe"));
    }

    /** The first view of the type (and text, if given) under root. */
    private static View find(View root, Class<?> type, String text) {
        // The search is depth-first and returns the first match. A non-null text is read by
        // casting to `TextView`, so it may only be given with a `TextView` type.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
