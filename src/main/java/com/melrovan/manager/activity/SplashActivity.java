/*
 * Runs the splash screen. It asks the server whether an app update exists, then either shows an
 * update dialog or waits and moves on. Moving on goes to MainActivity if the user is logged in,
 * otherwise to LoginActivity, and closes the splash. The delayed paths sleep on a background
 * thread and then post an empty message to a Handler created in onCreate, whose handleMessage
 * calls gotoNextActivity. The dialog's buttons either close the splash, for a forced update, or
 * continue the same way.
 */
package com.melrovan.manager.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.melrovan.manager.R;
import com.melrovan.manager.http.BaseJSONObject;
import com.melrovan.manager.http.HttpManager;
import com.melrovan.manager.http.IRequestCallBack;
import com.melrovan.manager.http.RequestParams;
import com.melrovan.manager.http.ResponseData;
import com.melrovan.manager.utils.PreferenceHelper;
import com.melrovan.manager.utils.Utils;
import com.melrovan.manager.widget.UpdateProgressDialog;
import com.umeng.message.PushAgent;

public class SplashActivity extends AppCompatActivity implements IRequestCallBack {

    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Utils.immerseStatusBar(this);
        Utils.setDarkMode(this);
        // Created on the main thread with no explicit Looper, so handleMessage and the screen
        // switch it triggers run on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                gotoNextActivity();
            }
        };

        // 调用PushAgent的onAppStart方法
        PushAgent.getInstance(this).onAppStart();

        //检测Apk版本更新
        checkUpdate();
    }

    private void checkUpdate() {
        RequestParams params = new RequestParams();
        // The request tag 1 is not checked in callback, which handles every response as the update
        // check.
        HttpManager.request("sellerApp/update/check", params, 1, this);
    }

    @Override
    public void callback(ResponseData data, int requestCode) {
        if (!data.isErrorCaught() && data.getJsonResult() != null) {
            BaseJSONObject jsonObject = data.getJsonResult().optBaseJSONObject("model");

            // Both flags default to true, so a model without them shows the dialog and treats the
            // update as forced.
            final boolean alter = jsonObject.optBoolean("alter", true); //提示更新
            final boolean force = jsonObject.optBoolean("force", true); //强制更新
            String content = jsonObject.optString("content"); //描述信息
            final String jumpUrl = jsonObject.optString("jumpUrl"); //跳转URL

            if (alter) {
                final UpdateProgressDialog mUpdateDialog = new UpdateProgressDialog(SplashActivity.this);

                mUpdateDialog.setCallBack(null);
                mUpdateDialog.show();
                mUpdateDialog.setCanceledOnTouchOutside(false);
                // Cancel on a forced update closes the splash without opening another screen;
                // otherwise startup continues at once with no delay.
                mUpdateDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mUpdateDialog.dismiss();
                        if (force) {
                            finish();
                        } else {
                            gotoNextActivity();
                        }

                    }
                });

                mUpdateDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens jumpUrl with whatever app handles ACTION_VIEW for it, then applies
                        // the same forced-or-continue choice as cancel.
                        Uri uri = Uri.parse(jumpUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);

                        if (force) {
                            finish();
                        } else {
                            gotoNextActivity();
                        }

                    }
                });
                if (!TextUtils.isEmpty(content)) {
                    mUpdateDialog.setContent(content);
                }
                // The back key is swallowed, so with outside touches also disabled the dialog can
                // only close through its two buttons.
                mUpdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                // No update prompt: waits 3000 ms off the UI thread, then posts to handler to
                // continue.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            sleep(3000);
                            handler.obtainMessage().sendToTarget();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

        } else {
            // A failed or empty check also continues after the same 3000 ms delay, so a network
            // error does not block startup.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        sleep(3000);
                        handler.obtainMessage().sendToTarget();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private void gotoNextActivity() {
        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        Intent intent;
        // The login state saved in preferences decides which screen follows the splash.
        if (preferenceHelper.isLogin()) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
