/*
 * Tests the refund detail screen for RF3001. After the refund loads, the content is visible and
 * shows the goods, sku, count, amount, reason and description. Its two photos each end up with a
 * drawable.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TuikuanDetailActivityTest extends AppTest {

    @Test
    public void showsTheRefundedSkuReasonDescriptionAndPhotos() throws Exception {
        loggedIn();
        TuikuanDetailActivity activity = start(TuikuanDetailActivity.class, new Intent().putExtra("extraOrderNum", "RF3001"));
        // The reason text appearing is taken as the sign that the refund has loaded.
        waitForText(activity, R.id.apply_reason, "退货退款");
        // The scroll content must be visible once the data is in.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_content).getVisibility());
        assertEquals("澳洲羊毛围巾", text(activity, R.id.item_good_name));
        assertEquals("灰色", text(activity, R.id.item_sku_name));
        assertEquals("退款数量：", text(activity, R.id.item_sku_tuikuan_apply_num));
        assertEquals("1", text(activity, R.id.item_sku_tuikuan_number));
        assertEquals("退款金额：", text(activity, R.id.item_sku_tuikuan_total_money));
        assertEquals("59.00", text(activity, R.id.item_sku_tuikuan_money));
        assertEquals("围巾有破损，买家退货", text(activity, R.id.apply_description));

        LinearLayout photos = activity.findViewById(R.id.photo_container);
        // One child is added for each photo of the refund.
        assertEquals(2, photos.getChildCount());
        // The images load asynchronously, so the test waits until both views have a drawable.
        waitFor(() -> photo(photos, 0).getDrawable() != null && photo(photos, 1).getDrawable() != null);
    }

    private static ImageView photo(LinearLayout photos, int i) {
        // Each photo row holds its image under the `photo` id.
        return photos.getChildAt(i).findViewById(R.id.photo);
    }
}
