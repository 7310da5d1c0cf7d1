/*
 * Checks the login that PreferenceHelper saves. It must be visible through the application object
 * and through other helper instances. Clearing it drops the token and button rights but keeps the
 * phone number, which the login screen then shows.
 */
package com.melrovan.manager.utils;

import com.melrovan.manager.AppTest;
import com.melrovan.manager.NalaApplication;
import com.melrovan.manager.R;
import com.melrovan.manager.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PreferenceHelperTest extends AppTest {

    @Test
    public void aLoginIsKeptUntilClearedAndThePhoneOutlivesIt() {
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        assertFalse(prefs.isLogin());
        prefs.saveLoginInfo("t-1", SELLER, "S1");
        prefs.saveString("authBtns", "[\"BTN_PAY_FINAL\"]");
        assertTrue(NalaApplication.getInstance().isLogin());
        assertEquals("t-1", NalaApplication.getInstance().getToken());

        // A second helper does the clearing, so the first helper must see changes made through
        // other instances.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).clearLogin();
        assertFalse(prefs.isLogin());
        assertEquals("", prefs.getToken());
        assertEquals("", prefs.getAuthBtns());
        assertEquals(SELLER, prefs.getPhoneNum());
        assertEquals(SELLER, text(start(LoginActivity.class, null), R.id.user_name));
    }
}
