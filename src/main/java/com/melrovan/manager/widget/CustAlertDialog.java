package com.melrovan.manager.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message with a cancel and a confirm button. Either button closes the dialog and then runs its
 * listener. The views exist from the constructor, so the setters work before show().
 */
public class CustAlertDialog extends Dialog {

    private final TextView messageTv;
    private final TextView cancelBtn;
    private final TextView confirmBtn;

    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public CustAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density + 0.5f);
        int buttonHeight = (int) (48 * density + 0.5f);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setMinimumWidth((int) (280 * density + 0.5f));

        messageTv = new TextView(context);
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageTv.setTextColor(0xFF333333);
        messageTv.setGravity(Gravity.CENTER);
        messageTv.setPadding(padding, padding, padding, padding);
        root.addView(messageTv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(0xFFE5E5E5);
        root.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelBtn = makeButton(context, "取消", 0xFF666666);
        confirmBtn = makeButton(context, "确定", 0xFFDE3442);
        buttons.addView(cancelBtn, new LinearLayout.LayoutParams(0, buttonHeight, 1f));
        buttons.addView(confirmBtn, new LinearLayout.LayoutParams(0, buttonHeight, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static TextView makeButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    /**
     * Cancel only closes the dialog.
     */
    public void setInfo(String msg, View.OnClickListener confirm) {
        setInfo(msg, confirm, null);
    }

    public void setInfo(String msg, View.OnClickListener confirm, View.OnClickListener cancel) {
        messageTv.setText(msg);
        confirmListener = confirm;
        cancelListener = cancel;
    }

    public void setCancelText(String text) {
        cancelBtn.setText(text);
    }

    public void setConfirmText(String text) {
        confirmBtn.setText(text);
    }
}
