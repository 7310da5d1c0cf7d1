package com.melrovan.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melrovan.manager.activity.MainActivity;
import com.melrovan.manager.stub.SellerServer;
import com.melrovan.manager.utils.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in seller server, started once on 127.0.0.1
 * and reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String SELLER = "13800000000";
    public static final String PASSWORD = "123456";

    protected static SellerServer server;

    @Before
    public void resetServer() {
        if (server == null) {
            server = SellerServer.start(0);
            System.setProperty("manager.url", server.url());
        }
        server.reset();
    }

    /** Saves a login as LoginActivity does, with a token that the server issued. */
    protected void loggedIn() {
        new PreferenceHelper(RuntimeEnvironment.getApplication()).saveLoginInfo(server.issueToken(SELLER), SELLER, "");
    }

    /** Logs the seller in and lets MainActivity save the seller's buttons (authBtns), as after a login. */
    protected static void signedIn(String seller) throws Exception {
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.saveLoginInfo(server.issueToken(seller), seller, "");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> prefs.getAuthBtns().startsWith("["));
    }

    /** Ends every login on the server, as when the tokens expire: later calls fail with 3045. */
    protected static void expireSessions() {
        server.edit(s -> s.put("sessions", new JSONObject()));
    }

    /** The calls so far, to any path, that asked for the page. */
    protected static int pageCalls(String page) throws Exception {
        int n = 0;
        JSONArray calls = server.calls();
        for (int i = 0; i < calls.length(); i++)
            if (page.equals(calls.getJSONObject(i).getJSONObject("params").optString("currentPage"))) n++;
        return n;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for the server's replies to arrive. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until the activity shows the text in the view. */
    protected static void waitForText(final Activity activity, final int id, final String part) throws Exception {
        waitFor(() -> text(activity, id).contains(part));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
