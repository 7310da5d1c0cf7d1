/*
 * Checks login against the test server: the issued token is stored and sent with later requests.
 * Empty fields, a wrong password and a truncated reply are each refused without leaving the
 * screen, and the eye button toggles the password's input type. fill starts a fresh LoginActivity
 * each time and types the two fields, leaving the tap to the caller.
 */
package com.melrovan.manager.activity;

import android.text.InputType;
import android.widget.EditText;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.NalaApplication;
import com.melrovan.manager.R;
import com.melrovan.manager.http.ResponseData;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTest {

    private LoginActivity fill(String user, String password) {
        LoginActivity activity = start(LoginActivity.class, null);
        ((EditText) activity.findViewById(R.id.user_name)).setText(user);
        ((EditText) activity.findViewById(R.id.user_password)).setText(password);
        return activity;
    }

    @Test
    public void logsInAndLaterRequestsCarryTheIssuedToken() throws Exception {
        LoginActivity activity = fill(SELLER, PASSWORD);
        activity.findViewById(R.id.action_login).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals("登录成功", toast());
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        String token = NalaApplication.getInstance().getToken();
        // The stored token must be a live session on the server, and the phone number is kept as
        // well.
        assertTrue(server.state().getJSONObject("sessions").has(token));
        assertEquals(SELLER, NalaApplication.getInstance().getPhoneNum());

        MainActivity main = start(MainActivity.class, null);
        waitForText(main, R.id.purchase_unpayed_count, "3");
        // The last call the server recorded, made by the home screen after login, must send that
        // token as its token parameter.
        JSONObject last = server.calls().getJSONObject(server.calls().length() - 1);
        assertEquals(token, last.getJSONObject("params").getString("token"));
    }

    @Test
    public void refusesEmptyFieldsAWrongPasswordAndABrokenReply() throws Exception {
        LoginActivity activity = fill(SELLER, "");
        activity.findViewById(R.id.action_login).performClick();
        // The empty-field check answers without a server call, so the toast can be read at once.
        assertEquals("用户名或密码不能为空", toast());

        activity = fill(SELLER, "wrong");
        activity.findViewById(R.id.action_login).performClick();
        // A wrong password is answered by the server; waiting for the toast to change marks that
        // reply, after which the screen stays open and no login is kept.
        waitFor(() -> !"用户名或密码不能为空".equals(toast()));
        assertFalse(activity.isFinishing());
        assertFalse(NalaApplication.getInstance().isLogin());

        // A reply cut short, as HttpManager hands it on.
        ResponseData cut = new ResponseData();
        cut.bindResponseData("{\"code\":1000,\"model\":{\"token\":");
        // The truncated JSON goes straight to the callback, bypassing the network; the parse
        // failure shows the data error toast and keeps the screen open.
        activity.callback(cut, 1);
        assertEquals("数据异常", toast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void togglesThePassword() {
        LoginActivity activity = start(LoginActivity.class, null);
        EditText password = activity.findViewById(R.id.user_password);
        // The first tap shows the password as plain text; the second restores text-password input.
        activity.findViewById(R.id.user_password_hidden).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        activity.findViewById(R.id.user_password_hidden).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }
}
