/*
 * Checks the platform order detail screen for two accounts, one with the needed permission and one
 * without. It covers the header texts, the goods list, copying the number on a long press, the
 * toolbar menu and the two bottom buttons. detail builds the screen through a controller and waits
 * until the number text contains PB, which marks the loaded reply. allText flattens a view tree
 * into bar-ended texts and is also used by OrderOperateActivityTest. Each button check clicks the
 * button and then reads the next started intent for its target and extras.
 */
package com.melrovan.manager.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlatformOrderDetailActivityTest extends AppTest {

    /** The detail screen as a list row opens it (extraOrderNum = the order id), once loaded. */
    static ActivityController<PlatformOrderDetailActivity> detail(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlatformOrderDetailActivity.class).putExtra("extraOrderNum", id);
        ActivityController<PlatformOrderDetailActivity> c = Robolectric.buildActivity(PlatformOrderDetailActivity.class, intent).setup();
        // The wait is on content rather than time: the number field holds PB only once the order
        // has loaded, as every loaded number here does.
        waitFor(() -> text(c.get(), R.id.order_num).contains("PB"));
        return c;
    }

    /** Every text in the view tree, joined. */
    static String allText(View v) {
        // A TextView ends the recursion with its text and a trailing bar, so nested layouts
        // flatten in child order; a view that is neither gives an empty string.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        // Because the instanceof check is in the loop condition, a plain View skips the loop
        // instead of failing the cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(allText(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void showsTheOrderCopiesItsNumberAndOpensItsActions() throws Exception {
        // Signed in as SELLER, both bottom buttons are expected; the second test's account sees
        // neither button.
        signedIn(SELLER);
        PlatformOrderDetailActivity activity = detail("1001").get();
        assertEquals("订单编号：PB1001", text(activity, R.id.order_num));
        assertEquals("订单状态：等待付款", text(activity, R.id.order_status));
        assertEquals("订单金额：¥478.00 (含运费¥15.00)", text(activity, R.id.order_total_money));
        String goods = allText(activity.findViewById(R.id.item_good_container));
        // Each part is matched together with its trailing bar, so a name matches only at the end
        // of a text.
        for (String part : new String[]{"澳洲羊毛围巾", "灰色", "驼色", "日本保温杯 500ml", "白色"}) assertTrue(part, goods.contains(part + "|"));

        // A long press copies the bare number PB1001, without the label, and shows a copied toast.
        activity.findViewById(R.id.order_num).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("PB1001", clipboard.getText().toString());
        assertEquals("订单编号已复制", toast());

        ((Toolbar) activity.findViewById(R.id.base_toolbar)).getMenu().performIdentifierAction(R.id.detail_menu, 0);
        Intent next = nextStarted(activity);
        assertEquals(OrderOperateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("extraOrderId"));

        TextView changePrice = activity.findViewById(R.id.action_done_right);
        assertTrue(changePrice.isShown());
        assertEquals("修改价格", changePrice.getText().toString());
        changePrice.performClick();
        next = nextStarted(activity);
        assertEquals(ModifyPriceActivity.class.getName(), next.getComponent().getClassName());
        // ModifyPriceActivity receives its input as a JSON string in inParamJsonData, keyed by the
        // full order number.
        assertEquals("PB1001", new JSONObject(next.getStringExtra("inParamJsonData")).getString("purchaseBatchOrderNum"));

        activity.findViewById(R.id.action_done_left).performClick();
        next = nextStarted(activity);
        assertEquals(ErpAddressSelectActivity.class.getName(), next.getComponent().getClassName());
        // The ERP address screen gets the order's user id and order number as two separate extras.
        assertEquals("U1001", next.getStringExtra("userId"));
        assertEquals("PB1001", next.getStringExtra("orderNum"));

        // Storage B: the price can be changed, but there is no ERP address button.
        activity = detail("1002").get();
        assertTrue(activity.findViewById(R.id.action_done_right).isShown());
        assertFalse(activity.findViewById(R.id.action_done_left).isShown());
    }

    @Test
    public void showsNoButtonsWithoutThePermission() throws Exception {
        // This account sees the same order status, so only the buttons depend on the account.
        signedIn("13800000001");
        PlatformOrderDetailActivity activity = detail("1001").get();
        assertEquals("订单状态：等待付款", text(activity, R.id.order_status));
        assertFalse(activity.findViewById(R.id.action_done_right).isShown());
        assertFalse(activity.findViewById(R.id.action_done_left).isShown());
    }
}
