/*
 * Tests the reserve-order refund application for sub-order RB2004-2-1. The screen refuses a submit
 * without a reason, then takes one from a wheel dialog. A picked photo is uploaded to the fake
 * server. A successful submit finishes with `RESULT_OK`, records the refund with the uploaded URL
 * and sets the sku to REFUND. The refund list then shows the new refund in its first row.
 */
package com.melrovan.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;
import com.melrovan.manager.entity.OrderType;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TuikuanReserveApplyActivityTest extends AppTest {

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Depth-first search that returns the first view of the type, cast with `type.cast`. A
        // non-null text is read through a `TextView` cast, so it may only be given with a
        // `TextView` type.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void appliesForARefundWithAReasonAndAPhoto() throws Exception {
        loggedIn();
        // As the reserve detail's after-sale button and the tail audit's stop-trade button send it.
        TuikuanReserveApplyActivity activity = start(TuikuanReserveApplyActivity.class, new Intent()
                .putExtra("extraOrderNum", "RB2004-2-1").putExtra("extraOrderType", OrderType.PLATFORM_TUIKUAN_RESERVE_APPLY));
        // The sku view exists only after the sub-order loads, so the test waits for it instead of
        // reading a null view.
        waitFor(() -> activity.findViewById(R.id.item_sku_name) != null);
        assertEquals("灰色", text(activity, R.id.item_sku_name));
        // The screen shows ¥118.00 as the most that can be refunded for this sku.
        assertEquals("最多可退：¥118.00", text(activity, R.id.item_sku_tuikuan_total_money));
        ((EditText) activity.findViewById(R.id.item_sku_tuikuan_apply_money)).setText("59");
        ((EditText) activity.findViewById(R.id.item_sku_tuikuan_input_num)).setText("1");
        ((EditText) activity.findViewById(R.id.reason_description)).setText("一条有破损");

        activity.findViewById(R.id.action_submit).performClick();
        // A missing reason is refused with a toast before anything is sent.
        assertEquals("请选择申请理由", toast());

        activity.findViewById(R.id.apply_reason).performClick();
        View wheel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The picker has no id. Value 1 selects 缺货退款.
        find(wheel, NumberPicker.class, null).setValue(1);
        find(wheel, TextView.class, "确定").performClick();
        assertEquals("缺货退款", text(activity, R.id.apply_reason));

        ViewGroup photos = activity.findViewById(R.id.photo_upload);
        // The last child of the photo container is the add button.
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoPickActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is asked to crop the chosen image.
        assertTrue(pick.intent.getBooleanExtra("extraIsCropImage", false));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "refund.jpg");
        // A real 8×8 JPEG is written, so the activity has a file it can decode and upload.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("extraImageResult", photo));
        // After the upload the container holds the new photo followed by the add button.
        waitFor(() -> photos.getChildCount() == 2);
        assertTrue(((ImageView) photos.getChildAt(0)).getDrawable() != null);
        // The first URL the fake server recorded for an upload is expected back in the refund's
        // pictures.
        String url = server.state().getJSONArray("uploads").getJSONObject(0).getString("url");

        activity.findViewById(R.id.action_submit).performClick();
        waitFor(activity::isFinishing);
        assertEquals("上传退款凭证成功", toast());
        // Screens that started this one for a result, such as the tail audit, receive `RESULT_OK`.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject state = server.state();
        // The fixture already holds three refunds, so the new one is at index 3.
        JSONObject refund = state.getJSONArray("refunds").getJSONObject(3);
        assertEquals("RB2004-2-1", refund.getString("subOrderNum"));
        assertEquals("缺货退款", refund.getString("reason"));
        assertEquals(59, refund.getDouble("applyMoney"), 0.001);
        assertEquals(url, refund.getJSONArray("pics").getString(0));
        // Reserve batch 3, order index 1 and sku index 0 is sub-order RB2004-2-1, the sku that was
        // refunded.
        assertEquals("REFUND", state.getJSONArray("reserveBatches").getJSONObject(3).getJSONArray("orders")
                .getJSONObject(1).getJSONArray("skus").getJSONObject(0).getString("status"));

        // The refund list shows it, newest first.
        OrderTuikuanActivity list = start(OrderTuikuanActivity.class, null);
        RecyclerView rows = list.findViewById(R.id.common_recycler);
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        // A manual measure and layout make the `RecyclerView` create its rows so that child 0 can
        // be read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 5000);
        // Newest first means row 0 is the refund just submitted.
        assertEquals(refund.getString("refundNum"), ((TextView) rows.getChildAt(0).findViewById(R.id.order_tuikuan_num)).getText().toString());
    }
}
