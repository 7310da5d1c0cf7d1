// Stand-in for the Umeng SDK, which no package registry serves here.
package com.umeng.analytics;

import android.content.Context;

/**
 * Analytics. Every call is a no-op in the stand-in.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
