package com.melrovan.manager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Wrapper around the app's one preference file. Every instance reads and writes the same file, so
 * a flag saved through one instance is seen by the next instance at once. Strings read as "" when
 * unset.
 */
public class PreferenceHelper {

    private static final String PREF_NAME = "manager_preferences";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_PHONE_NUM = "phoneNum";
    private static final String KEY_USER_ID = "userId";
    /**
     * Button permission list; MainActivity saves it with saveString under this key.
     */
    private static final String KEY_AUTH_BTNS = "authBtns";

    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores each value under its own key; a null value removes that key.
     */
    public void saveLoginInfo(String token, String phoneNum, String userId) {
        preferences.edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_PHONE_NUM, phoneNum)
                .putString(KEY_USER_ID, userId)
                .apply();
    }

    public String getToken() {
        return getString(KEY_TOKEN);
    }

    public String getPhoneNum() {
        return getString(KEY_PHONE_NUM);
    }

    /**
     * Logged in while a token is saved.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Logout: removes the token, the user id and the button permissions. The phone number stays,
     * so the login screen can fill it in again.
     */
    public void clearLogin() {
        preferences.edit()
                .remove(KEY_TOKEN)
                .remove(KEY_USER_ID)
                .remove(KEY_AUTH_BTNS)
                .apply();
    }

    public String getAuthBtns() {
        return getString(KEY_AUTH_BTNS);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
