// Stand-in for the Umeng SDK, which no package registry serves here.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Push entry point. The stand-in opens no connection: register() hands out a registration id that
 * is generated once per install and kept in a private preferences file, and a delivered push is
 * handed on by calling handleMessage on the handler returned by getMessageHandler() or
 * getNotificationClickHandler().
 */
public class PushAgent {

    private static final String PREFS = "umeng_push_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static PushAgent instance;

    private final Context context;

    private UHandler messageHandler;
    private UHandler notificationClickHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    /**
     * One agent per application context.
     */
    public static synchronized PushAgent getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null || instance.context != appContext) {
            instance = new PushAgent(appContext);
        }
        return instance;
    }

    public void setPushCheck(boolean pushCheck) {
    }

    public void setResourcePackageName(String resourcePackageName) {
    }

    public void setNotificationPlaySound(int notificationPlaySound) {
    }

    public void setMessageHandler(UHandler handler) {
        this.messageHandler = handler;
    }

    public UHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UHandler handler) {
        this.notificationClickHandler = handler;
    }

    public UHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    /**
     * Creates the registration id on the first call of an install and answers onSuccess with it,
     * posted to the main thread.
     */
    public void register(final IUmengRegisterCallback callback) {
        final String registrationId;
        synchronized (this) {
            String stored = getRegistrationId();
            if (stored.length() == 0) {
                stored = UUID.randomUUID().toString();
                prefs().edit().putString(KEY_REGISTRATION_ID, stored).commit();
            }
            registrationId = stored;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(registrationId);
                }
            });
        }
    }

    /**
     * "" until register() has run once on this install.
     */
    public String getRegistrationId() {
        return prefs().getString(KEY_REGISTRATION_ID, "");
    }

    public void onAppStart() {
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
