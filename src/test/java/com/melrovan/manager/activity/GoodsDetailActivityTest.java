/*
 * Checks the goods detail screen: its title, picture pager, price and swap items, the picture-text
 * page brought up by dragging, and the login prompt that replaces prices once logged out. It also
 * checks the dialog that offers to open an installed app. loaded runs the activity through setup
 * and waits until the price view exists, which marks a loaded screen. The jump test installs a
 * package in the shadow package manager so the dialog appears, then checks the answer stored under
 * REMEMBER_JUMP.
 */
package com.melrovan.manager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.R;
import com.melrovan.manager.utils.PreferenceHelper;
import com.melrovan.manager.widget.JumpDetailAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodsDetailActivityTest extends AppTest {

    /**
     * The goods item is chosen only by the item number extra.
     */
    private static Intent goods(String numId) {
        return new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("GOODS_ITEM_NUM_ID", numId);
    }

    private static GoodsDetailActivity loaded(ActivityController<GoodsDetailActivity> controller) throws Exception {
        GoodsDetailActivity activity = controller.setup().get();
        // The price view is absent until the detail reply has been bound, so its presence marks a
        // loaded screen.
        waitFor(() -> activity.findViewById(R.id.price_tv) != null);
        return activity;
    }

    @Test
    public void showsPicturesPricesSwapItemsAndThePictureTextPage() throws Exception {
        loggedIn();
        ActivityController<GoodsDetailActivity> controller = Robolectric.buildActivity(GoodsDetailActivity.class, goods("I1003"));
        GoodsDetailActivity activity = loaded(controller);
        assertEquals("韩国补水面膜 10片装", text(activity, R.id.detail_title_tv));
        ViewPager pictures = activity.findViewById(R.id.detail_pic_viewpager);
        assertEquals(2, pictures.getAdapter().getCount());
        // Pictures load asynchronously, so the test waits for the first page's drawable instead of
        // reading it at once.
        waitFor(() -> ((ImageView) pictures.getChildAt(0)).getDrawable() != null);
        assertEquals("批发价：¥99.00", text(activity, R.id.price_tv));
        ViewGroup swaps = activity.findViewById(R.id.detail_huangou_container);
        assertEquals(1, swaps.getChildCount());
        assertEquals("氨基酸洁面乳 120g", ((TextView) swaps.getChildAt(0).findViewById(R.id.good_name)).getText().toString());
        assertEquals("¥39.00", ((TextView) swaps.getChildAt(0).findViewById(R.id.good_price)).getText().toString());
        // With no package installed in this test, none of the shown dialogs may be the jump
        // dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof JumpDetailAlertDialog);

        // Tapping a swap item opens another detail screen for that item's number.
        swaps.getChildAt(0).performClick();
        Intent next = nextStarted(activity);
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("I1004", next.getStringExtra("GOODS_ITEM_NUM_ID"));

        // Dragging the first page up brings the picture-text page, which loads the goods page.
        View drag = activity.findViewById(R.id.draglayout);
        // One touch sequence: down at y 300, then five moves of 50 px every 10 ms up to y 50, then
        // up at 60 ms, which makes a 250 px upward drag.
        long t = SystemClock.uptimeMillis();
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 5; i++) drag.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 - i * 50, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 50, 0));
        WebView web = activity.findViewById(R.id.tuwen_webView);
        // The picture-text page loads the server's item page, built from the server url and the
        // item number.
        assertEquals(server.url() + "item/I1003.html", shadowOf(web).getLastLoadedUrl());

        // Logged out, the prices give way to the login prompt once the page is back.
        new PreferenceHelper(activity).clearLogin();
        // Pausing and resuming the controller binds the prices again, so both the main price and
        // each swap item's price show the login prompt.
        controller.pause().resume();
        assertEquals("批发价：登录后可见价格", text(activity, R.id.price_tv));
        assertEquals("登录后可见价格", ((TextView) swaps.getChildAt(0).findViewById(R.id.good_price)).getText().toString());
    }

    @Test
    public void asksOnceToJumpToTheInstalledAppAndKeepsTheAnswer() throws Exception {
        loggedIn();
        // Installing this package makes the screen offer the jump dialog once it has loaded.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.mzdk.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());

        GoodsDetailActivity stay = loaded(Robolectric.buildActivity(GoodsDetailActivity.class, goods("I1003")));
        // Answering no stores JUMP_FORBID and keeps the screen open, with nothing started.
        answer("否");
        assertEquals(GoodsDetailActivity.JUMP_FORBID, prefs.getString(GoodsDetailActivity.REMEMBER_JUMP));
        assertFalse(stay.isFinishing());
        assertNull(nextStarted(stay));

        // Clearing the stored answer makes the next screen ask again.
        prefs.saveString(GoodsDetailActivity.REMEMBER_JUMP, "");
        GoodsDetailActivity jump = loaded(Robolectric.buildActivity(GoodsDetailActivity.class, goods("I1003")));
        answer("是");
        assertEquals(GoodsDetailActivity.JUMP_CONFIRM, prefs.getString(GoodsDetailActivity.REMEMBER_JUMP));
        // Answering yes stores JUMP_CONFIRM, finishes the screen and starts a view intent with the
        // app's own URI scheme and the item number in its path.
        assertTrue(jump.isFinishing());
        Intent next = nextStarted(jump);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("nala://outside/param1_detail_param2_I1003"), next.getData());
    }

    /**
     * Requires the latest dialog to be a showing jump dialog, and checks that the tapped button
     * dismisses it.
     */
    private static void answer(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof JumpDetailAlertDialog);
        assertTrue(dialog.isShowing());
        find(dialog.getWindow().getDecorView(), button).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Searches depth-first for the first TextView, buttons included, whose text equals the given
     * one; returns null when nothing matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
