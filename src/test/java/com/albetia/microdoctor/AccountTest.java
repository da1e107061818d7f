/*
 * Robolectric tests that drive the account screens as a user would: they open MainActivity, click
 * through tabs and screens, type into fields, and then check the toast, the saved user info and
 * the records held by the Backend test server. Requests finish in the background, so results are
 * awaited with until before they are asserted. home seeds the city settings that the tabs read.
 * loggedIn logs in as user 1 through the real login gate, so later steps depend on that user's
 * server record.
 */
package com.albetia.microdoctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetia.microdoctor.constant.ConstantParam;
import com.albetia.microdoctor.frag.MoreFragment;
import com.albetia.microdoctor.frag.UserFragment;
import com.albetia.microdoctor.utils.UserInfoUtils;
import com.albetia.utils.tools.ActivityUtils;

import backend.Backend;

/**
 * Log in, register, reset a forgotten password, profile and avatar, phone, password, log out, call customer
 * service, the More tab, feedback.
 */
public class AccountTest extends AppTestBase {

    /**
     * Base of the server's help pages; tests append a page number and ".html".
     */
    private static final String HELP = "http://api.service.example/page/help";

    // ---------------------------------------------------------------- helpers

    private MainActivity home() {
        // Saved before the activity opens, so the user tab shows this city's service phone, which
        // thePhoneRowDialsTheCitysServiceWithoutLogin checks.
        UserInfoUtils.saveUserInfo(app, "city_id", "31");
        UserInfoUtils.saveUserInfo(app, "city_name", "北京");
        UserInfoUtils.saveUserInfo(app, "telphone", "010-65001031");
        return open(MainActivity.class, null);
    }

    private static View tab(MainActivity home, int button, Class<? extends Fragment> cls) {
        click(home.findViewById(button));
        // The tab's fragment is found by type among the attached fragments. If none matches, the
        // result is null and the caller fails at findViewById.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    private static View userTab(MainActivity home) {
        return tab(home, R.id.rb_main_user, UserFragment.class);
    }

    private static View moreTab(MainActivity home) {
        return tab(home, R.id.rb_main_more, MoreFragment.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks and waits for the next toast; returns its text. */
    private static String toastAfter(View v) {
        // Reset first, so a toast from an earlier step cannot end the wait.
        ShadowToast.reset();
        click(v);
        // The result of until is asserted, so a missing toast fails here instead of being compared
        // as null.
        assertTrue(until(() -> toast() != null));
        return toast();
    }

    /** The login screen that the user tab's avatar opens while nobody is logged in. */
    private static LoginActivity loginGate(MainActivity home) {
        // While nobody is logged in, the avatar leads to LoginActivity. After login the same tap
        // opens the profile, which profile() relies on.
        click(userTab(home).findViewById(R.id.img_my));
        return (LoginActivity) follow(home);
    }

    private static String logIn(LoginActivity login, String tel, String pwd) {
        type(login, R.id.et_login_phone, tel);
        type(login, R.id.et_login_pwd, pwd);
        return toastAfter(login.findViewById(R.id.tv_login_login));
    }

    /** Home, logged in as user 1 through the login gate. */
    private MainActivity loggedIn() {
        MainActivity home = home();
        assertEquals(str(R.string.login_su), logIn(loginGate(home), "13800000001", "123456"));
        return home;
    }

    /** The profile screen opened from the user tab's avatar, loaded. */
    private static UserInfoActivity profile(MainActivity home) {
        click(userTab(home).findViewById(R.id.img_my));
        UserInfoActivity info = (UserInfoActivity) follow(home);
        TextView tel = info.findViewById(R.id.tv_user_tel);
        // Waiting for the phone number confirms that the profile request has answered before any
        // test reads the screen.
        assertTrue(until(() -> tel.getText().length() > 0));
        return info;
    }

    /** Whether a progress dialog (shown while a request runs) is up. */
    private static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- log in

    @Test
    public void theUserTabsLoginGateLogsTheUserInAndSavesThem() {
        MainActivity home = home();
        LoginActivity login = loginGate(home);
        // A successful login finishes the screen with RESULT_OK and saves the fields that the
        // server returns for user 1.
        assertEquals(str(R.string.login_su), logIn(login, "13800000001", "123456"));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("1", UserInfoUtils.getUserInfo(app, "user_id"));
        assertEquals("13800000001", UserInfoUtils.getUserInfo(app, "user_tel"));
        assertEquals("小明", UserInfoUtils.getUserInfo(app, "nick_name"));
        assertEquals("http://api.service.example/img/blue.png", UserInfoUtils.getUserInfo(app, "HEAD_IMG"));
        assertEquals("4000", UserInfoUtils.getUserInfo(app, "use_score"));
        // A non-empty device_token shows that login also registered this device on the server.
        assertFalse(server("users", "user_id", "1").optString("device_token").isEmpty());
        click(userTab(home).findViewById(R.id.img_my));
        // Once logged in, the same avatar tap opens the profile instead of the login screen.
        assertEquals(UserInfoActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void loginChecksPhoneAndPasswordBeforeSending() {
        LoginActivity login = loginGate(home());
        assertEquals(str(R.string.input_phone), logIn(login, "", "123456"));
        // Both a ten-digit number and one starting with 2 fail the local phone rule.
        assertEquals(str(R.string.tel_error), logIn(login, "1380000000", "123456"));
        assertEquals(str(R.string.tel_error), logIn(login, "23800000001", "123456"));
        // A password of only a space counts as empty.
        assertEquals(str(R.string.input_pwd), logIn(login, "13800000001", " "));
        // No progress dialog is showing, so none of these attempts reached the server.
        assertFalse(progressShowing());
        assertEquals("", UserInfoUtils.getUserInfo(app, "user_id"));
    }

    @Test
    public void loginShowsTheServersRefusalsAndNetworkErrors() {
        LoginActivity login = loginGate(home());
        // An unregistered number gets the same tel_error message, this time from the server.
        assertEquals(str(R.string.tel_error), logIn(login, "13900000000", "123456"));
        assertEquals(str(R.string.psw_error), logIn(login, "13800000001", "654321"));
        // Stopping the backend makes requests fail like a network error. finally restarts it, so a
        // failed assertion does not leave later tests without a server.
        Backend.stop();
        try {
            assertEquals(str(R.string.net_error), logIn(login, "13800000001", "123456"));
        } finally {
            Backend.start();
        }
        assertFalse(login.isFinishing());
        assertEquals("", UserInfoUtils.getUserInfo(app, "user_id"));
    }

    // ---------------------------------------------------------------- register

    private static RegisterActivity register(MainActivity home) {
        LoginActivity login = loginGate(home);
        click(login.findViewById(R.id.tv_login_regist));
        return (RegisterActivity) follow(login);
    }

    @Test
    public void aNewUserRegistersWithTheSmsCodeAndThenLogsIn() {
        MainActivity home = home();
        RegisterActivity reg = register(home);
        type(reg, R.id.et_register_name, "13900000009");
        assertEquals(str(R.string.get_verify_code_su), toastAfter(reg.findViewById(R.id.tv_register_code)));
        // The code button turns into a countdown whose label ends with the send_latter text.
        assertTrue(until(() -> text(reg, R.id.tv_register_code).endsWith(str(R.string.send_latter))));
        // Backend.lastCode reads the code that the server issued for this number, in place of
        // receiving an SMS.
        type(reg, R.id.et_register_code, Backend.lastCode("13900000009"));
        type(reg, R.id.et_register_psw, "abc123");
        type(reg, R.id.et_sure_pwd, "abc123");
        assertEquals(str(R.string.regist_su), toastAfter(reg.findViewById(R.id.tv_register)));
        assertTrue(reg.isFinishing());

        assertEquals(str(R.string.login_su), logIn(loginGate(home), "13900000009", "abc123"));
        // The new user's server record carries the registered number as login_name.
        assertEquals(server("users", "user_id", UserInfoUtils.getUserInfo(app, "user_id")).optString("login_name"), "13900000009");
    }

    @Test
    public void registerNeedsTheProtocolAFreePhoneAndTheRightCode() {
        RegisterActivity reg = register(home());
        type(reg, R.id.et_register_name, "13800000001");
        type(reg, R.id.et_register_code, "123456");
        type(reg, R.id.et_register_psw, "abc123");
        type(reg, R.id.et_sure_pwd, "abc124");
        // The fields are fixed one at a time, and each fix exposes the next refusal. The order of
        // checks is: matching passwords, the protocol box, a number not yet registered, then the
        // code.
        assertEquals(str(R.string.input_unequal), toastAfter(reg.findViewById(R.id.tv_register)));
        type(reg, R.id.et_sure_pwd, "abc123");
        ((CheckBox) reg.findViewById(R.id.cb_register_protocol)).setChecked(false);
        assertEquals(str(R.string.reed_register), toastAfter(reg.findViewById(R.id.tv_register)));
        ((CheckBox) reg.findViewById(R.id.cb_register_protocol)).setChecked(true);
        // User 1 already owns this number, so the server refuses it before checking the code.
        assertEquals(str(R.string.phone_exit), toastAfter(reg.findViewById(R.id.tv_register)));
        type(reg, R.id.et_register_name, "13900000009");
        assertEquals(str(R.string.code_error), toastAfter(reg.findViewById(R.id.tv_register)));
        assertFalse(reg.isFinishing());
        // There are still only two users, so no refused attempt created an account.
        assertEquals(2, Backend.state().optJSONArray("users").length());
    }

    @Test
    public void theProtocolLinkShowsTheUserAgreementFromTheServer() throws Exception {
        RegisterActivity reg = register(home());
        click(reg.findViewById(R.id.tv_protocol));
        UsingHelpActivity help = (UsingHelpActivity) follow(reg);
        assertEquals(str(R.string.user_protocol), text(help, R.id.tv_base_top_title));
        WebView web = help.findViewById(R.id.webview);
        assertTrue(until(() -> shadowOf(web).getLastLoadedUrl() != null));
        // The user agreement is help page 1.
        assertEquals(HELP + "1.html", shadowOf(web).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- forgotten password

    private static ForgetPswActivity forget(MainActivity home) {
        LoginActivity login = loginGate(home);
        click(login.findViewById(R.id.tv_login_forget));
        return (ForgetPswActivity) follow(login);
    }

    private static void fillReset(ForgetPswActivity f, String tel, String code, String pwd) {
        type(f, R.id.et_register_name, tel);
        type(f, R.id.et_register_code, code);
        type(f, R.id.et_register_psw, pwd);
        type(f, R.id.et_sure_pwd, pwd);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        MainActivity home = home();
        ForgetPswActivity f = forget(home);
        // The reset screen reuses the register layout, with the protocol row hidden and the button
        // labelled as a confirmation.
        assertEquals(View.GONE, f.findViewById(R.id.ll_protocol).getVisibility());
        assertEquals(str(R.string.sure), text(f, R.id.tv_register));
        type(f, R.id.et_register_name, "13800000001");
        assertEquals(str(R.string.get_verify_code_su), toastAfter(f.findViewById(R.id.tv_register_code)));
        fillReset(f, "13800000001", Backend.lastCode("13800000001"), "654321");
        assertEquals(str(R.string.find_su), toastAfter(f.findViewById(R.id.tv_register)));
        assertTrue(f.isFinishing());

        LoginActivity login = loginGate(home);
        // After the reset the old password is refused and the new one works.
        assertEquals(str(R.string.psw_error), logIn(login, "13800000001", "123456"));
        assertEquals(str(R.string.login_su), logIn(login, "13800000001", "654321"));
    }

    @Test
    public void resetRefusesBadPhonesWrongOrOldCodesAndUnknownUsers() throws Exception {
        ForgetPswActivity f = forget(home());
        type(f, R.id.et_register_name, "1380000000");
        assertEquals(str(R.string.tel_error), toastAfter(f.findViewById(R.id.tv_register_code)));
        type(f, R.id.et_register_name, "13800000001");
        assertEquals(str(R.string.get_verify_code_su), toastAfter(f.findViewById(R.id.tv_register_code)));
        String code = Backend.lastCode("13800000001");
        // A second tap while the countdown runs sends nothing, which the missing progress dialog
        // shows.
        click(f.findViewById(R.id.tv_register_code)); // ignored while the countdown runs
        assertFalse(progressShowing());

        fillReset(f, "13800000001", code, "654321");
        type(f, R.id.et_sure_pwd, "654320");
        assertEquals(str(R.string.input_unequal), toastAfter(f.findViewById(R.id.tv_register)));
        // Picks a code that differs from the real one: 000000, or 000001 when the real code is
        // 000000.
        fillReset(f, "13800000001", code.equals("000000") ? "000001" : "000000", "654321");
        assertEquals(str(R.string.code_error), toastAfter(f.findViewById(R.id.tv_register)));
        fillReset(f, "13900000008", code, "654321");
        assertEquals(str(R.string.no_user), toastAfter(f.findViewById(R.id.tv_register)));
        // Setting the stored code's time to 0 makes it look issued long ago, so the server refuses
        // it as expired.
        Backend.state().getJSONObject("codes").getJSONObject("13800000001").put("time", 0);
        fillReset(f, "13800000001", code, "654321");
        assertEquals(str(R.string.code_time_out), toastAfter(f.findViewById(R.id.tv_register)));
        assertFalse(f.isFinishing());
        // login_pwd still equals the seeded value, so no refused reset changed it.
        assertEquals("14e1b600b1fd579f47433b88e8d85291", server("users", "user_id", "1").optString("login_pwd"));
    }

    // ---------------------------------------------------------------- profile and avatar

    private static final byte[] PHOTO = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R' };

    /** Taps the avatar and the photo window's button; returns the intent that the window started. */
    private static Intent pickPhoto(UserInfoActivity info, int button) {
        click(info.findViewById(R.id.img_user));
        // The most recent popup window is the photo chooser that the avatar tap opened.
        PopupWindow window = shadowOf(info.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        click(window.getContentView().findViewById(button));
        // Choosing a source closes the window before the intent starts.
        assertFalse(window.isShowing());
        return started(info);
    }

    @Test
    public void theProfileShowsTheUserAndACameraPhotoBecomesTheAvatar() throws Exception {
        UserInfoActivity info = profile(loggedIn());
        assertEquals("13800000001", text(info, R.id.tv_user_tel));
        assertEquals("小明", text(info, R.id.tv_user_nick_name));

        Intent camera = pickPhoto(info, R.id.tv_window_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names its output file under the image cache. The test writes PHOTO
        // there itself and then reports RESULT_OK to the activity.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(shot.getPath().startsWith(ConstantParam.IMAGE_SAVE_CACHE));
        Files.write(shot.toPath(), PHOTO);
        ShadowToast.reset();
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(until(() -> toast() != null));
        assertEquals(str(R.string.update_success), toast());
        // The local file path is saved as HEAD_IMG, while the server stores an upload address for
        // the image.
        assertEquals(shot.getPath(), UserInfoUtils.getUserInfo(app, "HEAD_IMG"));
        assertTrue(server("users", "user_id", "1").optString("head_img").startsWith("http://api.service.example/upload/"));
    }

    @Test
    public void anAlbumPhotoIsCopiedToTheCacheAndUploaded() throws Exception {
        UserInfoActivity info = profile(loggedIn());
        Intent album = pickPhoto(info, R.id.tv_window_album);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves PHOTO for the picked Uri, so the activity can read it
        // as if from the media store.
        shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PHOTO));
        ShadowToast.reset();
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(until(() -> toast() != null));
        assertEquals(str(R.string.update_success), toast());
        String local = UserInfoUtils.getUserInfo(app, "HEAD_IMG");
        assertTrue(local.startsWith(ConstantParam.IMAGE_SAVE_CACHE));
        // The cached copy matches the picked bytes exactly.
        assertArrayEquals(PHOTO, Files.readAllBytes(new File(local).toPath()));
    }

    @Test
    public void nicknameAndSexAreChangedOnTheServer() {
        UserInfoActivity info = profile(loggedIn());
        click(info.findViewById(R.id.tv_user_nick_name));
        EditNickNameActivity edit = (EditNickNameActivity) follow(info);
        assertEquals("小明", text(edit, R.id.et_edit_nick_name));
        // A nickname of only spaces is refused before sending.
        type(edit, R.id.et_edit_nick_name, "  ");
        assertEquals(str(R.string.hint_nick_name), toastAfter(edit.findViewById(R.id.tv_base_top_more)));
        type(edit, R.id.et_edit_nick_name, "大明");
        assertEquals(str(R.string.update_success), toastAfter(edit.findViewById(R.id.tv_base_top_more)));
        assertTrue(edit.isFinishing());
        // Delivers the edit screen's result to the profile, which then shows the new nickname.
        returnResult(info, edit);
        assertEquals("大明", text(info, R.id.tv_user_nick_name));
        assertEquals("大明", server("users", "user_id", "1").optString("nick_name"));

        // Each tap on the sex row flips the value on the server: 1 becomes 2, then becomes 1
        // again.
        assertEquals(str(R.string.update_success), toastAfter(info.findViewById(R.id.tv_user_sex)));
        assertEquals("2", server("users", "user_id", "1").optString("sex"));
        assertEquals(str(R.string.update_success), toastAfter(info.findViewById(R.id.tv_user_sex)));
        assertEquals("1", server("users", "user_id", "1").optString("sex"));
    }

    @Test
    public void aProfileThatFailedToLoadLoadsAgainWhenTapped() {
        MainActivity home = loggedIn();
        // The backend is down while the profile loads, so the error panel shows. It is restarted
        // in finally before the retry.
        Backend.stop();
        UserInfoActivity info;
        try {
            click(userTab(home).findViewById(R.id.img_my));
            info = (UserInfoActivity) follow(home);
            View error = info.findViewById(R.id.ll_loadding_error);
            assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
            assertEquals(str(R.string.loadding_error_tip), text(info, R.id.tv_loadding_error_tip));
        } finally {
            Backend.start();
        }
        // Tapping the error panel repeats the request, which now succeeds.
        click(info.findViewById(R.id.ll_loadding_error));
        assertTrue(until(() -> text(info, R.id.tv_user_tel).equals("13800000001")));
        assertEquals("1", UserInfoUtils.getUserInfo(app, "user_id"));
    }

    // ---------------------------------------------------------------- bound phone

    private static UpdatePhoneActivity updatePhone(UserInfoActivity info) {
        click(info.findViewById(R.id.tv_user_tel));
        UpdatePhoneActivity up = (UpdatePhoneActivity) follow(info);
        assertEquals("13800000001", text(up, R.id.et_log_phone));
        // The phone field stays disabled until the current number is verified.
        assertFalse(up.findViewById(R.id.et_log_phone).isEnabled());
        return up;
    }

    @Test
    public void theBoundPhoneChangesAfterTheOldOneIsVerified() {
        UserInfoActivity info = profile(loggedIn());
        UpdatePhoneActivity up = updatePhone(info);
        assertEquals(str(R.string.get_verify_code_su), toastAfter(up.findViewById(R.id.tv_get_verify_code)));
        type(up, R.id.et_verify_code, Backend.lastCode("13800000001"));
        assertEquals(str(R.string.verify_su), toastAfter(up.findViewById(R.id.tv_sure)));
        // After verification the title changes to the bound-phone step, and the field accepts a
        // new number.
        assertEquals(str(R.string.bound_phone), text(up, R.id.tv_base_top_title));
        assertTrue(up.findViewById(R.id.et_log_phone).isEnabled());

        type(up, R.id.et_log_phone, "13900000001");
        assertEquals(str(R.string.get_verify_code_su), toastAfter(up.findViewById(R.id.tv_get_verify_code)));
        type(up, R.id.et_verify_code, Backend.lastCode("13900000001"));
        assertEquals(str(R.string.update_success), toastAfter(up.findViewById(R.id.tv_sure)));
        assertTrue(up.isFinishing());
        returnResult(info, up);
        assertEquals("13900000001", text(info, R.id.tv_user_tel));
        assertEquals("13900000001", UserInfoUtils.getUserInfo(app, "user_tel"));
        // The new number logs in with the password that was never changed.
        assertEquals(str(R.string.login_su), logIn(open(LoginActivity.class, null), "13900000001", "123456"));
    }

    @Test
    public void phoneChangeRefusesAWrongCodeAndATakenNumber() {
        UpdatePhoneActivity up = updatePhone(profile(loggedIn()));
        // With no code typed, the button asks for one before sending.
        assertEquals(str(R.string.hint_code), toastAfter(up.findViewById(R.id.tv_sure)));
        assertEquals(str(R.string.get_verify_code_su), toastAfter(up.findViewById(R.id.tv_get_verify_code)));
        String code = Backend.lastCode("13800000001");
        type(up, R.id.et_verify_code, code.equals("000000") ? "000001" : "000000");
        assertEquals(str(R.string.code_error), toastAfter(up.findViewById(R.id.tv_sure)));
        type(up, R.id.et_verify_code, code);
        assertEquals(str(R.string.verify_su), toastAfter(up.findViewById(R.id.tv_sure)));

        type(up, R.id.et_log_phone, "13800000002");
        assertEquals(str(R.string.get_verify_code_su), toastAfter(up.findViewById(R.id.tv_get_verify_code)));
        type(up, R.id.et_verify_code, Backend.lastCode("13800000002"));
        // This number belongs to another user, so the server refuses it and user 1 keeps the old
        // login_name.
        assertEquals(str(R.string.tel_error), toastAfter(up.findViewById(R.id.tv_sure)));
        assertFalse(up.isFinishing());
        assertEquals("13800000001", server("users", "user_id", "1").optString("login_name"));
    }

    @Test
    public void twoCodeTapsBeforeTheAnswerCountDownOnce() throws Exception {
        UpdatePhoneActivity up = updatePhone(profile(loggedIn()));
        View get = up.findViewById(R.id.tv_get_verify_code);
        ShadowToast.reset();
        long start = System.currentTimeMillis();
        // Two clicks are made before either request answers. Both show a toast, but only one
        // countdown may run.
        get.performClick();
        get.performClick();
        assertTrue(until(() -> ShadowToast.shownToastCount() == 2));
        Thread.sleep(2500);
        // The result is ignored; until is called so that queued work catches up before the label
        // is read.
        until(() -> true);
        int left = Integer.parseInt(text(up, R.id.tv_get_verify_code).replace(str(R.string.send_latter), ""));
        // The countdown starts at 120 and may be up to 2 seconds behind wall time. After 3
        // seconds, left must be at least 115. Two running timers would drop the label about twice
        // as fast.
        assertTrue("" + left, 120 - left <= 2 + (System.currentTimeMillis() - start) / 1000);
    }

    // ---------------------------------------------------------------- password

    private static UpdatePwdActivity updatePwd(UserInfoActivity info, String old, String pwd, String sure) {
        click(info.findViewById(R.id.tv_user_update_psw));
        UpdatePwdActivity up = (UpdatePwdActivity) follow(info);
        type(up, R.id.et_old_pwd, old);
        type(up, R.id.et_new_pwd, pwd);
        type(up, R.id.et_sure_new_pwd, sure);
        return up;
    }

    @Test
    public void thePasswordChangesWithTheOldOne() {
        UserInfoActivity info = profile(loggedIn());
        UpdatePwdActivity up = updatePwd(info, "123456", "abcdef", "abcdef");
        assertEquals(str(R.string.update_success), toastAfter(up.findViewById(R.id.tv_sure)));
        assertTrue(up.isFinishing());
        LoginActivity login = open(LoginActivity.class, null);
        assertEquals(str(R.string.psw_error), logIn(login, "13800000001", "123456"));
        assertEquals(str(R.string.login_su), logIn(login, "13800000001", "abcdef"));
    }

    @Test
    public void passwordChangeChecksTheFormAndTheOldPassword() {
        UserInfoActivity info = profile(loggedIn());
        UpdatePwdActivity up = updatePwd(info, "", "abcdef", "abcdef");
        View sure = up.findViewById(R.id.tv_sure);
        // The form checks run in order: old password empty, new password empty, confirmation
        // empty, mismatch. Only after these does the server check the old password.
        assertEquals(str(R.string.input_old_pwd), toastAfter(sure));
        type(up, R.id.et_old_pwd, "654321");
        type(up, R.id.et_new_pwd, "");
        assertEquals(str(R.string.input_new_pwd), toastAfter(sure));
        type(up, R.id.et_new_pwd, "abcdef");
        type(up, R.id.et_sure_new_pwd, "");
        assertEquals(str(R.string.input_sure_new_pwd), toastAfter(sure));
        type(up, R.id.et_sure_new_pwd, "abcdeg");
        assertEquals(str(R.string.input_unequal), toastAfter(sure));
        type(up, R.id.et_sure_new_pwd, "abcdef");
        assertEquals(str(R.string.old_error), toastAfter(sure));
        assertFalse(up.isFinishing());
        // The stored password still equals the seeded value.
        assertEquals("14e1b600b1fd579f47433b88e8d85291", server("users", "user_id", "1").optString("login_pwd"));
    }

    // ---------------------------------------------------------------- log out

    @Test
    public void loggingOutForgetsTheUserAndUnbindsTheDevice() {
        MainActivity home = loggedIn();
        UserInfoActivity info = profile(home);
        assertFalse(server("users", "user_id", "1").optString("device_token").isEmpty());
        click(info.findViewById(R.id.tv_user_exist));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Logout asks for confirmation in a dialog first.
        assertEquals(str(R.string.sure_exist_login), ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
        click(dialog.findViewById(R.id.tv_dialog_sure));
        assertFalse(dialog.isShowing());
        assertTrue(info.isFinishing());
        // No activity tracked by ActivityUtils is left alive after logout.
        assertTrue(ActivityUtils.getInstance().getAliveActivity().isEmpty());
        for (String key : new String[] { "user_id", "user_tel", "nick_name", "HEAD_IMG" }) {
            assertEquals(key, "", UserInfoUtils.getUserInfo(app, key));
        }
        // The device is unbound in the background, so the test polls until the server clears the
        // token.
        assertTrue(until(() -> server("users", "user_id", "1").optString("device_token").isEmpty()));
        click(userTab(home).findViewById(R.id.img_my));
        assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- customer service

    @Test
    public void thePhoneRowDialsTheCitysServiceWithoutLogin() {
        MainActivity home = home();
        TextView tel = userTab(home).findViewById(R.id.tv_user_tel);
        // The row shows the seeded city phone through tel_format, even though nobody is logged in.
        assertEquals(str(R.string.tel_format, "010-65001031"), tel.getText().toString());
        click(tel);
        Intent dial = started(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals("tel:010-65001031", dial.getDataString());
    }

    // ---------------------------------------------------------------- the More tab

    private static String loadedUrl(UsingHelpActivity help) {
        WebView web = help.findViewById(R.id.webview);
        assertTrue(until(() -> shadowOf(web).getLastLoadedUrl() != null));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void helpRowsLoadTheServersPagesAndAboutLoadsItsOwnUrl() throws Exception {
        MainActivity home = home();
        View more = moreTab(home);
        click(more.findViewById(R.id.tv_pay_money));
        UsingHelpActivity help = (UsingHelpActivity) follow(home);
        assertEquals(str(R.string.pay_money), text(help, R.id.tv_base_top_title));
        // The payment help is page 6 and the report page is 16.
        assertEquals(HELP + "6.html", loadedUrl(help));

        click(more.findViewById(R.id.tv_report_master));
        assertEquals(HELP + "16.html", loadedUrl((UsingHelpActivity) follow(home)));

        click(more.findViewById(R.id.tv_about_us));
        UsingHelpActivity about = (UsingHelpActivity) follow(home);
        // The about page uses its own address rather than a numbered help page, and its URL is
        // already set when the test reads it.
        assertEquals("http://api.service.example/aboutmicrodoctor.html", shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void clearingTheCacheEmptiesTheImageCacheAndShowsTheSize() throws Exception {
        File dir = new File(ConstantParam.IMAGE_SAVE_CACHE);
        dir.mkdirs();
        File cached = new File(dir, "cached.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // A 2048-byte file is placed in the cache before the tab opens, so the size shown is
            // not the zero value.
            out.write(new byte[2048]);
        }
        MainActivity home = home();
        View more = moreTab(home);
        TextView size = more.findViewById(R.id.tv_save_size);
        assertTrue(until(() -> size.getText().toString().endsWith(str(R.string.kb))));
        assertNotEquals(str(R.string.size_zero), size.getText().toString());
        assertEquals(str(R.string.clear_success), toastAfter(more.findViewById(R.id.ll_clear_save)));
        assertEquals(str(R.string.size_zero), size.getText().toString());
        assertFalse(cached.exists());
        // Only the contents are deleted; the cache directory itself remains.
        assertTrue(dir.isDirectory());
    }

    @Test
    public void theVersionRowSaysLatestOrDownloadsTheNewerPackage() throws Exception {
        MainActivity home = home();
        View more = moreTab(home);
        // With the backend's default version, the row reports that the app is already the latest.
        assertEquals(str(R.string.new_last_version), toastAfter(more.findViewById(R.id.tv_version_update)));

        // Once the backend advertises version 2, the row offers an update in an AlertDialog, and
        // its positive button starts the download.
        Backend.setLatestVersion(2, "2.0");
        click(more.findViewById(R.id.tv_version_update));
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        ShadowToast.reset();
        click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(until(() -> toast() != null));
        assertEquals(str(R.string.down_finish), toast());
        File apk = new File(ConstantParam.BASE_CACHR_DIR + "MicroDoctor.apk");
        // The downloaded file holds exactly the text that the backend serves for version 2.0.
        assertEquals("MicroDoctor 2.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        Intent install = started(home);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent views the downloaded file with the package-archive type.
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    // ---------------------------------------------------------------- feedback

    private static FeedBackActivity feedBack(MainActivity home) {
        click(moreTab(home).findViewById(R.id.tv_feed_back));
        return (FeedBackActivity) follow(home);
    }

    @Test
    public void feedbackIsSentAsAGuestOrAsTheUser() {
        MainActivity home = home();
        FeedBackActivity fb = feedBack(home);
        // An empty submission is refused with the hint message.
        assertEquals(str(R.string.feed_back_hint), toastAfter(fb.findViewById(R.id.tv_submit)));
        type(fb, R.id.et_feed_back, "预约很方便");
        assertEquals(str(R.string.feed_succece), toastAfter(fb.findViewById(R.id.tv_submit)));
        assertTrue(fb.isFinishing());
        // A guest's feedback is stored with user_id "0".
        assertEquals("0", last("feedback").optString("user_id"));
        assertEquals("预约很方便", last("feedback").optString("content"));

        assertEquals(str(R.string.login_su), logIn(loginGate(home), "13800000001", "123456"));
        fb = feedBack(home);
        type(fb, R.id.et_feed_back, "希望增加更多城市");
        assertEquals(str(R.string.feed_succece), toastAfter(fb.findViewById(R.id.tv_submit)));
        // After login, feedback carries user 1's id, and both submissions are kept.
        assertEquals("1", last("feedback").optString("user_id"));
        assertEquals(2, Backend.state().optJSONArray("feedback").length());
    }
}
