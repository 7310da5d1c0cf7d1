package com.melrovan.manager.umeng;

import android.content.Context;
import android.content.Intent;

import com.melrovan.manager.activity.MainActivity;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * Notification click handler set on the PushAgent by NalaApplication. A click opens MainActivity,
 * which reads EXTRA_PUSH_TYPE ("reserve" or "order") and EXTRA_PUSH_VALUE (the order number) and
 * opens the matching detail screen. Both come from the message's extra map, keys "type" and
 * "value".
 */
public class UmengCustomNotificationHandler extends UmengNotificationClickHandler {

    private static final String KEY_TYPE = "type";
    private static final String KEY_VALUE = "value";

    public UmengCustomNotificationHandler() {
        super();
    }

    @Override
    public void launchApp(Context context, UMessage msg) {
        openMain(context, msg);
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        openMain(context, msg);
    }

    private void openMain(Context context, UMessage msg) {
        Intent intent = new Intent(context, MainActivity.class);
        // The SDK calls from a non-activity context. SINGLE_TOP/CLEAR_TOP let a running
        // MainActivity receive the push in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Map<String, String> extra = msg.extra;
        if (extra != null) {
            intent.putExtra(MainActivity.EXTRA_PUSH_TYPE, extra.get(KEY_TYPE));
            intent.putExtra(MainActivity.EXTRA_PUSH_VALUE, extra.get(KEY_VALUE));
        }
        context.startActivity(intent);
    }
}
