/*
 * Follows a clicked push from the push SDK's click handler to an order page. Each click must start
 * MainActivity with the push type and value as extras. MainActivity then chooses which detail page
 * to open, if any, both when it is first created and when it is already open.
 */
package com.melrovan.manager.umeng;

import android.app.Application;
import android.content.Intent;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;
import com.melrovan.manager.activity.MainActivity;
import com.melrovan.manager.activity.PlatformOrderDetailActivity;
import com.melrovan.manager.activity.ReserveDetailActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UmengCustomNotificationHandlerTest extends AppTest {

    /** Hands a clicked notification to the app's handler as the push SDK does; returns what it started. */
    private static Intent click(String afterOpen, String type, String value) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // body holds the shown text and the after_open action, and extra holds the type and value
        // the app routes on; msg_id is built from value, so each click has its own id.
        JSONObject json = new JSONObject().put("msg_id", "m-" + value).put("display_type", "notification")
                .put("body", new JSONObject().put("title", "订单提醒").put("text", value).put("after_open", afterOpen))
                .put("extra", new JSONObject().put("type", type).put("value", value));
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, new UMessage(json));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Both go_app and go_custom must lead to MainActivity here, whatever after_open asks for.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra(MainActivity.EXTRA_PUSH_TYPE));
        assertEquals(value, intent.getStringExtra(MainActivity.EXTRA_PUSH_VALUE));
        return intent;
    }

    @Test
    public void aClickOpensHomeWhichOpensTheOrderItNames() throws Exception {
        loggedIn();
        // setup() takes home through create, start and resume with the click's intent, so this
        // checks routing on a fresh launch.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, click("go_app", "order", "PB1001")).setup();
        Intent detail = nextStarted(home.get());
        assertEquals(PlatformOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("PB1001", detail.getStringExtra(PlatformOrderDetailActivity.EXTRA_ORDER_NUM));
        PlatformOrderDetailActivity page = start(PlatformOrderDetailActivity.class, detail);
        waitForText(page, R.id.order_num, "PB1001");

        // A push while home is open reaches it through onNewIntent.
        home.newIntent(click("go_custom", "reserve", "RB2003"));
        detail = nextStarted(home.get());
        assertEquals(ReserveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("RB2003", detail.getStringExtra(ReserveDetailActivity.EXTRA_ORDER_NUMB));

        // A type with no detail page, notice here, must start nothing.
        home.newIntent(click("go_app", "notice", "N1"));
        assertNull(nextStarted(home.get()));
    }
}
