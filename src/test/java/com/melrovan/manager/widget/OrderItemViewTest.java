/*
 * Binds one OrderItemView twice and checks that nothing from the first data survives: the count's
 * visibility and the checkbox's enabled and selected states must all follow the second binding.
 */
package com.melrovan.manager.widget;

import android.view.View;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;
import com.melrovan.manager.entity.OrderGoodData;
import com.melrovan.manager.entity.OrderType;
import com.melrovan.manager.http.BaseJSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A goods row bound again to other data, as the refund screens' rows are. */
public class OrderItemViewTest extends AppTest {

    private static OrderGoodData goods(int itemCount, String skuStatus, boolean checked) throws Exception {
        // Only itemCount, the sku's status and its checked flag vary; the title, the prices and
        // the single sku stay fixed.
        OrderGoodData data = new OrderGoodData(new BaseJSONObject("{\"title\":\"澳洲羊毛围巾\",\"payPrice\":\"118.00\",\"itemCount\":" + itemCount
                + ",\"skus\":[{\"specification\":\"灰色\",\"price\":\"59.00\",\"skuCount\":2,\"payPrice\":\"118.00\",\"status\":\"" + skuStatus + "\"}]}"));
        data.getSkus().get(0).setChecked(checked);
        return data;
    }

    @Test
    public void aReusedRowFollowsItsNewData() throws Exception {
        OrderItemView row = new OrderItemView(RuntimeEnvironment.getApplication());
        // Each value in this first binding is set against what the second binding expects: a zero
        // count, a REFUND sku and a checked box. Any value left over from it fails an assertion.
        row.bindOrderData(goods(0, "REFUND", true), OrderType.PLATFORM_TUIKUAN_APPLY);
        row.bindOrderData(goods(2, "PAYED", false), OrderType.PLATFORM_TUIKUAN_APPLY);

        assertEquals(View.VISIBLE, row.findViewById(R.id.item_total_count).getVisibility());
        View checkbox = row.getSkuItemViews().get(0).findViewById(R.id.item_sku_checkbox);
        assertTrue(checkbox.isEnabled());
        assertFalse(checkbox.isSelected());
        // The click must reach the sku row's own checked state, not just the view's selection.
        checkbox.performClick();
        assertTrue(checkbox.isSelected());
        assertTrue(row.getSkuItemViews().get(0).isChecked());
    }
}
