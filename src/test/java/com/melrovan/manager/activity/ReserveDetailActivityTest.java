/*
 * Drives the reserve-order detail screen in Robolectric against the fake server. It checks the
 * totals, supplier and sku rows the screen shows, the order number copied by a long click, and the
 * activity and extras each menu item or button starts. The `open` and `auditIntent` helpers are
 * static so that `TailPayAuditActivityTest` can reach its audit screen through the same sign-in,
 * start and wait sequence. A screen is only read after `waitForText` sees the order number,
 * because the order loads asynchronously.
 */
package com.melrovan.manager.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;
import com.melrovan.manager.entity.OrderType;
import com.melrovan.manager.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReserveDetailActivityTest extends AppTest {

    /** Logged in with the seller's buttons stored as MainActivity stores them, and the order shown. */
    static ReserveDetailActivity open(String num) throws Exception {
        signedIn(SELLER);
        ReserveDetailActivity activity = start(ReserveDetailActivity.class, new Intent().putExtra("reserveOrderNum", num));
        // Callers read views straight after `open` returns, so it waits until the requested number
        // is on screen, which signals that the load has finished.
        waitForText(activity, R.id.reserve_order_num, num);
        return activity;
    }

    /** What the audit button of the shown order starts. */
    static Intent auditIntent(String num) throws Exception {
        ReserveDetailActivity detail = open(num);
        detail.findViewById(R.id.reserve_detail_action_button).performClick();
        // The intent is returned without being started, so `TailPayAuditActivityTest` can start
        // the audit screen with exactly the extras the detail screen builds.
        return nextStarted(detail);
    }

    /** The sku row of the order line, each line being a ReserveDetailItemView. */
    private static View sku(ReserveDetailActivity activity, int line, int row) {
        ViewGroup lines = activity.findViewById(R.id.reserve_detail_order_container);
        return ((ViewGroup) lines.getChildAt(line).findViewById(R.id.reserve_detail_item_container)).getChildAt(row);
    }

    @Test
    public void showsAnOrderCopiesItsNumberOpensItsLogTailAuditAndAfterSale() throws Exception {
        ReserveDetailActivity activity = open("RB2004");
        assertEquals("订单总额：¥1768.00 (含运费¥15.00)", text(activity, R.id.reserve_order_price));
        assertEquals("已付金额：¥664.80", text(activity, R.id.reserve_order_paid_money));
        assertEquals("供  应  商：香港直邮仓 (A仓)", text(activity, R.id.reserve_supplier));
        // In the fake server's data, RB2004 has two order lines, so the container holds two item
        // views.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.reserve_detail_order_container)).getChildCount());
        View received = sku(activity, 1, 0);
        assertEquals("灰色", ((TextView) received.findViewById(R.id.reserve_sku_name)).getText().toString());
        assertEquals("已收货", ((TextView) received.findViewById(R.id.reserve_sku_status)).getText().toString());

        // The toast is checked before the clipboard, which confirms the long-click handler ran
        // before its result is read.
        activity.findViewById(R.id.reserve_order_num).performLongClick();
        assertEquals("订单编号已复制", toast());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("RB2004", clipboard.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.detail_menu);
        // The operation-log screen gets the order id without its letter prefix: "RB2004" is sent
        // as "2004".
        Intent log = nextStarted(activity);
        assertEquals(OrderOperateActivity.class.getName(), log.getComponent().getClassName());
        assertEquals("2004", log.getStringExtra("extraOrderId"));

        activity.findViewById(R.id.reserve_detail_action_button).performClick();
        Intent tail = nextStarted(activity);
        assertEquals(TailPayAuditActivity.class.getName(), tail.getComponent().getClassName());
        // The payload is a JSON string, so only the batch-number key and value are matched, not
        // the whole document.
        assertTrue(tail.getStringExtra("inParamJsonData").contains("\"reserveBatchOrderNum\":\"RB2004\""));

        sku(activity, 0, 0).findViewById(R.id.reserve_sku_button).performClick(); // DEPOSITPAYED: no after-sale
        // A null here shows the click started nothing, so the next intent read can only come from
        // the following click.
        assertNull(nextStarted(activity));
        received.findViewById(R.id.reserve_sku_button).performClick();
        Intent refund = nextStarted(activity);
        assertEquals(TuikuanReserveApplyActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals("RB2004-2-1", refund.getStringExtra("extraOrderNum"));
        assertEquals(OrderType.PLATFORM_TUIKUAN_RESERVE_APPLY, refund.getSerializableExtra("extraOrderType"));
        sku(activity, 1, 1).findViewById(R.id.reserve_sku_button).performClick(); // FINISHED
        assertEquals("RB2004-2-2", nextStarted(activity).getStringExtra("extraOrderNum"));
    }

    @Test
    public void sendsAnUncheckedOrderToTheDepositAuditAndItsErpAddress() throws Exception {
        ReserveDetailActivity activity = open("RB2001");
        // RB2001 has not been audited, so the same action button leads to the deposit audit
        // instead of the tail audit.
        assertEquals("审核订单", text(activity, R.id.reserve_detail_action_button));
        activity.findViewById(R.id.reserve_detail_action_button).performClick();
        Intent audit = nextStarted(activity);
        assertEquals(ModifyPriceActivity.class.getName(), audit.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from the expected type 0.
        assertEquals(0, audit.getIntExtra("inParamType", -1));
        assertTrue(audit.getStringExtra("inParamJsonData").contains("\"reserveBatchOrderNum\":\"RB2001\""));

        assertTrue(activity.findViewById(R.id.modify_erp_address).isShown());
        activity.findViewById(R.id.modify_erp_address).performClick();
        Intent erp = nextStarted(activity);
        assertEquals(ErpAddressSelectActivity.class.getName(), erp.getComponent().getClassName());
        // The user id comes from the order's data on the fake server, not from the intent that
        // opened the screen.
        assertEquals("U1001", erp.getStringExtra("userId"));
        assertEquals("RB2001", erp.getStringExtra("orderNum"));
    }

    @Test
    public void theErpButtonGoesOnceTheDepositIsPaid() throws Exception {
        signedIn(SELLER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveDetailActivity.class).putExtra("reserveOrderNum", "RB2001");
        // The activity is built through an `ActivityController` rather than `start`, so the test
        // can drive pause and resume itself.
        ActivityController<ReserveDetailActivity> detail = Robolectric.buildActivity(ReserveDetailActivity.class, intent).setup();
        View erp = detail.get().findViewById(R.id.modify_erp_address);
        // The test first waits until the initial load shows the ERP button, so the later `GONE`
        // can only come from the reload.
        waitFor(erp::isShown);
        // Batch 0 is RB2001. Its status is changed only on the server, and the screen sees it only
        // after it reloads.
        server.edit(s -> s.getJSONArray("reserveBatches").getJSONObject(0).put("status", "DEPOSITPAYED"));
        // With this flag stored, `onResume` reloads the order. Without it, the screen would keep
        // the old data and the ERP button would stay visible.
        new PreferenceHelper(detail.get()).saveBoolean(ReserveDetailActivity.REFRESH_ONRESUME, true);
        detail.pause().resume();
        // The paid-money row is used as the sign that the reload has finished before visibility is
        // checked.
        waitFor(() -> detail.get().findViewById(R.id.reserve_order_paid_money).isShown());
        assertEquals(View.GONE, erp.getVisibility());
    }
}
