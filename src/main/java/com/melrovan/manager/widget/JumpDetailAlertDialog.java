package com.melrovan.manager.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovan.manager.activity.GoodsDetailActivity;
import com.melrovan.manager.utils.PreferenceHelper;

/**
 * Asks once whether goods should open in the installed partner app. The answer is saved under
 * GoodsDetailActivity.REMEMBER_JUMP: "yes" saves JUMP_CONFIRM, jumps and closes the detail page;
 * "no" saves JUMP_FORBID. Cancelling with back saves nothing, so the question comes again.
 */
public class JumpDetailAlertDialog extends Dialog {

    private final GoodsDetailActivity activity;

    public JumpDetailAlertDialog(GoodsDetailActivity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density + 0.5f);
        int buttonHeight = (int) (48 * density + 0.5f);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setMinimumWidth((int) (280 * density + 0.5f));

        TextView messageTv = new TextView(activity);
        messageTv.setText("是否跳转到已安装的App查看该商品？您的选择将被记住。");
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageTv.setTextColor(0xFF333333);
        messageTv.setGravity(Gravity.CENTER);
        messageTv.setPadding(padding, padding, padding, padding);
        root.addView(messageTv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        View divider = new View(activity);
        divider.setBackgroundColor(0xFFE5E5E5);
        root.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView noBtn = makeButton("否", 0xFF666666);
        TextView yesBtn = makeButton("是", 0xFFDE3442);
        buttons.addView(noBtn, new LinearLayout.LayoutParams(0, buttonHeight, 1f));
        buttons.addView(yesBtn, new LinearLayout.LayoutParams(0, buttonHeight, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PreferenceHelper(JumpDetailAlertDialog.this.activity)
                        .saveString(GoodsDetailActivity.REMEMBER_JUMP, GoodsDetailActivity.JUMP_FORBID);
                dismiss();
            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PreferenceHelper(JumpDetailAlertDialog.this.activity)
                        .saveString(GoodsDetailActivity.REMEMBER_JUMP, GoodsDetailActivity.JUMP_CONFIRM);
                dismiss();
                // Same as a later visit with the answer stored: jump and close this page.
                JumpDetailAlertDialog.this.activity.doJumpToNala();
                JumpDetailAlertDialog.this.activity.finish();
            }
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private TextView makeButton(String text, int color) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        return button;
    }
}
