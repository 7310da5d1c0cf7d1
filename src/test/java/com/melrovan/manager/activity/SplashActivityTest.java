/*
 * Tests the splash screen. It first calls the update check, then starts login or the main screen
 * depending on whether a session exists, and finishes itself. When the fake server offers an
 * update, a prompt shows its content. Cancelling an optional update carries on to login.
 * Cancelling a forced one only finishes the splash. Confirming opens the download address in a
 * view intent and starts nothing else.
 */
package com.melrovan.manager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends AppTest {

    /**
     * The download address put into the fake update settings, expected back as the browser
     * intent's data.
     */
    private static final String JUMP_URL = "https://download.example/manager.apk";

    private SplashActivity splash;

    /** Starts the splash from the launcher's intent. */
    private SplashActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Starting from the package's launch intent makes the splash open as it would from the
        // launcher.
        splash = start(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return splash;
    }

    /**
     * Polls until the activity starts something and returns the class name of that target.
     */
    private static String waitStarted(Activity activity) throws Exception {
        // A one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(activity)) != null);
        return next[0].getComponent().getClassName();
    }

    private Dialog prompt(boolean force) throws Exception {
        server.edit(s -> s.getJSONObject("settings").put("update", new JSONObject().put("alter", true)
                .put("force", force).put("content", "修复了已知问题").put("jumpUrl", JUMP_URL)));
        // The previous latest dialog is remembered, so a prompt left over from an earlier launch
        // in the same test is not taken as the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void checksForAnUpdateThenOpensLoginOrHome() throws Exception {
        launch();
        assertEquals(LoginActivity.class.getName(), waitStarted(splash));
        assertTrue(splash.isFinishing());
        // The update check must be the first request the server records.
        assertEquals("sellerApp/update/check", server.calls().getJSONObject(0).getString("path"));

        // With a session stored, a second launch goes to the main screen instead.
        loggedIn();
        launch();
        assertEquals(MainActivity.class.getName(), waitStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void updatePromptIsSkippedUnlessForcedAndConfirmOpensTheDownload() throws Exception {
        Dialog dialog = prompt(false);
        assertEquals("修复了已知问题", ((TextView) dialog.findViewById(R.id.content_textView)).getText().toString());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Forced update: cancel closes the dialog and finishes the splash, and the null below
        // shows nothing else was started.
        dialog = prompt(true);
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        assertNull(nextStarted(splash));

        // Confirming a forced update opens the download address and still starts no login or main
        // screen.
        dialog = prompt(true);
        dialog.findViewById(R.id.ensure_button).performClick();
        Intent browser = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(JUMP_URL, browser.getDataString());
        assertTrue(splash.isFinishing());
        assertNull(nextStarted(splash));
    }
}
