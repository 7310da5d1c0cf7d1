/*
 * Exercises the deposit audit, which is ModifyPriceActivity opened with the reserve detail's audit
 * intent. It rejects an empty deposit share and an out-of-range one, then approves an edited share
 * and price and checks the batch stored on the server. submit clicks the submit button and answers
 * the dialog that follows. It finds the 否 button with find, a depth-first search of the dialog's
 * views by exact text. batch reads a reserve batch from the server state by its order number.
 */
package com.melrovan.manager.activity;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reserve deposit audit, opened from the reserve detail's audit button. */
public class ReserveDepositAuditTest extends AppTest {

    private ModifyPriceActivity openAudit(String num) throws Exception {
        return start(ModifyPriceActivity.class, ReserveDetailActivityTest.auditIntent(num));
    }

    /** Submits and answers "not a cloud order" in the dialog that asks. */
    private static void submit(ModifyPriceActivity activity) {
        activity.findViewById(R.id.action_submit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // performClick returns true only when a click listener ran, so the assertion confirms the
        // button did something.
        assertTrue(find(dialog.getWindow().getDecorView(), "否").performClick());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static JSONObject batch(String num) throws Exception {
        // The loop has no upper bound: a number that is not there ends with the JSON array's index
        // exception, not null.
        for (int i = 0; ; i++) {
            JSONObject b = server.state().getJSONArray("reserveBatches").getJSONObject(i);
            if (num.equals(b.getString("reserveBatchOrderNum"))) return b;
        }
    }

    @Test
    public void refusesABadDepositShareThenApprovesTheEditedShareAndPrice() throws Exception {
        ModifyPriceActivity activity = openAudit("RB2001");
        EditText deposit = activity.findViewById(R.id.modify_price_prepay_percentage);
        assertEquals("30", deposit.getText().toString());

        deposit.setText("");
        submit(activity);
        // The empty share is refused on the device with an immediate toast, before any server
        // reply is awaited.
        assertEquals("定金占比输入有误", toast());
        deposit.setText("120");
        submit(activity);
        // The share 120 passes the device check but the server refuses it, so the screen stays
        // open and the batch keeps UNPAYED.
        waitFor(() -> "定金比例须在1到100之间".equals(toast()));
        assertFalse(activity.isFinishing());
        assertEquals("UNPAYED", batch("RB2001").getString("status"));

        deposit.setText("50");
        ((EditText) activity.findViewById(R.id.modify_price_edit)).setText("220"); // 1段 x2, was 228
        assertTrue(text(activity, R.id.modify_price_should_pay).startsWith("实付：651.00")); // (1272 goods) x 50% + 15 postage
        submit(activity);
        waitFor(activity::isFinishing);
        assertEquals("改价成功", toast());

        // The approval is stored on the server: CHECKFINISH status, a 50 percent share, and the
        // edited price on the first SKU.
        JSONObject b = batch("RB2001");
        assertEquals("CHECKFINISH", b.getString("status"));
        assertEquals(50, b.getInt("depositMoneyPercent"));
        JSONObject line = b.getJSONArray("orders").getJSONObject(0);
        assertEquals(220, line.getJSONArray("skus").getJSONObject(0).getDouble("price"), 0.001);
        assertEquals(218, line.getJSONArray("skus").getJSONObject(1).getDouble("price"), 0.001);
    }
}
