/*
 * Drives the account screens end to end under Robolectric against the shared CloudService. The
 * first group covers the jobs: login with remember, the captcha after failed logins, sign-up,
 * password reset, profile edits, language, cloud space, web pages and feedback; the rules follow.
 * Each test builds real activities, fills fields with type, and taps with click or clickText, both
 * of which first clear the double-tap guard. It then waits with waitFor while the app's background
 * requests run and the main looper drains. opened consumes each started intent, and the service's
 * records give the tests mailed codes, captchas and sent parameters.
 */
package com.jaldavik.camguardian.account;

import static com.jaldavik.camguardian.TestApp.service;
import static com.jaldavik.camguardian.TestApp.started;
import static com.jaldavik.camguardian.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.TestApp;
import com.jaldavik.camguardian.activity.AboutCam;
import com.jaldavik.camguardian.activity.ChangeEmailActivity;
import com.jaldavik.camguardian.activity.ChangeNameActivity;
import com.jaldavik.camguardian.activity.ChangePwdActivity;
import com.jaldavik.camguardian.activity.ChangeUserActivity;
import com.jaldavik.camguardian.activity.Cloud_activity;
import com.jaldavik.camguardian.activity.FeedBackActivity;
import com.jaldavik.camguardian.activity.ForgetActivity;
import com.jaldavik.camguardian.activity.LanguageActivity;
import com.jaldavik.camguardian.activity.LoginActivity;
import com.jaldavik.camguardian.activity.MainActivity;
import com.jaldavik.camguardian.activity.RegisterActivity;
import com.jaldavik.camguardian.activity.ResetPwdActivity;
import com.jaldavik.camguardian.activity.SettingActivity;
import com.jaldavik.camguardian.activity.UserCenterActivity;
import com.jaldavik.camguardian.activity.Web_help_appears;
import com.jaldavik.camguardian.activity.Web_page_appears;
import com.jaldavik.camguardian.activity.Web_terms_appears;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.secret.SecretHelper;
import com.jaldavik.camguardian.util.CommonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** The account jobs of issue 3 through the app's screens, against the cloud service stand-in; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The Robolectric application, used for string resources and shared preferences.
     */
    private Context app;

    @Before
    public void setUp() {
        // Makes sure the service is running before any screen sends a request.
        service();
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive a single Robolectric test, so this is set before each test to
        // start every test from the same value.
        AppConfig.is_houtai_chongxin_dengru = true;
    }

    // ---- jobs ----

    @Test
    public void loginWithRememberLogsInByItselfOnTheNextStart() {
        // open also waits for this screen's own token, so the login request below has one.
        LoginActivity login = open(LoginActivity.class, null);
        // Taps button_in before filling the fields, the same order TestApp.login uses.
        click(login, R.id.button_in);
        type(login, R.id.anvizid, TestApp.EMAIL);
        type(login, R.id.anvizpwd, TestApp.PASSWORD);
        // Ticking remember makes the login save isremeber as true in login.txt, which is checked
        // just below.
        click(login, R.id.checkRemeber);
        click(login, R.id.button4_login);
        opened(login, MainActivity.class);
        assertTrue(loginPrefs().getBoolean("isremeber", false));

        // Clearing userid means only an automatic login on the next screen can set it back to the
        // value asserted below.
        AppConfig.userid = 0;
        // This second LoginActivity gets no typed input and must still reach MainActivity.
        LoginActivity next = open(LoginActivity.class, null);
        opened(next, MainActivity.class);
        assertEquals(10001, AppConfig.userid);
    }

    @Test
    public void threeWrongPasswordsBringTheCaptchaAndTheNextLoginSendsItsCode() {
        // A fresh account, so the failed attempts below are the only ones made for it.
        String email = newEmail();
        signUp(email, "first1");
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.button_in);
        type(login, R.id.anvizid, email);
        type(login, R.id.anvizpwd, "wrong1");
        // Before each of the three wrong attempts the code row is still hidden, and each attempt
        // must show the e301 toast.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, login.findViewById(R.id.lv_code).getVisibility());
            click(login, R.id.button4_login);
            toast(app.getString(R.string.e301));
        }
        // After the third failure the code row appears and the app loads a captcha picture into
        // img_code.
        assertEquals(View.VISIBLE, login.findViewById(R.id.lv_code).getVisibility());
        waitFor("captcha picture", () -> ((ImageView) login.findViewById(R.id.img_code)).getDrawable() != null);
        // The service keeps the last captcha code per device id, so the test reads the code issued
        // to this device instead of reading the picture.
        String vcode = service().lastVcode(CommonUtils.getDeviceId(login));
        assertNotNull(vcode);
        type(login, R.id.loginVerifycode, vcode);
        // The right password together with the captcha code must now succeed.
        type(login, R.id.anvizpwd, "first1");
        click(login, R.id.button4_login);
        opened(login, MainActivity.class);
        // The captcha login goes through login_with_vcode_ex, and its last parameters must hold no
        // p field.
        onlyHashesSent("user/login_with_vcode_ex");
    }

    @Test
    public void signUpOnTheLoginScreensSecondPaneSendsTheTypedCode() {
        String email = newEmail();
        LoginActivity login = open(LoginActivity.class, null);
        // button_up shows the sign-up pane, relative_new, on the same screen.
        click(login, R.id.button_up);
        assertEquals(View.VISIBLE, login.findViewById(R.id.relative_new).getVisibility());
        type(login, R.id.regEmail, email);
        click(login, R.id.sendcode);
        waitFor("e-mail code", () -> service().lastEmailCode(email) != null);
        type(login, R.id.verifycode, service().lastEmailCode(email));
        type(login, R.id.loginpwd, "secret1");
        type(login, R.id.repeatpwd, "secret1");
        ((CheckBox) login.findViewById(R.id.check_agree)).setChecked(true);
        click(login, R.id.button5_signup);
        opened(login, MainActivity.class);
        // Sign-up stores the new address under name in login.txt.
        assertEquals(email, loginPrefs().getString("name", ""));
        onlyHashesSent("user/reg_ex");
        // The new account must then log in through the normal login screen with the same password.
        assertNotNull(login(email, "secret1"));
    }

    @Test
    public void registerScreenCreatesAnAccountThatLogsIn() {
        LoginActivity login = open(LoginActivity.class, null);
        // The register link has no id, so it is found by its text.
        clickText(login, R.string.main_register);
        opened(login, RegisterActivity.class);
        String email = newEmail();
        // signUp fills a RegisterActivity it opens itself; the link above only proves the
        // navigation.
        signUp(email, "secret2");
        assertEquals(email, loginPrefs().getString("name", ""));
        onlyHashesSent("user/reg_ex");
        Intent main = login(email, "secret2");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Checks the login_ex request that the login just above sent.
        onlyHashesSent("user/login_ex");
    }

    @Test
    public void forgottenPasswordIsResetByMailedCodeAndTheNewOneLogsIn() {
        String email = newEmail();
        signUp(email, "oldpw1");
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.forgetpwd);
        // opened returns the started intent, and open reuses it so ForgetActivity gets the same
        // extras.
        ForgetActivity forget = open(ForgetActivity.class, opened(login, ForgetActivity.class));
        type(forget, R.id.email, email);
        TextView send = forget.findViewById(R.id.sendcode);
        // Toasts are reset so that the count below counts only the replies to the two taps.
        ShadowToast.reset();
        click(forget, R.id.sendcode);
        click(forget, R.id.sendcode); // again before the first reply: one countdown
        // Both taps reach the service, and each reply shows a toast.
        waitFor("both codes", () -> ShadowToast.shownToastCount() == 2);
        // Moves the looper clock one second on; a single countdown from 60 then reads 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59", send.getText().toString());
        type(forget, R.id.verifycode, "wrong"); // the check ends the countdown; the next code counts from 60
        clickText(forget, R.string.Submit);
        // The send button turns enabled again once the check has ended the countdown.
        waitFor("the check", send::isEnabled);
        click(forget, R.id.sendcode);
        waitFor("a new code", () -> !send.isEnabled());
        // The label is read as soon as the button turns disabled, before a second has passed.
        assertEquals("60", send.getText().toString());
        // Earlier sends already left a code for this address, so this wait can pass at once; the
        // latest code is then typed.
        waitFor("reset code", () -> service().lastEmailCode(email) != null);
        type(forget, R.id.verifycode, service().lastEmailCode(email));
        clickText(forget, R.string.Submit);
        // A right code opens ResetPwdActivity with the address in the email extra.
        Intent resetIntent = opened(forget, ResetPwdActivity.class);
        assertEquals(email, resetIntent.getStringExtra("email"));
        ResetPwdActivity reset = open(ResetPwdActivity.class, resetIntent);
        type(reset, R.id.pwd, "newpw1");
        type(reset, R.id.re_pwd, "newpw1");
        clickText(reset, R.string.Submit);
        // The reset screen finishes itself once the service accepts the new password.
        waitFor("reset to finish", reset::isFinishing);
        onlyHashesSent("user/reset_pwd_ex");
        // The old password must now fail, which login reports as null, and the new one must
        // succeed.
        assertNull(login(email, "oldpw1"));
        assertNotNull(login(email, "newpw1"));
    }

    @Test
    public void userCentreShowsTheProfileAndChangesNameAndEmail() {
        String email = newEmail(), email2 = newEmail();
        signUp(email, "secret3");
        UserCenterActivity centre = open(UserCenterActivity.class, null);
        TextView shown = centre.findViewById(R.id.useremail);
        // The profile arrives asynchronously; the e-mail label ends with the signed-up address
        // once it has loaded.
        waitFor("profile", () -> shown.getText().toString().endsWith(email));

        click(centre, R.id.change_name_user);
        Intent toName = opened(centre, ChangeNameActivity.class);
        ChangeNameActivity name = open(ChangeNameActivity.class, toName);
        type(name, R.id.firstname, "Ann");
        type(name, R.id.lastname, "Lee");
        clickText(name, R.string.Save);
        waitFor("name saved", name::isFinishing);
        // Activities built separately here do not pass results to each other, so the child's
        // result code is handed to the centre by hand, which lets it refresh.
        shadowOf(centre).receiveResult(toName, shadowOf(name).getResultCode(), null);
        TextView userName = centre.findViewById(R.id.username);
        // The name label joins the label, the first name, a space and the last name.
        waitFor("new name", () -> userName.getText().toString().equals("Name:Ann Lee"));
        click(centre, R.id.change_name_user);
        Intent toName2 = opened(centre, ChangeNameActivity.class);
        ChangeNameActivity name2 = open(ChangeNameActivity.class, toName2);
        type(name2, R.id.firstname, "Jo-Ann"); // a name the profile's check leaves out
        clickText(name2, R.string.Save);
        waitFor("name saved", name2::isFinishing);
        shadowOf(centre).receiveResult(toName2, shadowOf(name2).getResultCode(), null);
        // The hyphenated first name is not shown, so only the label, the space and the kept last
        // name remain.
        waitFor("the name kept", () -> userName.getText().toString().equals("Name: Lee"));

        // Changing the address uses the mailed-code flow, and the code goes to the new address.
        click(centre, R.id.change_email1);
        Intent toEmail = opened(centre, ChangeEmailActivity.class);
        ChangeEmailActivity change = open(ChangeEmailActivity.class, toEmail);
        type(change, R.id.email, email2);
        click(change, R.id.sendcode);
        waitFor("e-mail code", () -> service().lastEmailCode(email2) != null);
        type(change, R.id.verifycode, service().lastEmailCode(email2));
        clickText(change, R.string.Submit);
        waitFor("e-mail changed", change::isFinishing);
        shadowOf(centre).receiveResult(toEmail, shadowOf(change).getResultCode(), null);
        waitFor("new e-mail", () -> shown.getText().toString().endsWith(email2));
        // The password is unchanged, so the new address must log in with it.
        assertNotNull(login(email2, "secret3"));
    }

    @Test
    public void aSecondAccountsUserCentreShowsItsOwnProfile() {
        // Shows the demo profile first, so the check below proves the centre follows the account
        // signed up after it.
        assertNotNull(login(TestApp.EMAIL, TestApp.PASSWORD));
        TextView demo = open(UserCenterActivity.class, null).findViewById(R.id.useremail);
        waitFor("demo profile", () -> demo.getText().toString().endsWith(TestApp.EMAIL));
        String email = newEmail();
        signUp(email, "secret7");
        TextView shown = open(UserCenterActivity.class, null).findViewById(R.id.useremail);
        waitFor("new account's profile", () -> shown.getText().toString().endsWith(email));
    }

    @Test
    public void passwordChangeAndLogoutReturnToTheLoginScreen() {
        String email = newEmail();
        signUp(email, "secret4");
        UserCenterActivity centre = open(UserCenterActivity.class, null);
        click(centre, R.id.change_pwd1);
        ChangePwdActivity pwd = open(ChangePwdActivity.class, opened(centre, ChangePwdActivity.class));
        type(pwd, R.id.pwd, "secret4");
        type(pwd, R.id.newpwd, "secret5");
        type(pwd, R.id.re_pwd, "secret5");
        clickText(pwd, R.string.Submit);
        opened(pwd, LoginActivity.class);
        onlyHashesSent("user/change_pwd");
        assertNull(login(email, "secret4"));
        assertNotNull(login(email, "secret5"));

        UserCenterActivity again = open(UserCenterActivity.class, null);
        click(again, R.id.btn_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        opened(again, LoginActivity.class);
        assertTrue(again.isFinishing());
        assertFalse(loginPrefs().getBoolean("isremeber", true));
    }

    @Test
    public void changeUserAndSettingSaveTheNamesTheyAreStartedWith() {
        signUp(newEmail(), "secret6");
        // SettingActivity is started with the names it should save, and the last name fills
        // realname_ed_list.
        SettingActivity setting = open(SettingActivity.class,
                new Intent().putExtra("realname", "Wu").putExtra("realname_first", "Ann"));
        assertEquals("Wu", ((TextView) setting.findViewById(R.id.realname_ed_list)).getText().toString());
        clickText(setting, R.string.Save);
        waitFor("setting saved", setting::isFinishing);
        // Both screens report 200 as their result code after a save.
        assertEquals(200, shadowOf(setting).getResultCode());

        ChangeUserActivity user = open(ChangeUserActivity.class,
                new Intent().putExtra("realname", app.getString(R.string.user_realname) + ":Ann").putExtra("sex", "1"));
        type(user, R.id.realname, "Li");
        clickText(user, R.string.Save);
        waitFor("user saved", user::isFinishing);
        assertEquals(200, shadowOf(user).getResultCode());

        UserCenterActivity centre = open(UserCenterActivity.class, null);
        TextView userName = centre.findViewById(R.id.username);
        // The centre then shows the first name typed in ChangeUserActivity and the last name saved
        // by SettingActivity.
        waitFor("saved names", () -> userName.getText().toString().equals("Name:Li Wu"));
    }

    @Test
    public void languageChoiceSetsTheLocaleSavesItAndTellsTheService() {
        assertNotNull(login(TestApp.EMAIL, TestApp.PASSWORD));
        LanguageActivity language = open(LanguageActivity.class, null);
        ListView list = language.findViewById(R.id.list_language);
        String[] entries = app.getResources().getStringArray(R.array.language);
        int chinese = 0;
        while (!entries[chinese].startsWith("1002@")) chinese++;
        list.performItemClick(null, chinese, chinese);
        // Back from the language list leads to MainActivity with the new locale applied.
        language.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainActivity main = open(MainActivity.class, opened(language, MainActivity.class));
        assertEquals(Locale.SIMPLIFIED_CHINESE, language.getResources().getConfiguration().locale);
        // The title search accepts views that are not clickable, since a title is plain text.
        assertNotNull("a Chinese title", find(main.getWindow().getDecorView(), "我的设备", false));
        assertEquals("1002", loginPrefs().getString("language", ""));
        String token = app.getSharedPreferences("userinfo", 0).getString("token", "");
        // The service records the language under the current token from userinfo, and lang returns
        // what it last heard for that token.
        waitFor("service to hear the language", () -> "1002".equals(service().lang(token)));
    }

    @Test
    public void cloudSpaceShowsTheSignedInUsersSpaceAfterARestart() {
        assertNotNull(login(TestApp.EMAIL, TestApp.PASSWORD));
        // Clearing userid drops the static user id, yet the space must still load.
        AppConfig.userid = 0;
        Cloud_activity cloud = open(Cloud_activity.class, null);
        TextView text = cloud.findViewById(R.id.textView2);
        // The space label ends with used over total in MB, and the total here is 1024.0.
        waitFor("space", () -> text.getText().toString().endsWith("MB/1024.0MB"));
        // The bar's maximum matches the 1024 MB total.
        assertEquals(1024, ((ProgressBar) cloud.findViewById(R.id.update_id_pbDownload)).getMax());
        assertTrue(((ProgressBar) cloud.findViewById(R.id.update_id_pbDownload)).getProgress() >= 12);
        // answerBlank makes the service return an empty answer for getspace; the second screen
        // must still hide its loading view.
        service().answerBlank("user/getspace");
        View loading = open(Cloud_activity.class, null).findViewById(R.id.re_loadview);
        waitFor("an empty answer's end", () -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void aboutAndWebPagesShowTheirPages() throws Exception {
        assertNotNull(login(TestApp.EMAIL, TestApp.PASSWORD));
        AboutCam about = open(AboutCam.class, null);
        // The version label is V followed by the package's versionName.
        assertEquals("V" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                ((TextView) about.findViewById(R.id.text_code)).getText().toString());
        // Tapping the privacy text starts an activity whose data is the page address, rather than
        // loading the page in place.
        find(about.getWindow().getDecorView(), "Privacy policy", true).performClick();
        assertEquals("http://www.vendor.example/app/privacy.html", shadowOf(about).getNextStartedActivity().getDataString());
        assertEquals("http://www.vendor.example/app/terms.html", lastUrl(open(Web_help_appears.class, null)));
        assertEquals("http://www.vendor.example/app/privacy.html", lastUrl(open(Web_terms_appears.class, null)));

        String faq = lastUrl(open(Web_page_appears.class, null));
        String token = app.getSharedPreferences("userinfo", 0).getString("token", "");
        // The FAQ address carries the token and an encrypted data parameter after it.
        String head = "https://www.vendor.example/app/faq.html?token=" + token + "&data=";
        assertTrue(faq, faq.startsWith(head) && !token.isEmpty());
        // SecretHelper.decrypt with the same token recovers a JSON request whose params hold the
        // user id.
        JSONObject sent = new JSONObject(SecretHelper.decrypt(faq.substring(head.length()), token));
        assertEquals(10001, sent.getJSONObject("params").getInt("userid"));
    }

    @Test
    public void webPageFileInputIsAnsweredForACancelAndAnyFile() throws Exception {
        assertNotNull(login(TestApp.EMAIL, TestApp.PASSWORD));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone
        Web_page_appears page = open(Web_page_appears.class, null);
        WebChromeClient chrome = shadowOf((WebView) page.findViewById(R.id.web_view)).getWebChromeClient();
        // openFileChooser is looked up by reflection because it is not part of WebChromeClient's
        // public API.
        Method choose = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
        choose.setAccessible(true); // WebView calls it the same way
        List<Uri> got = new ArrayList<Uri>();

        // The callback adds every Uri it receives to got, so the list shows how many answers came
        // and what they were.
        choose.invoke(chrome, (ValueCallback<Uri>) got::add);
        // A cancelled picker must still answer exactly once, with null.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList((Uri) null), got);

        // the picker takes any type: a text file goes up as it is
        File text = File.createTempFile("notes", ".txt");
        text.deleteOnExit();
        // The picked content Uri is resolved through the content resolver, and the cursor below
        // answers every column with the temp file's path.
        Uri picked = Uri.parse("content://com.example.files/notes/7");
        shadowOf(page.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return text.getPath(); }
        });
        got.clear();
        choose.invoke(chrome, (ValueCallback<Uri>) got::add);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        // The answer is a file Uri built from the path the cursor returned.
        assertEquals(Arrays.asList(Uri.fromFile(text)), got);
    }

    @Test
    public void feedbackIsSentToTheService() {
        assertNotNull(login(TestApp.EMAIL, TestApp.PASSWORD));
        FeedBackActivity feedback = open(FeedBackActivity.class, null);
        type(feedback, R.id.content, "The live view is sharp.");
        clickText(feedback, R.string.Submit);
        // Success shows the Submitted_to_the_success toast, and the screen finishes.
        toast(app.getString(R.string.Submitted_to_the_success));
        assertTrue(feedback.isFinishing());
    }

    // ---- rules ----

    @Test
    public void expiredOrUnknownTokenIsFetchedAgainAndTheCallGoesThrough() {
        assertNotNull(login(TestApp.EMAIL, TestApp.PASSWORD));
        SharedPreferences tokens = app.getSharedPreferences("userinfo", 0);
        String first = tokens.getString("token", "");
        // expireTokens makes the service refuse the stored token, so the next request must fetch a
        // new token and go through again.
        service().expireTokens();
        TextView text = open(Cloud_activity.class, null).findViewById(R.id.textView2);
        // Any text in the space label shows that the repeated call went through.
        waitFor("space after 105", () -> text.getText().length() > 0);
        String second = tokens.getString("token", "");
        assertNotEquals(first, second);

        // A well-formed token the service never issued must be replaced as well.
        tokens.edit().putString("token", "0123456789abcdef0123456789abcdef").commit();
        TextView text2 = open(Cloud_activity.class, null).findViewById(R.id.textView2);
        waitFor("space after 104", () -> text2.getText().length() > 0);
        assertNotEquals("0123456789abcdef0123456789abcdef", tokens.getString("token", ""));
    }

    @Test
    public void emptyOrMalformedEmailIsRefusedBeforeAnyRequest() {
        String empty = app.getString(R.string.emailNotEmpty), wrong = app.getString(R.string.emailNotcorrect);
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.button_in);
        // With both fields empty, login is refused with the userNameNotEmpty message.
        click(login, R.id.button4_login);
        assertEquals(app.getString(R.string.userNameNotEmpty), ShadowToast.getTextOfLatestToast());
        click(login, R.id.button_up);
        // The same two checks run on every screen that sends an e-mail code.
        refused(login, R.id.regEmail, R.id.sendcode, empty, wrong);
        refused(open(RegisterActivity.class, null), R.id.regEmail, R.id.sendcode, empty, wrong);
        refused(open(ForgetActivity.class, null), R.id.email, R.id.sendcode, empty, wrong);
        refused(open(ChangeEmailActivity.class, null), R.id.email, R.id.sendcode, empty, wrong);
    }

    @Test
    public void oneLetterNameOrSubdomainEmailIsSentItsCode() {
        for (String email : new String[] {"a@" + newEmail().substring(1, 11) + ".com", newEmail().replace("@", "@mail.")}) {
            RegisterActivity reg = open(RegisterActivity.class, null);
            type(reg, R.id.regEmail, email);
            click(reg, R.id.sendcode);
            // A code held by the service proves the app sent the request.
            waitFor("e-mail code for " + email, () -> service().lastEmailCode(email) != null);
        }
    }

    // ---- helpers ----

    /** Signs a new account up through RegisterActivity with the code the service mailed; leaves it in SP. */
    private void signUp(String email, String pwd) {
        // The mailed code is read from the service, not from a mailbox.
        RegisterActivity reg = open(RegisterActivity.class, null);
        type(reg, R.id.regEmail, email);
        click(reg, R.id.sendcode);
        waitFor("e-mail code", () -> service().lastEmailCode(email) != null);
        type(reg, R.id.verifycode, service().lastEmailCode(email));
        type(reg, R.id.loginpwd, pwd);
        type(reg, R.id.repeatpwd, pwd);
        ((CheckBox) reg.findViewById(R.id.check_agree)).setChecked(true);
        clickText(reg, R.string.regCreateccount);
        // Consumes the MainActivity intent, so a later opened call on another screen is not
        // confused by it.
        opened(reg, MainActivity.class);
    }

    /** The last request of each action carried passwords only as their hashes, not as the typed text. */
    private static void onlyHashesSent(String... actions) {
        // lastParams gives the latest request's parameters for the action, and only a key named p
        // is looked for.
        for (String action : actions) {
            assertFalse(action + " sends no plain password", service().lastParams(action).has("p"));
        }
    }

    /** Typing "" and then "bad@mail" and asking for a code shows the app's own message at once, before any request. */
    private void refused(Activity a, int field, int button, String emptyMsg, String wrongMsg) {
        // Each refusal must show its toast during the tap itself, so it is read without waiting.
        type(a, field, "");
        click(a, button);
        assertEquals(emptyMsg, ShadowToast.getTextOfLatestToast());
        type(a, field, "bad@mail");
        click(a, button);
        assertEquals(wrongMsg, ShadowToast.getTextOfLatestToast());
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // The intent's class is set to cls, so an intent taken from opened, or one built bare,
        // still starts the right activity.
        T a = Robolectric.buildActivity(cls, intent == null ? null : intent.setClass(RuntimeEnvironment.getApplication(), cls))
                .setup().get();
        // Each LoginActivity is held until its own token request has stored a token, as
        // TestApp.login does.
        if (a instanceof LoginActivity) TestApp.tokenStored();
        return a;
    }

    /** Waits until the activity starts the given screen and returns that intent. */
    private static Intent opened(Activity a, Class<?> cls) {
        // started only peeks; getNextStartedActivity then removes the intent, so each started
        // screen is checked once.
        waitFor(cls.getSimpleName(), () -> started(a) != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void toast(String text) {
        // Clears earlier toasts, so the wait ends only on a toast shown after this point.
        ShadowToast.reset();
        waitFor("toast " + text, () -> ShadowToast.getLatestToast() != null);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private SharedPreferences loginPrefs() {
        // Login data lives in the login.txt preferences, separate from the userinfo file that
        // holds the token.
        return app.getSharedPreferences("login.txt", 0);
    }

    private static String newEmail() {
        return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 10) + "@example.com";
    }

    private static String lastUrl(Activity a) {
        // The last address that Robolectric's WebView shadow recorded as loaded.
        return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        userPauses();
        // performClick returns true only when a click listener handled the tap, so a view with no
        // handler fails here.
        assertTrue(a.findViewById(id).performClick());
    }

    /** CommonUtils.isFastDoubleClick ignores a tap within a second of the last one: a user waits that long. */
    private static void userPauses() {
        TestApp.allowClick();
    }

    /** TestApp.login after a pause, with no earlier toast that would end its wait. */
    private static Intent login(String email, String pwd) {
        userPauses();
        // Clears toasts from earlier steps that would otherwise end TestApp.login's wait at once.
        ShadowToast.reset();
        return TestApp.login(email, pwd);
    }

    /** Clicks the clickable view that shows this text (the buttons wired by android:onClick have no id). */
    private static void clickText(Activity a, int text) {
        // The search is depth-first and returns the first clickable TextView whose shown text
        // matches exactly.
        View v = find(a.getWindow().getDecorView(), a.getString(text), true);
        assertNotNull(a.getString(text), v);
        userPauses();
        v.performClick();
    }

    private static View find(View v, String text, boolean clickable) {
        // With clickable false, any TextView with exactly this text matches.
        if (v instanceof TextView && (v.isClickable() || !clickable) && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, clickable);
                if (f != null) return f;
            }
        }
        // Null when nothing in this subtree matches, so the caller goes on to the next sibling.
        return null;
    }
}
