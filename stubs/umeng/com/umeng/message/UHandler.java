// Stand-in for the Umeng SDK, which no package registry serves here.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Entry point through which a delivered push message is handed to a handler.
 */
public interface UHandler {

    void handleMessage(Context context, UMessage msg);
}
