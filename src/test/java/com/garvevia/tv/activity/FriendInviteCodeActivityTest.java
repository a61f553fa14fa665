/*
 * Opens the invite-code screen from the mine screen as a newly registered user and checks that its
 * title is black. It then submits an empty code, an unknown code and a known code. Each submit
 * must raise its matching toast, and the screen must finish after the known code.
 */
package com.garvevia.tv.activity;

import static com.garvevia.tv.activity.QuickLoginActivityTest.click;
import static com.garvevia.tv.activity.QuickLoginActivityTest.register;
import static com.garvevia.tv.activity.QuickLoginActivityTest.type;
import static com.garvevia.tv.activity.QuickLoginActivityTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.TextView;

import com.garvevia.tv.R;
import com.garvevia.tv.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendInviteCodeActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void submitInviteCodeFromMine() {
        register("13900060006");
        MineActivity m = Robolectric.buildActivity(MineActivity.class).setup().get();
        click(m, R.id.tv_mine_invite_code);
        FriendInviteCodeActivity a = Robolectric.buildActivity(FriendInviteCodeActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        assertEquals(Color.BLACK, ((TextView) a.findViewById(R.id.tv_title)).getCurrentTextColor());

        click(a, R.id.btn_submit);
        waitToast("请输入邀请码");
        // The server rejects NOPE with the code-not-found toast.
        type(a, R.id.et_code, "NOPE");
        click(a, R.id.btn_submit);
        waitToast("邀请码不存在");
        type(a, R.id.et_code, "GV10001");
        click(a, R.id.btn_submit);
        // The screen must finish before the success toast is awaited.
        TestServer.waitFor(a::isFinishing);
        waitToast("邀请码提交成功");
    }
}
