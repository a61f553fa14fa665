/*
 * Walks the change-phone flow from the mine screen with a newly registered number. It checks each
 * validation toast in turn: no code, a wrong code, a valid code without a new phone, and then
 * success. Helpers from QuickLoginActivityTest do the clicks, typing, code requests and toast
 * waits. setUp starts the test server before each test.
 */
package com.garvevia.tv.activity;

import static com.garvevia.tv.activity.QuickLoginActivityTest.click;
import static com.garvevia.tv.activity.QuickLoginActivityTest.register;
import static com.garvevia.tv.activity.QuickLoginActivityTest.sendCode;
import static com.garvevia.tv.activity.QuickLoginActivityTest.text;
import static com.garvevia.tv.activity.QuickLoginActivityTest.type;
import static com.garvevia.tv.activity.QuickLoginActivityTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.garvevia.tv.R;
import com.garvevia.tv.TestServer;
import com.garvevia.tv.manager.AppInfoSPManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void changePhoneFromMine() {
        register("13900060004");
        MineActivity m = Robolectric.buildActivity(MineActivity.class).setup().get();
        // A hidden login row shows that the registered user is treated as logged in.
        assertEquals(View.GONE, m.findViewById(R.id.tv_mine_login).getVisibility());
        click(m, R.id.tv_mine_change_phone);
        ChangePhoneActivity a = Robolectric.buildActivity(ChangePhoneActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        // The exact display string is checked, including the prefix and the two spaces.
        assertEquals("+86  13900060004", text(a, R.id.tv_phone));

        click(a, R.id.complete);
        waitToast("请输入验证码");
        type(a, R.id.et_code, "123");
        click(a, R.id.complete);
        waitToast("请输入正确的验证码");
        // sendCode returns the code that is typed in, so this submit gets past the code check.
        type(a, R.id.et_code, sendCode(a, "13900060004"));
        click(a, R.id.complete);
        waitToast("请输入新手机号");
        // The spaces typed here are absent from the stored number, 13900060005, checked at the
        // end.
        type(a, R.id.et_new_phone, "139 0006 0005");
        click(a, R.id.complete);
        // The screen must finish before the success toast is awaited and the stored phone is read.
        TestServer.waitFor(a::isFinishing);
        waitToast("手机号已更换");
        assertEquals("13900060005", AppInfoSPManager.getInstance().getUserPhone());
    }
}
