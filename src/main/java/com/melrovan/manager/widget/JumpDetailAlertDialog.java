package com.melrovan.manager.widget;

import android.view.View;

import com.melrovan.manager.activity.GoodsDetailActivity;
import com.melrovan.manager.utils.PreferenceHelper;

/**
 * Asks once whether goods should open in the installed partner app. The answer is saved under
 * GoodsDetailActivity.REMEMBER_JUMP: "yes" saves JUMP_CONFIRM, jumps and closes the detail page;
 * "no" saves JUMP_FORBID. Cancelling with back saves nothing, so the question comes again.
 */
public class JumpDetailAlertDialog extends CustAlertDialog {

    public JumpDetailAlertDialog(final GoodsDetailActivity activity) {
        super(activity);
        setConfirmText("是");
        setCancelText("否");
        setInfo("是否跳转到已安装的App查看该商品？您的选择将被记住。", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PreferenceHelper(activity).saveString(GoodsDetailActivity.REMEMBER_JUMP, GoodsDetailActivity.JUMP_CONFIRM);
                // Same as a later visit with the answer stored: jump and close this page.
                activity.doJumpToNala();
                activity.finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PreferenceHelper(activity).saveString(GoodsDetailActivity.REMEMBER_JUMP, GoodsDetailActivity.JUMP_FORBID);
            }
        });
    }
}
