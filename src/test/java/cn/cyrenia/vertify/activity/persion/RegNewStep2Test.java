/*
 * Tests the second registration step, which gets phone, email and password from the first step,
 * loads a captcha image from the stub server and registers a member from nickname, sex and code.
 * Local checks toast first; a wrong code keeps the form; success stores the new member's id,
 * nickname and token in ClientPersionInfo's preferences, reports to the analytics stub and closes
 * with result 1; an already registered phone closes with -1.
 */
package cn.cyrenia.vertify.activity.persion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.cyrenia.AppTestBase;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.vertify.base.ClientPersionInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;

public class RegNewStep2Test extends AppTestBase {

    private RegNewStep2 open(String phone) {
        RegNewStep2 screen = launch(RegNewStep2.class, new Intent().putExtra("phone", phone)
                .putExtra("email", "new@example.com").putExtra("password", "secret"));
        // Opening the screen makes it fetch a captcha; the stub keeps the answer in server.data
        // under "captcha", which captcha() reads so tests can type the right code.
        waitFor(() -> server.data.has("captcha"));
        return screen;
    }

    private static void submit(RegNewStep2 screen, String nickName, String code) {
        ((EditText) screen.findViewById(R.id.buy_reg_step2_et_nikename)).setText(nickName);
        ((EditText) screen.findViewById(R.id.buy_reg_step2_et_code)).setText(code);
        screen.findViewById(R.id.buy_reg_step2_btn_sure).performClick();
    }

    private String captcha() {
        return server.data.get("captcha").getAsString();
    }

    @Test
    public void captchaIsShownAndTapFetchesNewOne() {
        RegNewStep2 screen = open("13900000000");
        ImageView image = screen.findViewById(R.id.buy_reg_step2_img_code);
        waitFor(() -> image.getDrawable() != null);
        Drawable first = image.getDrawable();

        image.performClick();
        // The tap must cause a second getCode call and a new drawable, not the first one shown
        // again.
        waitFor(() -> server.calls("getCode").size() == 2 && image.getDrawable() != null && image.getDrawable() != first);
    }

    @Test
    public void formChecksToastAndSendNothing() {
        RegNewStep2 screen = open("13900000000");
        submit(screen, "   ", "1234");
        assertEquals("请输入昵称", toast());
        // Eleven characters, one over the 10 allowed.
        submit(screen, "一二三四五六七八九十一", "1234");
        assertEquals("昵称长度不能超过10", toast());
        submit(screen, "小王", " ");
        assertEquals("请输入验证码", toast());
        // settle() gives any stray registerNew call time to land before checking that none was
        // made.
        settle();

        assertTrue(server.calls("registerNew").isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void wrongCodeKeepsFormThenRightCodeRegisters() {
        // MobclickAgent.reported is static and outlives a single test, so it is cleared first to
        // hold only this test's reports.
        MobclickAgent.reported.clear();
        RegNewStep2 screen = open("13900000000");
        // Prefixing "x" makes the code wrong while keeping it non-blank, so it passes the local
        // check and is refused by the server; the member count stays at the seed's 2.
        submit(screen, "小王", "x" + captcha());
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(screen.isFinishing());
        assertEquals(2, server.data.getAsJsonObject("members").size());

        ((RadioButton) screen.findViewById(R.id.buy_reg_step2_famel)).setChecked(true);
        // With the female button checked beforehand, the stored sex is expected to be "0".
        submit(screen, "小王", captcha());
        waitFor(screen::isFinishing);

        assertEquals("注册成功", toast());
        assertEquals(1, shadowOf(screen).getResultCode());
        String id = new ClientPersionInfo(app).getUserId();
        JsonObject member = server.member(id);
        assertNotNull(member);
        assertEquals("13900000000", member.get("phone").getAsString());
        assertEquals("0", member.get("sex").getAsString());
        assertEquals("new@example.com", member.get("email").getAsString());
        SharedPreferences prefs = app.getSharedPreferences(ClientPersionInfo.PREFS, 0);
        assertEquals("小王", prefs.getString("nikeName", null));
        assertEquals(member.get("token").getAsString(), prefs.getString("token", null));
        assertEquals("[onEvent register {userid=" + id + "}, onProfileSignIn " + id + "]",
                MobclickAgent.reported.toString());
    }

    @Test
    public void unreadableSuccessStillClosesWithOne() {
        // Replaces the registerNew reply with retFlag 1 and an id that is an object rather than a
        // value; the screen still closes with result 1, but the signed-in id stays the seed's "1".
        server.soap("/services/MemberService", "registerNew",
                request -> JsonParser.parseString("{\"retFlag\":\"1\",\"id\":{}}").getAsJsonObject());
        RegNewStep2 screen = open("13900000000");
        submit(screen, "小王", captcha());
        waitFor(screen::isFinishing);

        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("1", new ClientPersionInfo(app).getUserId());
    }

    @Test
    public void registeredPhoneClosesWithMinusOne() {
        // 13800000002 is already registered in the seed.
        RegNewStep2 screen = open("13800000002");
        submit(screen, "小王", captcha());
        waitFor(screen::isFinishing);

        assertEquals(-1, shadowOf(screen).getResultCode());
        assertEquals("该手机号已注册，请直接登录", toast());
        assertEquals(2, server.data.getAsJsonObject("members").size());
        assertEquals("1", new ClientPersionInfo(app).getUserId());
    }
}
