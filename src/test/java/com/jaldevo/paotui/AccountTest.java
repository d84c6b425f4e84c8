/*
 * Robolectric tests that drive the account screens as a user would. They cover registering and
 * logging in, editing the profile, changing password and phone number, recharging through a
 * shadowed PayTask, and opening the message, invitation and information screens. Results are
 * checked both on screen and by asking the backend directly through HttpUtils. Form checks are
 * tested by counting Toasts: refused expects its Toast at once and answered waits for the
 * backend's, so any Toast beyond the running count means a request went out. ShadowPayTask.result
 * is a static that tests set and that is cleared after each one.
 */
package com.jaldevo.paotui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jaldevo.paotui.activity.AboutOurActivity;
import com.jaldevo.paotui.activity.AccountDetailsActivity;
import com.jaldevo.paotui.activity.FeedBackActivity;
import com.jaldevo.paotui.activity.InstructionForUseActivity;
import com.jaldevo.paotui.activity.ItemsforserviceActivity;
import com.jaldevo.paotui.activity.LoginActivity;
import com.jaldevo.paotui.activity.MainActivity;
import com.jaldevo.paotui.activity.ModifyPasswordActivity;
import com.jaldevo.paotui.activity.ModifyPhoneActivity;
import com.jaldevo.paotui.activity.NewsCenterActivity;
import com.jaldevo.paotui.activity.PersonCenterActivity;
import com.jaldevo.paotui.activity.PersonalInformationActivity;
import com.jaldevo.paotui.activity.PhoneRegisterActivity;
import com.jaldevo.paotui.activity.RechargeActivity;
import com.jaldevo.paotui.activity.SettingActivity;
import com.jaldevo.paotui.activity.YaoQingActivity;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.StringUtils;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    /**
     * The PayTask result these tests treat as a completed payment: with it the recharge screen
     * shows 充值成功 and the balance rises.
     */
    private static final String PAID = "resultStatus={9000};memo={};result={}";

    @After
    public void unpaid() {
        ShadowPayTask.result = null;
    }

    /** Asks for an SMS code with the button and, once the screen shows the answer, returns the code the phone got. */
    private String sms(Activity screen, int button, String mobile, String tpl) {
        // Counting before the click means the wait below ignores Toasts from earlier steps.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(button).performClick();
        // The request is asynchronous; the screen's Toast marks its answer, and only then is the
        // code read back from the server.
        idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return server.sms(mobile, tpl);
    }

    /** Opens the person centre from the home screen and waits until it shows the logged-in user. */
    private PersonCenterActivity centre(MainActivity main) {
        PersonCenterActivity centre = clickOpens(main, R.id.tv_person_center, PersonCenterActivity.class);
        idleUntil(() -> centre.findViewById(R.id.tv_account).getVisibility() == View.VISIBLE);
        return centre;
    }

    /**
     * Reads a TextView inside a row View, such as a list row from an adapter; an id that is absent
     * or names a non-TextView throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A picture on the phone, for the avatar. */
    private static String picture() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // try-with-resources closes the stream before the path is returned, so the PNG file is
        // complete when the screen reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static BigDecimal balance(String uid) {
        // Reads the balance straight from the backend with a blocking post, bypassing the screens;
        // BigDecimal keeps the server's decimals exact for the comparisons.
        return JSON.parseObject(HttpUtils.doPost(API + "User.UserCenterInfo", "&mid=" + uid))
                .getJSONObject("data").getBigDecimal("money");
    }

    /**
     * JUnit makes a new instance for each test method, so the count starts at zero per test. It
     * matches shownToastCount only while every Toast of the test comes through refused or
     * answered.
     */
    private int toasts; // the Toasts this test expects so far: any extra one means a request went out

    /** Clicks a button that must refuse the form: its Toast shows at once, and no other comes. */
    private void refused(Activity screen, int button, String toast) {
        screen.findViewById(button).performClick();
        // No idling before this check, so only a Toast shown during the click itself can match.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Exactly one more Toast than before. A request sent by mistake would add its own Toast
        // later and break the count at a following check.
        assertEquals(++toasts, ShadowToast.shownToastCount());
    }

    /** A click that does reach the backend: its answer must be the only Toast it brings. */
    private void answered(Activity screen, int button, String toast) {
        screen.findViewById(button).performClick();
        // Copied into a local because the lambda can capture only effectively final locals.
        int expected = ++toasts;
        // Waits for at least the expected count; the next two lines then fail if the text differs
        // or a second Toast has already arrived.
        idleUntil(() -> ShadowToast.shownToastCount() >= expected);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(expected, ShadowToast.shownToastCount());
    }

    @Test
    public void registerThenLogInShowsTheUserInThePersonCentre() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        PersonCenterActivity centre = clickOpens(main, R.id.tv_person_center, PersonCenterActivity.class);
        // Before any login the centre shows 未登录.
        assertEquals("未登录", text(centre, R.id.tv_nick_name));
        LoginActivity login = clickOpens(centre, R.id.lay_login, LoginActivity.class);
        PhoneRegisterActivity register = clickOpens(login, R.id.tv_register, PhoneRegisterActivity.class);
        type(register, R.id.et_input_phone, "13812345678");
        register.findViewById(R.id.tv_obtain_code).performClick();
        idleUntilToast("验证码已发送");
        // Read only after 验证码已发送 appears, once the backend has issued the code.
        type(register, R.id.et_input_code, server.sms("13812345678", "userRegister"));
        // The & and + in the password carry meaning in form bodies, so the later successful login
        // shows the value reached the server unchanged.
        type(register, R.id.et_input_password, "se&cret+1");
        register.findViewById(R.id.tv_register).performClick();
        idleUntilToast("注册成功");
        // A successful registration closes the register screen, leaving the login screen open for
        // the next steps.
        assertTrue(register.isFinishing());

        type(login, R.id.et_input_phone, "13812345678");
        type(login, R.id.et_input_password, "se&cret+1");
        login.findViewById(R.id.tv_login).performClick();
        idleUntilToast("登录成功");
        assertTrue(login.isFinishing());

        // Opening the centre again from main makes it load the user who is now logged in.
        centre = centre(main);
        // A new account's nickname is 用户 plus the last four digits of its mobile number, and its
        // balance starts at 0.00.
        assertEquals("用户5678", text(centre, R.id.tv_nick_name));
        assertEquals("账号:13812345678", text(centre, R.id.tv_account));
        assertEquals("0.00", text(centre, R.id.tv_account_balance));
    }

    @Test
    public void editedNicknameShowsAgainInThePersonCentre() throws IOException {
        // The returned value is sent as the mid parameter when the backend is queried below.
        String uid = loggedInUser("13812340001", "pw");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        PersonalInformationActivity info = clickOpens(centre(main), R.id.lay_login, PersonalInformationActivity.class);
        assertEquals("用户0001", text(info, R.id.et_nick_name));
        assertEquals("13812340001", text(info, R.id.tv_mobile));
        type(info, R.id.et_nick_name, "小明跑腿");
        info.findViewById(R.id.iv_head_image).performClick();
        Intent picker = shadowOf(info).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        ImageItem picked = new ImageItem();
        picked.path = picture();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(picked);
        // Answers the picker with the picked item under the extra key and result code the screen
        // reacts to, as if the user had chosen the file.
        shadowOf(info).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", items));
        // One save must carry both changes: the checks below find the new nickname on screen and
        // the new avatar on the backend.
        info.findViewById(R.id.btn_conservation).performClick();
        idleUntilToast("保存成功");
        assertTrue(info.isFinishing());
        PersonCenterActivity centre = centre(main);
        assertEquals("小明跑腿", text(centre, R.id.tv_nick_name));
        String face = JSON.parseObject(HttpUtils.doPost(API + "User.UserCenterInfo", "&mid=" + uid)).getJSONObject("data").getString("face");
        // doGet returns null for anything but a 2xx answer, so a non-null body means the stored
        // face path is served.
        assertNotNull(HttpUtils.doGet("http://server.example/" + face)); // the avatar is served back
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() {
        loggedInUser("13812340002", "oldpw");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        SettingActivity setting = clickOpens(centre(main), R.id.tv_setting, SettingActivity.class);
        ModifyPasswordActivity modify = clickOpens(setting, R.id.tv_modify_password, ModifyPasswordActivity.class);
        type(modify, R.id.et_phonenum, "13812340002");
        type(modify, R.id.et_code, sms(modify, R.id.obtain_code, "13812340002", "userUpdatePwd"));
        // The old password is checked here as well as the SMS code.
        type(modify, R.id.et_old_password, "oldpw");
        type(modify, R.id.et_new_password, "newpw");
        modify.findViewById(R.id.tv_submit).performClick();
        idleUntilToast("密码修改成功");
        assertTrue(modify.isFinishing());

        // Logging out closes the settings screen, and the reopened centre shows 未登录.
        setting.findViewById(R.id.tv_logout).performClick();
        assertTrue(setting.isFinishing());
        PersonCenterActivity centre = clickOpens(main, R.id.tv_person_center, PersonCenterActivity.class);
        assertEquals("未登录", text(centre, R.id.tv_nick_name));
        LoginActivity login = clickOpens(centre, R.id.lay_login, LoginActivity.class);
        type(login, R.id.et_input_phone, "13812340002");
        type(login, R.id.et_input_password, "oldpw");
        login.findViewById(R.id.tv_login).performClick();
        // The old password now fails with 密码错误 and the login screen stays open; the same screen
        // then accepts the new one.
        idleUntilToast("密码错误");
        assertFalse(login.isFinishing());
        type(login, R.id.et_input_password, "newpw");
        login.findViewById(R.id.tv_login).performClick();
        idleUntilToast("登录成功");
        assertTrue(login.isFinishing());
    }

    @Test
    public void changedPhoneNumberShowsInThePersonCentre() {
        loggedInUser("13812340003", "pw");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        SettingActivity setting = clickOpens(centre(main), R.id.tv_setting, SettingActivity.class);
        ModifyPhoneActivity modify = clickOpens(setting, R.id.tv_modify_phone, ModifyPhoneActivity.class);
        type(modify, R.id.et_phonenum, "13812340003");
        // The code for the current number comes from obtain_code and the one for the new number
        // from obtain_code1; both use the userUpdateMob template.
        type(modify, R.id.et_code, sms(modify, R.id.obtain_code, "13812340003", "userUpdateMob"));
        type(modify, R.id.et_new_phonenum, "15912340003");
        String code1 = sms(modify, R.id.obtain_code1, "15912340003", "userUpdateMob");
        // Swaps only the first digit for one that cannot equal it, so the wrong code keeps its
        // length: 483920 becomes 983920, and 912345 becomes 012345.
        type(modify, R.id.et_code1, (code1.charAt(0) == '9' ? "0" : "9") + code1.substring(1));
        modify.findViewById(R.id.tv_submit).performClick();
        idleUntilToast("验证码不正确");
        type(modify, R.id.et_code1, code1);
        modify.findViewById(R.id.tv_submit).performClick();
        idleUntilToast("手机号修改成功");
        assertTrue(modify.isFinishing());
        // The reopened centre shows the new number as the account.
        assertEquals("账号:15912340003", text(centre(main), R.id.tv_account));
    }

    @Test
    @Config(shadows = ShadowPayTask.class)
    public void paidRechargeRaisesTheBalanceInTheCentreAndAccountDetails() {
        loggedInUser("13812340004", "pw");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RechargeActivity recharge = clickOpens(centre(main), R.id.ll_recharge, RechargeActivity.class);
        // The recharge screen shows the passed-in balance with a ¥ sign and two decimals.
        assertEquals("¥0.00", text(recharge, R.id.tv_banlance));
        ShadowPayTask.result = PAID;
        // No option is tapped, so this pays the screen's default choice. It adds 105.00, the same
        // as tapping tv_one in the bonus test.
        recharge.findViewById(R.id.btn_recharge).performClick();
        idleUntilToast("充值成功");
        assertTrue(recharge.isFinishing());

        PersonCenterActivity centre = centre(main);
        assertEquals("105.00", text(centre, R.id.tv_account_balance));
        AccountDetailsActivity details = clickOpens(centre, R.id.ll_account_balance, AccountDetailsActivity.class);
        // The details screen fills its balance asynchronously, so the test waits for the text
        // instead of reading it at once.
        idleUntil(() -> "105.00".equals(text(details, R.id.tv_account_balance)));
    }

    @Test
    public void messageCentreShowsWhatTheServerAdded() {
        String uid = loggedInUser("13812340005", "pw");
        // A recharge posted straight to the backend, without the app, gives the server the message
        // the list must show.
        HttpUtils.doPost(API + "User.Recharge", "&mid=" + uid + "&money=50&payType=alipay");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        NewsCenterActivity news = clickOpens(main, R.id.tv_news_center, NewsCenterActivity.class);
        ListView list = news.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // the refresh header, then the message
        // Position 1 skips the header row and gives the message row.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("充值到账", text(row, R.id.tv_news_title));
        assertTrue(text(row, R.id.tv_news_content).startsWith("您充值的50.00元已到账"));
        // Only the shape of the time is checked, since its value depends on when the test runs: a
        // four-digit year, month and day, then hours and minutes.
        assertTrue(text(row, R.id.tv_news_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void invitationScreenLoadsTheQrPicture() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // While logged out, the invite entry opens the login screen instead.
        clickOpens(clickOpens(main, R.id.tv_person_center, PersonCenterActivity.class), R.id.tv_yaoqing, LoginActivity.class); // logged out
        loggedInUser("13812340006", "pw");
        YaoQingActivity invite = clickOpens(centre(main), R.id.tv_yaoqing, YaoQingActivity.class);
        assertEquals("邀请有奖", text(invite, R.id.tv_title));
        ImageView qr = invite.findViewById(R.id.iv_erweima);
        // The QR picture loads asynchronously, so the drawable is awaited before its size is read.
        idleUntil(() -> qr.getDrawable() != null);
        Drawable picture = qr.getDrawable();
        assertEquals(240, picture.getIntrinsicWidth()); // the 300 px square QR fitted to its 240 dp square view
        assertEquals(240, picture.getIntrinsicHeight());
    }

    @Test
    public void termsInstructionsAboutAndFeedbackFromThePersonCentre() {
        loggedInUser("13812340007", "pw");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        PersonCenterActivity centre = centre(main);
        ItemsforserviceActivity terms = clickOpens(centre, R.id.tv_terms_of_service, ItemsforserviceActivity.class);
        // The price rules arrive from the backend, so the test waits for non-empty text before
        // comparing.
        idleUntil(() -> !text(terms, R.id.tv_price_rule).isEmpty());
        assertTrue(text(terms, R.id.tv_price_rule).startsWith("起步价10.00元（含3公里）"));
        assertEquals("单件物品重量不超过10公斤。", text(terms, R.id.tv_kg_limit));
        assertEquals("使用说明", text(clickOpens(centre, R.id.tv_instructions_for_use, InstructionForUseActivity.class), R.id.tv_title));
        assertEquals("关于我们", text(clickOpens(centre, R.id.tv_about_our, AboutOurActivity.class), R.id.tv_title));
        FeedBackActivity feedback = clickOpens(centre, R.id.tv_feedback, FeedBackActivity.class);
        type(feedback, R.id.et_content, "送得很快，谢谢");
        feedback.findViewById(R.id.tv_submit).performClick();
        // Submitting feedback shows 感谢您的反馈 and closes the screen.
        idleUntilToast("感谢您的反馈");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void phoneNumbersAndTimesAreReadAsTheFormsExpect() {
        // Accepted here are eleven-digit numbers with the prefixes 130, 145, 147, 159, 170, 176,
        // 178 and 188.
        for (String ok : new String[]{"13012345678", "14512345678", "14712345678", "15912345678", "17012345678",
                "17612345678", "17812345678", "18812345678"}) {
            assertTrue(ok, StringUtils.isPhoneNumberValid(ok));
        }
        // Rejected: empty text, a leading 12, the prefixes 146, 171 and 199, ten or twelve digits,
        // spaces, a +86 prefix and a letter.
        for (String bad : new String[]{"", "12345678901", "14612345678", "17112345678", "19912345678", "1381234567",
                "138123456789", "138 1234 5678", "+8613812345678", "1381234567a"}) {
            assertFalse(bad, StringUtils.isPhoneNumberValid(bad));
        }
        TimeZone zone = TimeZone.getDefault();
        try {
            // The timestamp is formatted in the default zone. The test pins that zone to GMT+8 and
            // restores the old one in finally, so other tests keep their own default.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
            assertEquals("2010-12-08 11:17", StringUtils.getStrTime("1291778220"));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("1天0小时0分钟", StringUtils.getFriendlyTime(1440));
        // 1505 minutes is one day of 1440 plus 65, that is one hour and five minutes.
        assertEquals("1天1小时5分钟", StringUtils.getFriendlyTime(1505));
        // Units start at the first nonzero one: 60 gives hours with 0 minutes, 59 gives minutes
        // alone, and 1440 keeps both zero parts after the day.
        assertEquals("1小时0分钟", StringUtils.getFriendlyTime(60));
        assertEquals("23小时59分钟", StringUtils.getFriendlyTime(1439));
        assertEquals("59分钟", StringUtils.getFriendlyTime(59));
    }

    @Test
    public void registerAndLogInMistakesGiveTheirToastAndSendNothing() {
        PhoneRegisterActivity register = Robolectric.setupActivity(PhoneRegisterActivity.class);
        // The register screen checks the phone first, then its format, then the code, then the
        // password; the code button checks the phone the same way.
        refused(register, R.id.tv_register, "手机号不能为空");
        refused(register, R.id.tv_obtain_code, "手机号不能为空");
        type(register, R.id.et_input_phone, "12345678901");
        refused(register, R.id.tv_register, "输入手机号码有误");
        refused(register, R.id.tv_obtain_code, "输入手机号码有误");
        type(register, R.id.et_input_phone, "13812340008");
        refused(register, R.id.tv_register, "验证码不能为空");
        type(register, R.id.et_input_code, "123456");
        refused(register, R.id.tv_register, "密码不能为空");
        type(register, R.id.et_input_password, "pw");
        answered(register, R.id.tv_register, "验证码不正确"); // the backend checks the code: none was asked for
        // A real code is now sent, but 123456 stays in the field.
        answered(register, R.id.tv_obtain_code, "验证码已发送");
        answered(register, R.id.tv_register, "验证码不正确"); // nor this one sent

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        refused(login, R.id.tv_login, "手机号不能为空");
        type(login, R.id.et_input_phone, "1381234000");
        refused(login, R.id.tv_login, "输入手机号码有误");
        type(login, R.id.et_input_phone, "13812340008");
        refused(login, R.id.tv_login, "密码不能为空");
        type(login, R.id.et_input_password, "pw");
        // The format check passes, so the backend answers for an unknown number and the login
        // screen stays open.
        answered(login, R.id.tv_login, "该手机号未注册");
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordAndPhoneFormMistakesGiveTheirToastAndSendNothing() {
        loggedInUser("13812340009", "pw");
        ModifyPasswordActivity password = Robolectric.setupActivity(ModifyPasswordActivity.class);
        // The password screen words its format error 手机号输入有误, unlike the register and login
        // screens.
        refused(password, R.id.tv_submit, "手机号不能为空");
        refused(password, R.id.obtain_code, "手机号不能为空");
        type(password, R.id.et_phonenum, "2381234000");
        refused(password, R.id.tv_submit, "手机号输入有误");
        refused(password, R.id.obtain_code, "手机号输入有误");
        type(password, R.id.et_phonenum, "13812340009");
        refused(password, R.id.tv_submit, "验证码不能为空");
        type(password, R.id.et_code, "123456");
        refused(password, R.id.tv_submit, "原密码不能为空");
        type(password, R.id.et_old_password, "pw");
        refused(password, R.id.tv_submit, "新密码不能为空");
        type(password, R.id.et_new_password, "pw2");
        answered(password, R.id.tv_submit, "验证码不正确");
        answered(password, R.id.obtain_code, "验证码已发送");
        // A real code with a wrong old password reaches the backend, which answers 原密码不正确 and
        // leaves the screen open.
        type(password, R.id.et_code, server.sms("13812340009", "userUpdatePwd"));
        type(password, R.id.et_old_password, "wrong");
        answered(password, R.id.tv_submit, "原密码不正确");
        assertFalse(password.isFinishing());

        ModifyPhoneActivity phone = Robolectric.setupActivity(ModifyPhoneActivity.class);
        refused(phone, R.id.tv_submit, "手机号不能为空");
        type(phone, R.id.et_phonenum, "1381234000");
        refused(phone, R.id.tv_submit, "手机号输入有误");
        type(phone, R.id.et_phonenum, "13812340009");
        refused(phone, R.id.tv_submit, "验证码不能为空");
        type(phone, R.id.et_code, "123456");
        // obtain_code1 checks the new number even while the old number and its code are filled in.
        refused(phone, R.id.obtain_code1, "新手机号不能为空");
        answered(phone, R.id.obtain_code, "验证码已发送");
        type(phone, R.id.et_code, server.sms("13812340009", "userUpdateMob"));
        // Submit checks the new number only after the old number and code pass.
        refused(phone, R.id.tv_submit, "新手机号不能为空");
        type(phone, R.id.et_new_phonenum, "12812340009");
        refused(phone, R.id.tv_submit, "新手机号输入有误");
        refused(phone, R.id.obtain_code1, "新手机号输入有误");
        type(phone, R.id.et_new_phonenum, "15812340009");
        // With both numbers valid, submit still needs the second code in et_code1.
        refused(phone, R.id.tv_submit, "验证码不能为空");
        type(phone, R.id.et_code1, "123456");
        answered(phone, R.id.tv_submit, "验证码不正确");
        // A valid new number lets obtain_code1 send a code.
        answered(phone, R.id.obtain_code1, "验证码已发送");
    }

    @Test
    public void nicknameAndFeedbackMistakesGiveTheirToastAndSendNothing() {
        loggedInUser("13812340010", "pw");
        // An empty nick_name extra makes the nickname field start empty.
        Intent intent = new Intent().putExtra("nick_name", "").putExtra("mobile", "13812340010");
        PersonalInformationActivity info = Robolectric.buildActivity(PersonalInformationActivity.class, intent).setup().get();
        refused(info, R.id.btn_conservation, "昵称不能为空");
        // The nickname is trimmed before its length check: " 明 " has three characters but one
        // after trimming, so it is refused.
        type(info, R.id.et_nick_name, " 明 ");
        refused(info, R.id.btn_conservation, "输入的字符少于2位");
        FeedBackActivity feedback = Robolectric.setupActivity(FeedBackActivity.class);
        refused(feedback, R.id.tv_submit, "反馈内容不能为空");
        // Whitespace-only feedback counts as empty.
        type(feedback, R.id.et_content, "   ");
        refused(feedback, R.id.tv_submit, "反馈内容不能为空");
        // The personal information screen is still open behind feedback, so it can be filled in
        // and saved afterwards.
        type(info, R.id.et_nick_name, "明明");
        answered(info, R.id.btn_conservation, "保存成功");
    }

    @Test
    @Config(shadows = ShadowPayTask.class)
    public void rechargeAddsTheBonusOfEachAmountAndNothingUnpaid() throws Exception {
        String uid = loggedInUser("13812340011", "pw");
        // With ShadowPayTask.result still null, the payment ends with 支付取消 and the screen stays
        // open.
        RechargeActivity cancelled = recharge(R.id.tv_two, null);
        idleUntilToast("支付取消");
        assertFalse(cancelled.isFinishing());
        ShadowPayTask.result = "resultStatus={4000};memo={};result={}";
        // This result gives 支付失败, and the screen closes.
        RechargeActivity failed = recharge(R.id.tv_four, null);
        idleUntilToast("支付失败");
        assertTrue(failed.isFinishing());
        // Neither attempt changed the balance.
        assertEquals(0, balance(uid).signum());

        ShadowPayTask.result = PAID;
        // Each case is the typed amount (empty for the three fixed options) and the expected rise.
        // 99 stays 99; 100 and 499 gain 5; 500 and 999 gain 50; 1000 gains 120.
        String[][] cases = {{"", "105"}, {"", "550"}, {"", "1120"}, {"99", "99"}, {"100", "105"}, {"499", "504"},
                {"500", "550"}, {"999", "1049"}, {"1000", "1120"}};
        // The options for cases 0 to 2; their rises match typing 100, 500 and 1000.
        int[] options = {R.id.tv_one, R.id.tv_two, R.id.tv_four};
        for (int i = 0; i < cases.length; i++) {
            // Read before each case, so only that case's rise is compared.
            BigDecimal before = balance(uid);
            RechargeActivity paid = recharge(i < 3 ? options[i] : R.id.et_three, cases[i][0]);
            // A paid recharge closes its screen, and the test waits for that before reading the
            // balance.
            idleUntil(paid::isFinishing);
            // compareTo ignores scale, so 105 and 105.00 count as equal, which BigDecimal.equals
            // would not.
            assertEquals(cases[i][0] + " gives " + cases[i][1], 0, new BigDecimal(cases[i][1]).compareTo(balance(uid).subtract(before)));
        }
        BigDecimal before = balance(uid);
        RechargeActivity typed = open(RechargeActivity.class, new Intent().putExtra("balance", "0.00"));
        type(typed, R.id.et_three, "200"); // typed after a first tap, which only focuses the field
        typed.findViewById(R.id.btn_recharge).performClick();
        idleUntil(typed::isFinishing);
        assertEquals(0, new BigDecimal("205").compareTo(balance(uid).subtract(before)));
        // An empty amount skips typing, so paying with nothing in the field shows 请输入充值金额 at once,
        // with no wait.
        recharge(R.id.et_three, "");
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

        // genOutTradNo is private, so reflection opens it to be called directly.
        Method number = RechargeActivity.class.getDeclaredMethod("genOutTradNo");
        number.setAccessible(true);
        Set<Object> numbers = new HashSet<>();
        // The calls follow one another with no pause, on the same screen instance.
        for (int i = 0; i < 1000; i++) {
            numbers.add(number.invoke(typed));
        }
        assertEquals(1000, numbers.size()); // no order number comes twice
    }

    /** Opens the recharge screen, picks an option (and types the amount for the free one) and pays. */
    private RechargeActivity recharge(int option, String amount) {
        RechargeActivity recharge = open(RechargeActivity.class, new Intent().putExtra("balance", "0.00"));
        recharge.findViewById(option).performClick();
        // null or empty means no typing, so the field keeps whatever it had, which is empty on a
        // fresh screen.
        if (amount != null && !amount.isEmpty()) {
            type(recharge, R.id.et_three, amount);
        }
        recharge.findViewById(R.id.btn_recharge).performClick();
        return recharge;
    }

    @Test
    public void logInShowsTheNetworkFailureWhenTheBackendIsDown() {
        // The port in http.proxyPort is saved before the server stops.
        String port = System.getProperty("http.proxyPort");
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1"); // keep every request on the closed local port
        System.setProperty("http.proxyPort", port);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_input_phone, "13812340012");
        type(login, R.id.et_input_password, "pw");
        login.findViewById(R.id.tv_login).performClick();
        // The failed connection shows 网络异常！ and the login screen stays open.
        idleUntilToast("网络异常！");
        assertFalse(login.isFinishing());
    }
}
