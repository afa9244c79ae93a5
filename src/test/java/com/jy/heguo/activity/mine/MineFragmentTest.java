/*
 * Drives the Mine tab, the daily sign-in screen and the invite screen against a test server that
 * is started before each test. It then checks what the screens show against what the same server
 * returns to direct posts. The static post helper sends parameters through the app's own
 * HttpUtils, so a test can read or change server state the way a screen would; ProfileTest reuses
 * it. Each test logs in its own member through TestSupport, and screens that load asynchronously
 * are polled with TestSupport.waitUntil instead of being read at once.
 */
package com.jy.heguo.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.activity.community.Activity.CommunityHomeActivity;
import com.jy.heguo.activity.forum.ForumUserHomeActivity;
import com.jy.heguo.activity.mine.guobi.MineGuobiActivity;
import com.jy.heguo.activity.mine.setting.MineSettingActivity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.common.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;

/** The Mine tab, daily sign-in and the invite screen. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Before
    public void server() {
        // Every test below reaches the server, so it is started before each one rather than once
        // per class.
        TestSupport.startServer();
    }

    /** Posts to the server as the app does; returns the reply's JSON. */
    static JSONObject post(Context ctx, String path, Object... keyValues) throws Exception {
        // keyValues is read as alternating key and value: ("MemberId", 7) becomes {MemberId=7}. An
        // odd-length array throws ArrayIndexOutOfBoundsException on its last key, and a non-String
        // key throws ClassCastException.
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        // HttpUtils.post returns a map, and only its "json" entry, cast to JSONObject, is handed
        // back to the test.
        return (JSONObject) HttpUtils.post(path, params, ctx).get("json");
    }

    @Test
    public void theMineTabShowsTheMemberFromTheServerAndOpensEachEntry() throws Exception {
        // Before anyone has logged in, opening the Mine tab must start LoginActivity.
        final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        // A one-element array lets the lambda keep the intent it polled, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity pops started intents one at a time, so each poll consumes one;
        // the wait only ends once the one it pops is the login screen.
        TestSupport.waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && LoginActivity.class.getName().equals(next[0].getComponent().getClassName())); // logged out

        // A sign-in is posted straight to the server so the coin count is known: the tab should
        // then read 5 coins, and the task badge "+0" because today's sign-in is used up.
        JSONObject member = TestSupport.logIn(main);
        int memberId = member.getInt("MemberId");
        post(main, "SignIn/PostSignIn", "MemberId", memberId);
        // Clicking the tab again makes it reload for the member who is now logged in.
        main.findViewById(R.id.rb_mine).performClick();
        TestSupport.waitUntil(() -> main.findViewById(R.id.btn_guobi) != null
                && "果币 5 枚".equals(((TextView) main.findViewById(R.id.btn_guobi)).getText().toString()));
        // The login reply carries no invite code, so the member's "my" record is fetched to check
        // the ID line.
        JSONObject my = post(main, "Member/PostMemberMy", "MemberId", memberId);
        assertEquals(member.getString("NickName"), ((TextView) main.findViewById(R.id.txt_nick_name)).getText().toString());
        assertEquals("ID:" + my.getString("InviteCode"), ((TextView) main.findViewById(R.id.txt_id)).getText().toString());
        assertEquals("+0", ((TextView) main.findViewById(R.id.txt_task)).getText().toString()); // signed in today

        // entries and opened are parallel arrays of ten: clicking entries[i] must start opened[i],
        // so both must keep the same length and order.
        int[] entries = { R.id.ib_setting, R.id.lyout_user, R.id.btn_task, R.id.btn_guobi, R.id.btn_mine_person_profile,
                R.id.btn_mine_realname_auth, R.id.btn_mine_apply, R.id.btn_mine_collect, R.id.btn_mine_shop,
                R.id.btn_mine_school };
        Class<?>[] opened = { MineSettingActivity.class, ForumUserHomeActivity.class, MineTaskActivity.class,
                MineGuobiActivity.class, MinePersonalProfileEditorActivity.class, MineRealNameAuthActivity.class,
                MineApplyActivity.class, MineCollectActivity.class, MineShopActivity.class, MineSchoolActivity.class };
        // Drains the queue of started intents so that the first getNextStartedActivity in the loop
        // returns the intent from the first click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what was started before
        }
        Intent started = null;
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            started = shadowOf(main).getNextStartedActivity();
            assertEquals(opened[i].getName(), started.getComponent().getClassName());
            // The user header opens the member's forum home and passes the member id as the string
            // extra "id".
            if (opened[i] == ForumUserHomeActivity.class) {
                assertEquals(String.valueOf(memberId), started.getStringExtra("id"));
            }
        }
        // started still holds the loop's last intent, the one for MineSchoolActivity, so the
        // school screen is built from exactly what the tab sent.
        MineSchoolActivity school = Robolectric.buildActivity(MineSchoolActivity.class, started).setup().get();
        school.findViewById(R.id.btn_mine_shetuan).performClick();
        assertEquals(CommunityHomeActivity.class.getName(), shadowOf(school).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDailySignInGivesCoinsOnceADayAndTheInviteScreenShowsTheCodeBonusAndQrCode() throws Exception {
        // logIn needs a Context, so an activity is built without setup just to supply one. The
        // screen under test is built afterwards, so its first load already sees the logged-in
        // member.
        MineTaskActivity task = Robolectric.buildActivity(MineTaskActivity.class).get();
        JSONObject member = TestSupport.logIn(task);
        task = Robolectric.buildActivity(MineTaskActivity.class).setup().get();
        final Button button = (Button) task.findViewById(R.id.btn_task);
        // Before signing in, the button offers the same +5 coins the server grants.
        TestSupport.waitUntil(() -> "签到\n+5 果币".equals(button.getText().toString()));

        // toTask(null) performs the sign-in. The toast confirms it, and the member's server
        // balance GoldNumber must then read 5.
        task.toTask(null);
        TestSupport.waitUntil(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject my = post(task, "Member/PostMemberMy", "MemberId", member.getInt("MemberId"));
        assertEquals("5", my.getString("GoldNumber"));
        // A second sign-in on the same day is refused with ResultCode -1, and a newly built task
        // screen then offers +0.
        assertEquals(-1, post(task, "SignIn/PostSignIn", "MemberId", member.getInt("MemberId")).getInt("ResultCode"));
        final Button again = (Button) Robolectric.buildActivity(MineTaskActivity.class).setup().get().findViewById(R.id.btn_task);
        TestSupport.waitUntil(() -> "签到\n+0 果币".equals(again.getText().toString()));

        // The invite screen is built from the intent the task screen started, so it gets whatever
        // extras that screen passed.
        task.toInvite(null);
        Intent invite = shadowOf(task).getNextStartedActivity();
        MineTaskInviteActivity inviteScreen = Robolectric.buildActivity(MineTaskInviteActivity.class, invite).setup().get();
        final TextView code = (TextView) inviteScreen.findViewById(R.id.txt_mine_id);
        TestSupport.waitUntil(() -> ("我的专属邀请ID:" + my.getString("InviteCode")).equals(code.getText().toString()));
        assertEquals("+20", ((TextView) inviteScreen.findViewById(R.id.txt_guo_bi_jia)).getText().toString()); // as sign-up credits
        final ImageView qr = (ImageView) inviteScreen.findViewById(R.id.img_ewm);
        TestSupport.waitUntil(() -> qr.getDrawable() != null);
        // Rather than reading the ImageView, this downloads the PNG at the server's QrCodeUrl. Its
        // pixels are decoded with ZXing, and the decoded text must equal the server's LinkUrl.
        JSONObject reply = post(task, "Invitation/PostInvitation", "MemberId", member.getInt("MemberId"));
        BufferedImage png = ImageIO.read(new URL(reply.getString("QrCodeUrl")));
        // With offset 0 and scansize equal to the width, getRGB fills width*height ARGB ints row
        // by row, which is the layout RGBLuminanceSource expects.
        int[] pixels = png.getRGB(0, 0, png.getWidth(), png.getHeight(), null, 0, png.getWidth());
        assertEquals(reply.getString("LinkUrl"), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels)))).getText());
    }
}
