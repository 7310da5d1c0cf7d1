// Stand-in for the Umeng SDK, which no package registry serves here.
package com.umeng.commonsdk;

import android.content.Context;

/**
 * SDK start-up. The stand-in keeps no state and sends nothing.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
