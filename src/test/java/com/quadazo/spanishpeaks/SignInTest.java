/*
 * Robolectric tests that drive the guest, sign-in, fingerprint, sign-up, password and intro
 * screens through an AppRunner harness. Each test types into fields and clicks views, then checks
 * the activity returned by the click, dialogs, toasts and saved UserPreferences. They also check
 * the fake backend's log of "METHOD path" request strings and the JSON records it stores in its
 * "users" and "retails" tables. setUp makes a new runner for each test and tearDown stops it.
 */
package com.quadazo.spanishpeaks;

import static com.quadazo.spanishpeaks.AppRunner.dialogMessage;
import static com.quadazo.spanishpeaks.AppRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.widget.EditText;


import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.activity.GuestActivity;
import com.quadazo.spanishpeaks.activity.LoginActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.activity.ResetPasswordActivity;
import com.quadazo.spanishpeaks.activity.SignUpFollowActivity;
import com.quadazo.spanishpeaks.activity.StartupActivity;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.introduction.IntroductionActivity;
import com.quadazo.spanishpeaks.utils.Constants;
import com.quadazo.spanishpeaks.utils.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J2-J9: guests, sign-in, fingerprint, sign-up, forgot and forced password, intro, retailer sign-up, session expiry */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * A fresh harness for each test, so request logs and started activities don't carry over
     * between tests.
     */
    private AppRunner app;
    /**
     * The shared preferences singleton for the application; tests both seed it and read the
     * results of the screens from it.
     */
    private UserPreferences preferences;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        preferences = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Wraps the class in an explicit intent for the test application and returns whatever activity
     * the harness reports as started.
     */
    private Activity start(Class<? extends Activity> type) {
        return app.start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Makes the biometric shadow report that it cannot authenticate, so a successful sign-in goes
     * straight on without the fingerprint offer dialog the next test handles.
     */
    private void noBiometricHardware() {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(false);
    }

    @Test
    public void guestButtonAndGuestCodeEnterAsGuest() {
        Activity startup = app.launch();
        // Clicking the view with id activity_login_txt_facebook on the startup screen is expected
        // to enter as a guest and open the introduction.
        Activity intro = app.click(startup, R.id.activity_login_txt_facebook);
        assertEquals(IntroductionActivity.class, intro.getClass());
        assertEquals(User.GUEST, Constants.user);
        assertTrue(preferences.isGuest());
        // Guest entry must leave a non-empty token behind, not only the guest flag.
        assertFalse(preferences.getUserToken().isEmpty());

        // Clears the guest state from the first half so the guest-code screen is tested from a
        // signed-out start.
        preferences.reset();
        Activity guest = start(GuestActivity.class);
        app.click(guest, R.id.activity_guest_btn_signin);
        assertEquals("Enter Guest Code", dialogMessage());
        // Filtering on the exact string counts only guest auth calls, so other requests in the log
        // can't change the expected total of one.
        assertEquals(1, app.backend.requests.stream().filter(r -> r.equals("POST auth/guest")).count());

        type(guest, R.id.activity_guest_edt_passphrase, "WRONG");
        // A rejected code keeps the user on the guest screen rather than moving on.
        assertEquals(GuestActivity.class, app.click(guest, R.id.activity_guest_btn_signin).getClass());
        assertEquals("Invalid guest code", dialogMessage());

        type(guest, R.id.activity_guest_edt_passphrase, "ELK2026");
        assertEquals(IntroductionActivity.class, app.click(guest, R.id.activity_guest_btn_signin).getClass());
        // Reads the raw preferences file by name instead of going through UserPreferences, so the
        // stored key itself is checked.
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("ranch_life_preferences", Context.MODE_PRIVATE);
        assertEquals("Elk Weekend", saved.getString("guest_name", null));
        assertTrue(preferences.isGuest());
    }

    @Test
    public void signInChecksFieldsAndPasswordThenSavesUser() {
        noBiometricHardware();
        Activity login = start(LoginActivity.class);
        app.click(login, R.id.activity_login_btn_signin);
        assertEquals(login.getString(R.string.check_email_pwd), dialogMessage());
        // An empty log proves the blank-field check runs before any network call.
        assertTrue(app.backend.requests.isEmpty());

        type(login, R.id.activity_login_et_sign_email, "ana@spanishpeaks.example");
        type(login, R.id.activity_login_et_sign_pwd, "wrong");
        // A wrong password leaves the login screen in place and shows the backend's error text.
        assertEquals(LoginActivity.class, app.click(login, R.id.activity_login_btn_signin).getClass());
        assertEquals("Invalid email or password", dialogMessage());

        type(login, R.id.activity_login_et_sign_pwd, "ranch123");
        assertEquals(IntroductionActivity.class, app.click(login, R.id.activity_login_btn_signin).getClass());
        assertEquals("Logged in successfully as ana@spanishpeaks.example", ShadowToast.getTextOfLatestToast());
        assertEquals(1, preferences.getUserId());
        assertEquals("Ana", preferences.getName());
        assertEquals("ranch123", preferences.getPwd());
        // Scans every captured log entry, skipping entries with a null message, to make sure the
        // password is never logged.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg != null && log.msg.contains("ranch123")));
        // Stays false because noBiometricHardware turned the offer off.
        assertFalse(preferences.isBiomatric());
        assertEquals(User.NORMAL, Constants.user);
    }

    @Test
    public void fingerprintIsOfferedAndUnlocksTheNextStart() {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(true);
        Activity login = start(LoginActivity.class);
        type(login, R.id.activity_login_et_sign_email, "ben@spanishpeaks.example");
        type(login, R.id.activity_login_et_sign_pwd, "peaks456");
        app.click(login, R.id.activity_login_btn_signin);
        // With biometrics available the sign-in shows an offer dialog first, so the click alone
        // doesn't reach the next screen.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.txtCancel).performClick();
        app.settle();
        // After cancelling, settle lets pending work finish and follow picks up the activity that
        // login moved to.
        assertEquals(IntroductionActivity.class, app.follow(login).getClass());
        assertEquals("ben@spanishpeaks.example", preferences.getEmail());

        // a biometric user who signed out is asked for the fingerprint, which signs in again with the saved password
        preferences.setFirstTime(false);
        // Together these flags describe a returning user who opted into fingerprint and is signed
        // out, which the startup screen should answer with a biometric prompt.
        preferences.setBiomatric(true);
        preferences.setLogin(false);
        // The launch stays on the startup screen while the prompt is pending.
        Activity startup = app.launch();
        assertEquals(StartupActivity.class, startup.getClass());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The 2 counts the sign-in from the form above plus the one the fingerprint triggers with
        // the saved password.
        app.awaitRequest("POST auth", 2);
        // Lands on the main screen rather than the introduction because first-time was set to
        // false.
        assertEquals(MainActivity.class, app.follow(startup).getClass());
        assertTrue(preferences.isLogin());
    }

    @Test
    public void mustChangePasswordLeadsToResetWhichChecksTheRules() {
        noBiometricHardware();
        Activity login = start(LoginActivity.class);
        type(login, R.id.activity_login_et_sign_email, "dan@spanishpeaks.example");
        type(login, R.id.activity_login_et_sign_pwd, "temp1");
        // This account is flagged to change its password, so sign-in opens the reset screen
        // instead of the introduction.
        Activity reset = app.click(login, R.id.activity_login_btn_signin);
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        assertTrue(preferences.isResetPassword());

        // Three characters is below the five-character minimum the message names.
        type(reset, R.id.activity_reset_password_edt_password, "abc");
        app.click(reset, R.id.activity_reset_password_btn);
        assertEquals("A minimum of five (5) characters is required for your new password", dialogMessage());
        type(reset, R.id.activity_reset_password_edt_password, "aspen2026");
        type(reset, R.id.activity_reset_password_edt_confirm_password, "aspen2025");
        app.click(reset, R.id.activity_reset_password_btn);
        assertEquals("The passwords you have entered do not match", dialogMessage());
        // Neither rule failure may reach the backend's password endpoint.
        assertFalse(app.backend.requests.contains("PUT profile/password"));

        type(reset, R.id.activity_reset_password_edt_confirm_password, "aspen2026");
        assertEquals(IntroductionActivity.class, app.click(reset, R.id.activity_reset_password_btn).getClass());
        assertFalse(preferences.isResetPassword());
        // The backend record for id "4" (ids are matched as strings) must hold the new password,
        // not only the local flag.
        assertEquals("aspen2026", app.backend.find("users", "id", "4").get("password").getAsString());
    }

    @Test
    public void joinUsCreatesTheAccountOfAnInvitation() {
        noBiometricHardware();
        Activity login = start(LoginActivity.class);
        app.click(login, R.id.activity_login_tab_btn_joinus);
        // The join-us tab must actually reveal its form before fields are typed into it.
        assertTrue(login.findViewById(R.id.activity_login_joinus_view).isShown());
        type(login, R.id.activity_login_et_first_name, "Erin");
        type(login, R.id.activity_login_et_last_name, "Fox");
        type(login, R.id.activity_login_et_number, "719-555-0199");
        type(login, R.id.activity_login_et_email, "erin@spanishpeaks.example");
        type(login, R.id.activity_login_et_password, "foxes99");
        app.click(login, R.id.activity_login_btn_sign_up);
        assertEquals(login.getString(R.string.check_email_box), dialogMessage());
        // Every other field is filled but the passcode is empty, so the check_email_box alert is
        // shown and nothing is sent.
        assertTrue(app.backend.requests.isEmpty());

        type(login, R.id.activity_login_et_passcode, "SPR-4471");
        assertEquals(IntroductionActivity.class, app.click(login, R.id.activity_login_btn_sign_up).getClass());
        assertEquals("erin@spanishpeaks.example", preferences.getEmail());
        // The account exists on the backend with the last name as typed.
        assertEquals("Fox", app.backend.find("users", "email", "erin@spanishpeaks.example").get("last_name").getAsString());
    }

    @Test
    public void typedSignUpFieldsStayWhenTheUserLeavesAndComesBack() {
        // e.g. to the mail app for the invitation's passcode
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.activity_login_tab_btn_joinus).performClick();
        type(login.get(), R.id.activity_login_et_first_name, "Erin");
        // This chain keeps the same activity instance, so only its lifecycle callbacks could reset
        // the tab or clear the typed text.
        login.pause().stop().restart().start().resume();
        assertTrue(login.get().findViewById(R.id.activity_login_joinus_view).isShown());
        assertEquals("Erin", ((EditText) login.get().findViewById(R.id.activity_login_et_first_name)).getText().toString());

        // The retailer sign-up screen is started with a "retail_Id" extra, passed as a string.
        ActivityController<SignUpFollowActivity> signUp = Robolectric.buildActivity(SignUpFollowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignUpFollowActivity.class).putExtra("retail_Id", "31")).setup();
        type(signUp.get(), R.id.activity_signup_follow_et_fname, "Gus");
        signUp.pause().stop().restart().start().resume();
        assertEquals("Gus", ((EditText) signUp.get().findViewById(R.id.activity_signup_follow_et_fname)).getText().toString());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        Activity login = start(LoginActivity.class);
        app.click(login, R.id.activity_login_btn_forgot_pwd);
        // Cast to the AppCompat dialog so its positive button can be fetched and clicked.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_forgot_pwd_et_email)).setText("cora@spanishpeaks.example");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals("Email with a reset token was sent successfully", ShadowToast.getTextOfLatestToast());
        // The user with id "3" gains a reset_token field on the backend.
        assertTrue(app.backend.find("users", "id", "3").has("reset_token"));
    }

    @Test
    public void introPagesToTheEndThenHome() {
        app.signIn(2);
        // Forces the introduction to run even though the user is already signed in.
        preferences.setFirstTime(true);
        Activity intro = start(IntroductionActivity.class);
        Activity shown = intro;
        // Clicks the right arrow until a click returns something other than the intro, at most
        // five times, so the loop ends even if the last page never leaves.
        for (int page = 0; page < 5 && shown == intro; page++) {
            shown = app.click(intro, R.id.activity_introduction_iv_right);
        }
        assertEquals(MainActivity.class, shown.getClass());
        // Reaching the end clears the first-time flag, so the intro is not shown again.
        assertFalse(preferences.isFirstTime());
    }

    @Test
    public void retailerSignUpChecksPasswordsThenFollowsTheRetailer() {
        noBiometricHardware();
        Activity signUp = app.start(new Intent(RuntimeEnvironment.getApplication(), SignUpFollowActivity.class).putExtra("retail_Id", "31"));
        type(signUp, R.id.activity_signup_follow_et_fname, "Gus");
        type(signUp, R.id.activity_signup_follow_et_lname, "Hale");
        type(signUp, R.id.activity_signup_follow_et_sign_email, "gus@example.com");
        type(signUp, R.id.activity_signup_follow_et_sign_pwd, "trail123");
        type(signUp, R.id.activity_signup_follow_et_sign_cnfrm_pwd, "trail124");
        app.click(signUp, R.id.activity_signup_follow_btn_signup);
        // Mismatched password and confirmation give the confirm_password_alert string with no
        // request sent.
        assertEquals(signUp.getString(R.string.confirm_password_alert), dialogMessage());
        assertTrue(app.backend.requests.isEmpty());

        type(signUp, R.id.activity_signup_follow_et_sign_cnfrm_pwd, "trail123");
        assertEquals(IntroductionActivity.class, app.click(signUp, R.id.activity_signup_follow_btn_signup).getClass());
        JsonObject user = app.backend.find("users", "email", "gus@example.com");
        // The new user's id must be in retailer 31's members array; contains compares JSON
        // elements, so the id's JSON type has to match too.
        assertTrue(app.backend.find("retails", "id", "31").getAsJsonArray("members").contains(user.get("id")));
        assertEquals("gus@example.com", preferences.getEmail());
    }

    @Test
    public void expiredSessionReturnsToTheStartScreen() {
        preferences.setUserToken("expired-token");
        preferences.setEmail("ana@spanishpeaks.example");
        // Called after the token and email are set and before any screen sends a request.
        com.quadazo.spanishpeaks.rest.ApiClient.setClient();
        Activity reset = start(ResetPasswordActivity.class);
        type(reset, R.id.activity_reset_password_edt_password, "aspen2026");
        type(reset, R.id.activity_reset_password_edt_confirm_password, "aspen2026");
        // A password change with an expired session sends the user back to the startup screen.
        assertEquals(StartupActivity.class, app.click(reset, R.id.activity_reset_password_btn).getClass());
        assertTrue(preferences.getUserToken().isEmpty());
        assertTrue(preferences.getEmail().isEmpty());
        // The expiry is handled silently, with no alert left open.
        assertNull(dialogMessage());
    }
}
