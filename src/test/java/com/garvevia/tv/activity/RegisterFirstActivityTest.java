/*
 * Robolectric test that opens RegisterFirstActivity from QuickLoginActivity, registers a phone
 * number on TestServer with a code sent by the server, and checks that registering logs the user
 * in and finishes both screens.
 */
package com.garvevia.tv.activity;

import static com.garvevia.tv.activity.QuickLoginActivityTest.click;
import static com.garvevia.tv.activity.QuickLoginActivityTest.sendCode;
import static com.garvevia.tv.activity.QuickLoginActivityTest.text;
import static com.garvevia.tv.activity.QuickLoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garvevia.tv.R;
import com.garvevia.tv.TestServer;
import com.garvevia.tv.manager.AppInfoSPManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterFirstActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void registerFromQuickLoginLogsInAndClosesBoth() {
        QuickLoginActivity q = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        click(q, R.id.tv_register);
        RegisterFirstActivity a = Robolectric.buildActivity(RegisterFirstActivity.class, shadowOf(q).getNextStartedActivity()).setup().get();
        // Opened from QuickLoginActivity, the shared login button is labelled as the register
        // action.
        assertEquals("注册", text(a, R.id.btn_login));
        type(a, R.id.et_phone, "13900060003");
        type(a, R.id.et_code, sendCode(a, "13900060003"));
        click(a, R.id.btn_login);
        // Both activities must finish, the login screen as well as the register screen.
        TestServer.waitFor(() -> a.isFinishing() && q.isFinishing());
        assertEquals("13900060003", AppInfoSPManager.getInstance().getUserPhone());
        assertTrue(AppInfoSPManager.getInstance().isLogined());
    }
}
