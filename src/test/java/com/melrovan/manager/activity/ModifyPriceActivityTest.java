/*
 * Checks the change-price screen as opened from an order's detail screen. Totals are recomputed as
 * prices and postage change, and the three pickers are answered through activity results. It also
 * covers deleting a SKU, the cloud question on submit, the unsaved-changes prompt on back, and the
 * refusal of bad postage or too low prices. Helpers find views by type and text depth-first, tap
 * buttons of the latest dialog, and read the spot batches from the server state to check what a
 * submit stored.
 */
package com.melrovan.manager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;
import com.melrovan.manager.widget.ModifyPriceSkuItemView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.melrovan.manager.activity.PlatformOrderDetailActivityTest.allText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ModifyPriceActivityTest extends AppTest {

    /**
     * Set by fromDetail to the last opened detail screen, so a test can resume it after a submit
     * and read its refreshed total.
     */
    private ActivityController<PlatformOrderDetailActivity> detail;

    /** The price screen as the detail screen's change-price button starts it. */
    private ModifyPriceActivity fromDetail(String id) throws Exception {
        // Opening the detail screen first and tapping its right button produces the same intent a
        // user's tap would.
        detail = PlatformOrderDetailActivityTest.detail(id);
        detail.get().findViewById(R.id.action_done_right).performClick();
        return start(ModifyPriceActivity.class, nextStarted(detail.get()));
    }

    private static List<View> find(View v, Class<?> type, String text, List<View> out) {
        // The text is compared only when one is given, and then the view is cast to TextView, so a
        // text search needs a TextView type.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, text, out);
        return out;
    }

    private static View sku(Activity activity, int index) {
        // Rows are numbered in depth-first order within the price container.
        return find(activity.findViewById(R.id.modify_price_container), ModifyPriceSkuItemView.class, null, new ArrayList<>()).get(index);
    }

    private static EditText price(Activity activity, int index) {
        return sku(activity, index).findViewById(R.id.modify_price_edit);
    }

    private static String total(Activity activity) {
        return text(activity, R.id.modify_price_total);
    }

    /** Taps a button of the dialog showing the message. */
    private static void tap(String message, String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertTrue(allText(root).contains(message));
        // Clicks the first TextView whose text equals the button label, after checking that the
        // dialog shows the message.
        find(root, TextView.class, button, new ArrayList<>()).get(0).performClick();
    }

    /** Opens a picker and returns the intent it was started with for result. */
    private static Intent asked(Activity activity, int layout, int request) {
        activity.findViewById(layout).performClick();
        // The picker must be started for result with the expected request code; the returned
        // intent is the one to answer.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        return started.intent;
    }

    /** Answers a picker as ArrayPickActivity does. */
    private static void answer(Activity activity, int layout, int request, String value) {
        // The result carries the picked value in the outArrayResult extra.
        shadowOf(activity).receiveResult(asked(activity, layout, request), Activity.RESULT_OK, new Intent().putExtra("outArrayResult", value));
    }

    private static JSONObject batch(int index) throws Exception {
        return server.state().getJSONArray("spotBatches").getJSONObject(index);
    }

    private static boolean red(View v) {
        // A view counts as red when its background was created from the red border drawable.
        return shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.red_border_shape;
    }

    private static void back(Activity activity) {
        // The back press needs both a key down and a key up to reach the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void editsPricesPostageCompanyAndCloudThenSubmits() throws Exception {
        signedIn(SELLER);
        ModifyPriceActivity activity = fromDetail("1001");
        // 478.00 is 463 of goods plus 15 postage. Row 0 holds 3 units at 59, so a price of 50
        // takes 27 off: 451.00.
        assertEquals("478.00 (含运费¥15.0元)", total(activity));
        price(activity, 0).setText("50");
        assertEquals("451.00 (含运费¥15.0元)", total(activity));
        ((EditText) activity.findViewById(R.id.postage_et)).setText("20");
        // Postage 20 on the same goods gives 436 + 20 = 456.00.
        assertEquals("456.00 (含运费¥20.0元)", total(activity));

        // The postage mode through ArrayPickActivity itself: the list with the current value marked, a tap returns it.
        Intent request = asked(activity, R.id.prePayLayout, 10);
        ArrayPickActivity pick = start(ArrayPickActivity.class, request);
        ListView list = pick.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 0 ? "预付" : "到付", ((TextView) list.getChildAt(i).findViewById(R.id.pick_tv)).getText().toString());
            // Only the current mode, prepaid, shows its mark.
            assertEquals(i == 0, list.getChildAt(i).findViewById(R.id.pick_flag).isShown());
        }
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The picker's result intent is handed back to the price screen as if the picker had
        // returned.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("到付", text(activity, R.id.prePayTv));
        // Collect postage leaves postage out of the total: 436.00.
        assertEquals("436.00 (不含运费)", total(activity));

        // The company picker is started with the current company in pickSelected.
        assertEquals("顺丰速运", asked(activity, R.id.logisticLayout, 20).getStringExtra("pickSelected"));
        answer(activity, R.id.logisticLayout, 20, "圆通速递");
        answer(activity, R.id.cloundLayout, 30, "是");
        assertEquals("圆通速递", text(activity, R.id.logisticTv));
        assertEquals("是", text(activity, R.id.cloundTv));

        activity.findViewById(R.id.action_submit).performClick();
        waitFor(activity::isFinishing);
        assertEquals("改价成功", toast());
        JSONObject b = batch(0);
        // Stored values: prepaid flag 0, postage 0, the company as its code, cloud Y, and row 0 at
        // 50.
        assertEquals("0 0 YTO Y 50", b.getInt("isPrePay") + " " + b.getInt("postagePrice") + " " + b.getString("selectedCompany") + " "
                + b.getString("isCloud") + " " + b.getJSONArray("orders").getJSONObject(0).getJSONArray("skus").getJSONObject(0).getInt("price"));

        // Resuming the detail screen reloads it, so its total shows the submitted 436.00 without
        // postage.
        detail.pause().resume();
        waitForText(detail.get(), R.id.order_total_money, "订单金额：¥436.00 (不含运费)");
    }

    @Test
    public void deletesASkuAndPromptsForUnsavedChanges() throws Exception {
        signedIn(SELLER);
        ModifyPriceActivity activity = fromDetail("1003");
        // 210.00 with no postage; deleting row 1 leaves 140.00, which is the remaining row at 35
        // for 4 units.
        assertEquals("210.00 (不含运费)", total(activity));
        // A long press asks whether to delete the row, and confirming deletes it on the server.
        sku(activity, 1).performLongClick();
        tap("即将删除该sku商品，是否确认删除?", "确定");
        waitFor(() -> "删除成功".equals(toast()));
        JSONArray skus = batch(2).getJSONArray("orders").getJSONObject(0).getJSONArray("skus");
        assertEquals(1, skus.length());
        assertEquals("K51", skus.getJSONObject(0).getString("skuId"));
        assertEquals("140.00 (不含运费)", total(activity));

        // Cloud still "否": submitting asks first; the answer is what goes out.
        activity.findViewById(R.id.action_submit).performClick();
        // With cloud still set to no, submit asks the cloud question first, and the answer yes is
        // stored as Y.
        tap("此订单是否为云仓订单？", "是");
        waitFor(activity::isFinishing);
        assertEquals("Y", batch(2).getString("isCloud"));

        // Back without a change leaves at once; with one it asks: leave, or save.
        activity = fromDetail("1003");
        // With nothing changed, back finishes the screen at once.
        back(activity);
        assertTrue(activity.isFinishing());
        for (String choice : new String[]{"取消", "确定"}) {
            activity = fromDetail("1003");
            price(activity, 0).setText("30");
            back(activity);
            // Cancel leaves without saving, so row 0 stays at 35; confirm saves 30. Either way the
            // screen finishes.
            tap("您修改的价格尚未保存，是否保存？", choice);
            ModifyPriceActivity shown = activity;
            waitFor(shown::isFinishing);
            assertEquals(choice.equals("确定") ? 30 : 35, batch(2).getJSONArray("orders").getJSONObject(0).getJSONArray("skus").getJSONObject(0).getInt("price"));
        }
        // The toast left over comes from the confirm pass's save.
        assertEquals("改价成功", toast());
    }

    /** Totals: prepaid postage counts, collect postage is 0.00 and locked; bad postage or prices are refused. */
    @Test
    public void totalsFollowThePostageModeAndBadInputIsRefused() throws Exception {
        signedIn(SELLER);
        ModifyPriceActivity activity = fromDetail("1001");
        EditText postage = activity.findViewById(R.id.postage_et);
        assertEquals("实付：478.00 (含运费¥15.0元)", text(activity, R.id.modify_price_should_pay));
        // Collect sets postage to 0.00 and locks the field, so the total is the goods alone:
        // 463.00.
        answer(activity, R.id.prePayLayout, 10, "到付");
        assertEquals("0.00", postage.getText().toString());
        assertFalse(postage.isFocusable());
        assertEquals("463.00 (不含运费)", total(activity));
        answer(activity, R.id.prePayLayout, 10, "预付");
        // Switching back to prepaid restores the earlier 15.00 after a wait, and the field takes
        // focus again.
        waitFor(() -> "15.00".equals(postage.getText().toString()));
        assertTrue(postage.isFocusable());
        assertEquals("478.00 (含运费¥15.0元)", total(activity));

        // A lone dot is refused: the field turns red and the total keeps the last valid postage.
        postage.setText(".");
        assertTrue(red(postage));
        assertEquals("478.00 (含运费¥15.0元)", total(activity));
        activity.findViewById(R.id.action_submit).performClick();
        tap("此订单是否为云仓订单？", "否");
        // The postage error is reported only after the cloud question has been answered.
        assertEquals("物流费用输入有误", toast());
        postage.setText("15");
        assertFalse(red(postage));

        // A dot price turns row 0 red, and the total keeps its old value.
        price(activity, 0).setText(".");
        assertTrue(red(price(activity, 0)));
        assertEquals("478.00 (含运费¥15.0元)", total(activity));
        // Another row of the same goods changed meanwhile: the red row counts as 0.
        price(activity, 1).setText("40");
        // With row 0 red it counts as 0: 15 postage + row 1 at 40 for 2 units (80) + 168 from the
        // other rows = 263.00.
        assertEquals("263.00 (含运费¥15.0元)", total(activity));
        price(activity, 1).setText("59");
        price(activity, 0).setText("40");
        // Row 0 at 40 for 3 units: 15 + 120 + row 1's 118 + 168 = 421.00.
        assertEquals("421.00 (含运费¥15.0元)", total(activity));
        activity.findViewById(R.id.action_submit).performClick();
        tap("此订单是否为云仓订单？", "否");
        // The low price is refused with the spec's minimum price; the screen stays open and the
        // server keeps 59.
        waitFor(() -> "灰色 的价格不能低于最低价¥45.00".equals(toast()));
        assertFalse(activity.isFinishing());
        assertEquals(59, batch(0).getJSONArray("orders").getJSONObject(0).getJSONArray("skus").getJSONObject(0).getInt("price"));
        // Across both refused submits, only one upload call is recorded.
        assertEquals(1, count(server.calls(), "sellerApp/platform/purchase/order/batchAdjustPriceUpload"));
    }

    /**
     * Counts the recorded calls whose path equals the given one.
     */
    private static int count(JSONArray calls, String path) throws Exception {
        int n = 0;
        for (int i = 0; i < calls.length(); i++) if (calls.getJSONObject(i).getString("path").equals(path)) n++;
        return n;
    }
}
