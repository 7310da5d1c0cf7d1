/*
 * Sets up application-wide state: onCreate stores the singleton, creates the PreferenceHelper that
 * backs the login accessors, then initializes Umeng analytics and push. getInstance returns null
 * until onCreate has run. The token and login methods also need onCreate to have run, because
 * preferenceHelper is assigned there. saveMainActivity and finishMainActivity work as a pair so
 * other code can close the main screen without holding it directly.
 */
package com.melrovan.manager;

import android.app.Application;
import android.util.Log;

import com.melrovan.manager.activity.MainActivity;
import com.melrovan.manager.umeng.UmengCustomMessageHandler;
import com.melrovan.manager.umeng.UmengCustomNotificationHandler;
import com.melrovan.manager.utils.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;

/**
 * 应用调度类
 */
public class NalaApplication extends Application {

    private static NalaApplication instance;

    /**
     * Held weakly so this long-lived object does not keep a destroyed MainActivity from being
     * garbage collected; get() may return null.
     */
    private WeakReference<MainActivity> mainActivityReference;

    private PreferenceHelper preferenceHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before instance is published, so any caller that reaches getInstance() finds the
        // login accessors ready.
        preferenceHelper = new PreferenceHelper(this);
        instance = this;

        //友盟统计推送集成
        UMConfigure.init(this, "UMENG_APP_KEY_PLACEHOLDER","NALA", UMConfigure.DEVICE_TYPE_PHONE,"UMENG_PUSH_SECRET_PLACEHOLDER");

        //集成推送
        PushAgent agent = PushAgent.getInstance(this);
        agent.setPushCheck(true);
        agent.setResourcePackageName("com.melrovan.manager");
        agent.setMessageHandler(new UmengCustomMessageHandler());

        agent.setNotificationClickHandler(new UmengCustomNotificationHandler());
        agent.setNotificationPlaySound(1);

        // The callback only logs the device token on success, or the error code and message on
        // failure; nothing is stored.
        agent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.e("UMPUSH", deviceToken);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.e("UMPUSH", errorCode+"  "+errorMessage);
            }
        });

        //友盟统计控制为普通模式
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    public static NalaApplication getInstance() {
        return instance;
    }

    public String getToken() {
        return preferenceHelper.getToken();
    }

    public String getPhoneNum() {
        return preferenceHelper.getPhoneNum();
    }

    public void saveLoginInfo(String token, String phoneNum, String userId) {
        preferenceHelper.saveLoginInfo(token,phoneNum,userId);
    }

    public boolean isLogin() {
        return preferenceHelper.isLogin();
    }

    public void saveMainActivity(MainActivity activity) {
        mainActivityReference = new WeakReference<>(activity);
    }

    /**
     * Finishes the saved MainActivity only if it still exists and is not already finishing, then
     * drops the reference, so a second call does nothing until saveMainActivity is called again.
     */
    public void finishMainActivity() {
        if(mainActivityReference != null) {
            MainActivity activity = mainActivityReference.get();
            if(activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            mainActivityReference.clear();
            mainActivityReference = null;
        }
    }
}
