/*
 * Opens the invite-code screen for a given user and checks the code, invite count and reward it
 * shows. It then tests code entry: a friend's code is accepted and rewards them, while an empty,
 * unknown or own code is refused with a tip. A user who already has an inviter gets no entry
 * field.
 */
package com.welvivik.cigar.wallet;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.welvivik.cigar.ui.InviteCodeActivity;
import com.welvivik.cigar.ui.utils.ActivityNavigator;
import com.yzl.ciger.R;

import org.junit.Test;

/** My invite code, and entering the code of the one who invited me. */
public class InviteCodeTest extends WalletTestBase {

    private InviteCodeActivity open(String name) throws Exception {
        login(name);
        ActivityNavigator.openInviteCode(host());
        InviteCodeActivity invite = next(InviteCodeActivity.class);
        run(1000);
        return invite;
    }

    @Test
    public void showsMyCodeAndEnteringAFriendsCodeRewardsThem() throws Exception {
        InviteCodeActivity invite = open("雪茄客");
        assertEquals("邀请好友", text(invite, R.id.title_title));
        assertEquals("CIGAR1", text(invite, R.id.invite_code));
        assertEquals("已邀请1位好友", text(invite, R.id.invite_num));
        assertEquals("邀请奖励: 50积分", text(invite, R.id.invite_integral));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.input_wrap).getVisibility());

        // The code is typed in lower case, and the success below shows it is still matched, with
        // user 3 becoming the inviter.
        type(invite, R.id.input, "cigar3");
        invite.findViewById(R.id.save).performClick();
        run(1000);
        assertEquals("输入邀请码成功", tip());
        assertEquals(View.GONE, invite.findViewById(R.id.input_wrap).getVisibility());
        assertEquals(3, user(1).get("inviteuid").getAsInt());
        assertEquals(5650, user(3).get("integral").getAsInt());
    }

    @Test
    public void anEmptyUnknownOrOwnCodeIsTurnedDownAndAnInvitedUserGetsNoField() throws Exception {
        InviteCodeActivity invite = open("雪茄客");
        // The tip is read without a wait, so the refusal of an empty field happens at once on the
        // click.
        invite.findViewById(R.id.save).performClick();
        assertEquals("请输入邀请码", tip());
        type(invite, R.id.input, "NOSUCH");
        invite.findViewById(R.id.save).performClick();
        run(1000);
        assertEquals("邀请码不存在", tip());
        type(invite, R.id.input, "CIGAR1");
        invite.findViewById(R.id.save).performClick();
        run(1000);
        assertEquals("不能填写自己的邀请码", tip());
        assertEquals(View.VISIBLE, invite.findViewById(R.id.input_wrap).getVisibility());
        // The user row may lack inviteuid altogether, and a missing field counts as 0 here.
        assertEquals(0, user(1).has("inviteuid") ? user(1).get("inviteuid").getAsInt() : 0);

        invite = open("茄友阿明");
        assertEquals("CIGAR12001", text(invite, R.id.invite_code));
        assertEquals(View.GONE, invite.findViewById(R.id.input_wrap).getVisibility());
        assertEquals("CIGAR4", text(open("小雨"), R.id.invite_code)); // every user has a code
    }
}
