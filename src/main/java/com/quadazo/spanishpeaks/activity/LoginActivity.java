/*
 * Runs the screen where a person signs in, registers, asks for a password-reset email or continues
 * as a guest, with currentTab and switchTab choosing which of the two form panels is visible.
 * Sign-in and sign-up send JSON through the REST client, and on success both hand the returned
 * user to setUserData. setUserData first clears the stored preferences, then either saves the user
 * at once (device without biometric hardware) or opens a fingerprint dialog whose choices lead to
 * the same saving steps. The biometric flag ends up true only when the biometric prompt succeeds.
 * After saving, the user is sent to the password reset screen, the introduction or the main
 * screen. onResume skips the form when an email is already stored and the biometric flag is off.
 */
package com.quadazo.spanishpeaks.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.app.RanchLifeApplication;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.introduction.IntroductionActivity;
import com.quadazo.spanishpeaks.model.OUser;
import com.quadazo.spanishpeaks.model.UserResponse;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewBold;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewLight;
import com.quadazo.spanishpeaks.utils.CommonUtils;
import com.quadazo.spanishpeaks.utils.Constants;
import com.quadazo.spanishpeaks.utils.User;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers itself as the click listener for every button it wires up and as the text watcher for
 * every form field; the three watcher callbacks are empty, so typing triggers nothing here.
 */
public class LoginActivity extends FragmentActivity implements TextWatcher, View.OnClickListener {

    /**
     * 0 shows the sign-in panel and 1 the join panel; switchTab changes nothing for any other
     * value.
     */
    private int currentTab = 0;

    private LinearLayout viewSign;
    private TextView btnTapSign;
    private LinearLayout tapSign;
    private EditText etSignEmail;
    private EditText etSignPwd;
    private LinearLayout viewJoin;
    private TextView btnTapJoin;
    private LinearLayout tapJoin;
    private TextViewLight txtVersionCode;

    private EditText etJoinFName;
    private EditText etJoinLName;
    private EditText etJoinPhoneNumber;
    private EditText etJoinEmail;
    private EditText etJoinPwd;
    private EditText etJoinPsscode;

    /**
     * Request code that onRequestPermissionsResult compares against.
     */
    private static final int LOCATION_PERMISSION_ID = 1001;

    private UserPreferences preferences;
    /**
     * Single background thread handed to BiometricPrompt, which delivers its authentication
     * callbacks on it; those callbacks therefore post UI work through runOnUiThread. It is shut
     * down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RanchLifeApplication.getInstance().trackScreen(LoginActivity.this, "Login View");

        // Must be assigned here because onResume reads preferences, and onCreate always runs
        // before the first onResume.
        preferences = UserPreferences.getInstance();
        setContentView(R.layout.activity_login);

        viewSign = findViewById(R.id.activity_login_signin_view);
        btnTapSign = findViewById(R.id.activity_login_tab_btn_signin);
        btnTapSign.setOnClickListener(this);
        tapSign = findViewById(R.id.activity_login_tab_sign);

        etSignEmail = findViewById(R.id.activity_login_et_sign_email);
        // The same listener object is added to each field below; the activity's own empty watcher
        // methods receive every edit.
        etSignEmail.addTextChangedListener(this);
        etSignPwd = findViewById(R.id.activity_login_et_sign_pwd);
        etSignPwd.addTextChangedListener(this);

        findViewById(R.id.activity_login_btn_signin).setOnClickListener(this);
        findViewById(R.id.activity_login_btn_forgot_pwd).setOnClickListener(this);

        txtVersionCode = findViewById(R.id.txtVersionCode);

        viewJoin = findViewById(R.id.activity_login_joinus_view);
        btnTapJoin = findViewById(R.id.activity_login_tab_btn_joinus);
        btnTapJoin.setOnClickListener(this);
        tapJoin = findViewById(R.id.activity_login_tab_join);

        etJoinFName = findViewById(R.id.activity_login_et_first_name);
        etJoinFName.addTextChangedListener(this);
        etJoinLName = findViewById(R.id.activity_login_et_last_name);
        etJoinLName.addTextChangedListener(this);
        etJoinPhoneNumber = findViewById(R.id.activity_login_et_number);
        etJoinPhoneNumber.addTextChangedListener(this);
        etJoinEmail = findViewById(R.id.activity_login_et_email);
        etJoinEmail.addTextChangedListener(this);
        etJoinPwd = findViewById(R.id.activity_login_et_password);
        etJoinPwd.addTextChangedListener(this);
        etJoinPsscode = findViewById(R.id.activity_login_et_passcode);
        etJoinPsscode.addTextChangedListener(this);
        findViewById(R.id.activity_login_btn_sign_up).setOnClickListener(this);

        findViewById(R.id.activity_login_btn_guest_sign_in).setOnClickListener(this);
        // Clearing the fields calls setText(""), which fires the empty watcher callbacks and has
        // no other effect.
        initializeView();
        currentTab = 0;
        // The screen always opens on the sign-in tab, whatever tab was showing before a
        // recreation, because currentTab is not saved in onSaveInstanceState.
        switchTab();
        // Walks the whole view tree under parent_view so that touching any non-input view hides
        // the soft keyboard.
        setupUI(findViewById(R.id.parent_view));
        // show the application version on top of view
        txtVersionCode.setText("Ver. 3.0");
    }


    /**
     * Throws an unchecked exception on every call, which ends the app unless a caller catches it.
     */
    public void forceCrash() {
        throw new RuntimeException("This is a crash");
    }

    /**
     * Back does not return to the previous screen: it starts StartupActivity with a slide
     * animation, and finishAffinity closes this activity and those below it in the task, so
     * pressing back on the startup screen cannot come back here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(LoginActivity.this, StartupActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_to_leftt_in, R.anim.slide_left_to_right_out);
        finishAffinity();

    }

    /**
     * Shows the chosen panel and hides the other, dims the inactive tab button to half opacity,
     * and fades the active tab's indicator from alpha 0 to 1 with the default animation duration.
     */
    private void switchTab() {
        if (currentTab == 0) {
            viewSign.setVisibility(View.VISIBLE);
            viewJoin.setVisibility(View.GONE);
            btnTapSign.setAlpha(1f);
            btnTapJoin.setAlpha(0.5f);
            tapSign.setVisibility(View.VISIBLE);
            tapSign.setAlpha(0f);
            tapSign.animate().alpha(1f);
            tapJoin.setVisibility(View.GONE);
        } else if (currentTab == 1) {
            viewSign.setVisibility(View.GONE);
            viewJoin.setVisibility(View.VISIBLE);
            btnTapSign.setAlpha(0.5f);
            btnTapJoin.setAlpha(1f);
            tapSign.setVisibility(View.GONE);
            tapJoin.setVisibility(View.VISIBLE);
            tapJoin.setAlpha(0f);
            tapJoin.animate().alpha(1f);
        }
    }

    /**
     * Empties all eight input fields of both panels.
     */
    private void initializeView() {
        etJoinFName.setText("");
        etJoinLName.setText("");
        etJoinPhoneNumber.setText("");
        etJoinEmail.setText("");
        etJoinPwd.setText("");
        etJoinPsscode.setText("");
        etSignEmail.setText("");
        etSignPwd.setText("");

    }

    // method for hide keyboard
    public void hideSoftKeyboard() {
        // getCurrentFocus() returns null when no view has focus; the resulting
        // NullPointerException falls into the catch below, so a touch with nothing focused only
        // prints a stack trace.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // function to perform closing of edittext when user click on another view item
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false leaves the touch event unconsumed, so buttons still receive
                    // their clicks after the keyboard is hidden.
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty stored email with the biometric flag off means an earlier login saved the
        // user without biometrics, so the form is skipped and the user goes straight to home. With
        // the flag on, the screen stays so the login can go through the biometric path again.
        if (!preferences.getEmail().isEmpty()) {
            if (!preferences.isBiomatric()) {
                goToHome();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the executor from accepting further tasks; tasks it already holds still run.
        executor.shutdown();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The default branch throws for any view not handled
        // here, so any new view given this listener needs its own case.
        switch (v.getId()) {
            case R.id.activity_login_tab_btn_signin:
                currentTab = 0;
                switchTab();
                break;
            case R.id.activity_login_tab_btn_joinus:
                currentTab = 1;
                switchTab();
                break;
            case R.id.activity_login_btn_signin:
                signIn();
                break;
            case R.id.activity_login_btn_sign_up:
                signUp();
                break;
            case R.id.activity_login_btn_forgot_pwd:
                openPwdDialog();
                break;
            // send Anonymous User to Guest activity
            case R.id.activity_login_btn_guest_sign_in:
                goToGuestHome();
                break;
            default:
                throw new RuntimeException("Unhandled action");
        }
    }

    /**
     * Reads all six join fields without trimming, so a field holding only spaces counts as filled.
     * The five profile fields are checked first with one message; the passcode is checked
     * separately with another. Example: everything filled except the passcode shows the
     * check_email_box message and sends nothing.
     */
    private void signUp() {
        String firstName = etJoinFName.getText().toString();
        String lastName = etJoinLName.getText().toString();
        String phone = etJoinPhoneNumber.getText().toString();
        String email = etJoinEmail.getText().toString();
        String password = etJoinPwd.getText().toString();
        String passcode = etJoinPsscode.getText().toString();
        if (firstName.isEmpty() || lastName.isEmpty() || phone.isEmpty() || email.isEmpty() || password.isEmpty()) {
            showAlertDialog(LoginActivity.this, getResources().getString(R.string.loggin_alert_title), getString(R.string.check_all_fileds));
            return;
        }
        if (passcode.isEmpty()) {
            showAlertDialog(LoginActivity.this, getResources().getString(R.string.loggin_alert_title), getString(R.string.check_email_box));
            return;
        }

        // The request body has the shape {"user": {email, first_name, last_name, phone, password,
        // token}}, where the passcode travels under the key "token".
        JsonObject userObject = new JsonObject();
        userObject.addProperty("email", email);
        userObject.addProperty("first_name", firstName);
        userObject.addProperty("last_name", lastName);
        userObject.addProperty("phone", phone);
        userObject.addProperty("password", password);
        userObject.addProperty("token", passcode);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("user", userObject);

        callSignUpApi(jsonObject);

    }

    /**
     * Starts the indicator and enqueues the request asynchronously; only the success callback is
     * overridden here. Unlike signIn, it does not copy the typed password into the returned user,
     * so setUserData stores a password only if the response itself carries one.
     */
    private void callSignUpApi(JsonObject jsonObject) {
        startIndicator();
        ApiClient.getClient().create(ApiInterface.class).doRegister(jsonObject).enqueue(new ApiCallback<UserResponse>(this) {
            @Override
            public void onSuccess(UserResponse response) {
                OUser users = response.users;
                setUserData(users);
            }
        });
    }

    /**
     * Only empty email or password is rejected; no format check is made before the request.
     */
    private void signIn() {
        String email = etSignEmail.getText().toString();
        // Declared final because the anonymous callback below captures it.
        final String password = etSignPwd.getText().toString();
        if (email.equals("") || password.equals("")) {
            showAlertDialog(LoginActivity.this, getResources().getString(R.string.loggin_alert_title), getString(R.string.check_email_pwd));
            return;
        }

        CommonUtils.dismissKeyboard(LoginActivity.this);
        startIndicator();
        ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);

        // Unlike sign-up, the login body is a flat object, not wrapped under "user", and also
        // carries the stored device token and the fixed device type "Android".
        JsonObject userObject = new JsonObject();
        userObject.addProperty("email", email);
        userObject.addProperty("password", password);
        userObject.addProperty("device_token", preferences.getDeviceToken());
        userObject.addProperty("device_type", "Android");
        ai.doLogin(userObject).enqueue(new ApiCallback<UserResponse>(this) {
            @Override
            public void onSuccess(UserResponse response) {
                OUser users = response.users;
                // Puts the typed password on the returned user so setUserData can store it; the
                // response alone does not supply it here.
                users.pwd = password;
                setUserData(users);
            }
        });
    }

    /**
     * Shared success step for sign-in and sign-up. preferences.reset() runs first, so any field
     * the response leaves null stays at its reset value instead of keeping the previous user's
     * data. Only the no-hardware status saves the user right away; every other status, including
     * hardware unavailable or nothing enrolled, goes to the fingerprint dialog.
     */
    private void setUserData(OUser users) {

        preferences.reset();
        ApiClient.setClient();
        int biometricLoginResponse = BiometricManager.from(this).canAuthenticate();

        // device has no biometric hardware: log in directly
        if (biometricLoginResponse == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
            // Each field is stored only when present. The same copy sequence appears in three more
            // places below (dialog cancel, prompt cancel, prompt success), so a new user field
            // must be added to all four.
            if (users.id != null) preferences.setUserId(users.id);
            if (users.email != null) preferences.setEmail(users.email);
            if (users.pwd != null) preferences.setPwd(users.pwd);
            if (users.firstName != null) preferences.setName(users.firstName);
            if (users.lastName != null) preferences.setSurname(users.lastName);
            if (users.picture != null) preferences.setProfilePicture(users.picture);
            if (users.userType != null) preferences.setUserType(users.userType);
            if (users.token != null) preferences.setUserToken(users.token);
            if (users.followers != null) preferences.setFollowers(users.followers);
            if (users.isSearchable != null) preferences.setSearchable(users.isSearchable);
            // Collection-valued fields are stored as JSON strings produced by Gson.
            if (users.suggestedOptions != null)
                preferences.setSuggestedOptions(new Gson().toJson(users.suggestedOptions));
            if (users.getHidemenus() != null)
                preferences.setHiddenMenu(new Gson().toJson(users.getHidemenus()));
            if (users.getRoles() != null) preferences.setRoles(new Gson().toJson(users.getRoles()));
            if (users.timeZone != null) preferences.setTimeZone(users.timeZone);
            // Privacy settings are stored only when all three flags are present; one null leaves
            // all three at their reset values.
            if (users.isPhonePrivacy != null && users.isEmailPrivacy != null && users.isAddressPrivacy != null)
                preferences.setPrivacy(users.isPhonePrivacy, users.isEmailPrivacy, users.isAddressPrivacy);

            // A week count of 0 is treated as absent and not stored.
            if (users.getVisible_place_calendar_weeks() != 0)
                preferences.setVisible_place_calendar_weeks(
                        users.getVisible_place_calendar_weeks()
                );

            // A required password change turns off the biometric and login flags, sets the reset
            // flag and opens the reset screen. This activity is not finished, so back on that
            // screen returns here.
            if (users.mustChangePassword) {
                preferences.setBiomatric(false);
                preferences.setLogin(false);
                preferences.setResetPassword(true);
                goToResetPassword(users.token);
            } else {
                //set Biometric Login false here and call setclient method
                preferences.setBiomatric(false);
                // With the biometric flag off and an email now stored, onResume will forward this
                // screen to home on any later resume.
                preferences.setLogin(false);

                ApiClient.setClient();
                preferences.setResetPassword(false);
                preferences.setGuest(false);
                // The logged_in_successfully format string receives the email just stored.
                Toast.makeText(this, String.format(getString(R.string.logged_in_successfully), preferences.getEmail()), Toast.LENGTH_LONG).show();
                goToHome();
            }
        } else {
            getFingerprintPermissionDialog(preferences, users);
        }
    }

    /**
     * Builds a dialog with one email field. An empty email sends nothing; either way the dialog is
     * dismissed right after OK, and the success toast appears later when the response arrives.
     */
    private void openPwdDialog() {
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_forgot_pwd, null);
        final EditText etEmail = dialog.findViewById(R.id.dialog_forgot_pwd_et_email);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this, R.style.MyAlertDialogStyle);
        alertDialog.setTitle("Forgot Password?");
        alertDialog.setView(dialog);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String email = etEmail.getText().toString();
                if (!email.isEmpty()) {
                    startIndicator();
                    ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
                    JsonObject userObject = new JsonObject();
                    ai.doForgot("password?email=" + Uri.encode(email), userObject).enqueue(new ApiCallback<Void>(LoginActivity.this) {
                        @Override
                        public void onSuccess(Void response) {
                            Toast.makeText(LoginActivity.this, "Email with a reset token was sent successfully", Toast.LENGTH_LONG).show();

                        }
                    });
                }
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Empty watcher callback, as are the two that follow; text changes have no effect on this
     * screen.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only LOCATION_PERMISSION_ID is matched, and its granted branch holds no statements, so
        // the result changes nothing in this class.
        switch (requestCode) {
            case LOCATION_PERMISSION_ID: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
        }
    }

    /**
     * Sets the global Constants.user to NORMAL before leaving. The local preferences shadows the
     * field but comes from the same getInstance call.
     */
    private void goToHome() {
        UserPreferences preferences = UserPreferences.getInstance();
        Constants.user = User.NORMAL;
        // First-time users go to IntroductionActivity, others to MainActivity; both get CLEAR_TOP
        // and NEW_TASK flags, and finish() removes this screen so back cannot return to it.
        if (!preferences.isFirstTime()) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(LoginActivity.this, IntroductionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
        finish();
    }

    /**
     * Does not finish this activity or change Constants.user, so back from the guest screen
     * returns to the login form.
     */
    private void goToGuestHome() {
        Intent intent = new Intent(LoginActivity.this, GuestActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
    }

    /**
     * Starts ResetPasswordActivity with no extras, leaving this activity on the stack.
     */
    private void goToResetPassword(String token) {
        Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
    }

    /**
     * Shows a custom dialog asking whether to use the fingerprint. It has a fully transparent
     * window background and cannot be dismissed with back or an outside touch, so the user must
     * pick one of its two buttons.
     */
    private void getFingerprintPermissionDialog(UserPreferences preferences, OUser users) {
        //set Client Here
        ApiClient.setClient();

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_use_fingerprint);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.setCancelable(false);

        TextViewBold txtUseFingerPrint = dialog.findViewById(R.id.txtUseFingerPrint);
        BiometricManager biometricManager = BiometricManager.from(this);
        TextViewBold txtCancel = dialog.findViewById(R.id.txtCancel);
        txtUseFingerPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // When the hardware is reported as temporarily unavailable, only a toast is shown:
                // the user is not stored and the screen stays, so the person has to sign in again.
                if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE) {
                    Toast.makeText(LoginActivity.this, "" + getResources().getString(R.string.please_try_after_sometime), Toast.LENGTH_SHORT).show();
                } else {
                    openFingerPrintScanner(preferences, users, LoginActivity.this);
                }
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel saves the user with the biometric flag off, matching the no-hardware path
                // in setUserData, including its toast.
                dialog.dismiss();

                if (users.id != null) {
                    preferences.setUserId(users.id);
                }
                if (users.email != null) {
                    preferences.setEmail(users.email);
                }
                if (users.pwd != null) {
                    preferences.setPwd(users.pwd);
                }
                if (users.firstName != null) {
                    preferences.setName(users.firstName);
                }
                if (users.lastName != null) {
                    preferences.setSurname(users.lastName);
                }
                if (users.picture != null) {
                    preferences.setProfilePicture(users.picture);
                }
                if (users.userType != null) {
                    preferences.setUserType(users.userType);
                }
                if (users.token != null) {
                    preferences.setUserToken(users.token);
                }
                if (users.followers != null) {
                    preferences.setFollowers(users.followers);
                }
                if (users.isSearchable != null) {
                    preferences.setSearchable(users.isSearchable);
                }
                if (users.suggestedOptions != null) {
                    preferences.setSuggestedOptions(new Gson().toJson(users.suggestedOptions));
                }

                if (users.getHidemenus() != null)
                    preferences.setHiddenMenu(new Gson().toJson(users.getHidemenus()));
                if (users.getRoles() != null) {
                    preferences.setRoles(new Gson().toJson(users.getRoles()));
                }

                if (users.timeZone != null) {
                    preferences.setTimeZone(users.timeZone);
                }
                if (users.isPhonePrivacy != null && users.isEmailPrivacy != null && users.isAddressPrivacy != null) {
                    preferences.setPrivacy(users.isPhonePrivacy, users.isEmailPrivacy, users.isAddressPrivacy);
                }
                //Add visible_place_calendar_weeks
                if (users.getVisible_place_calendar_weeks() != 0) {
                    preferences.setVisible_place_calendar_weeks(
                            users.getVisible_place_calendar_weeks()
                    );
                }

                // A required password change stores the reset flag, turns off the biometric and
                // login flags and returns before the normal home path.
                if (users.mustChangePassword) {
                    preferences.setResetPassword(true);
                    preferences.setBiomatric(false);
                    preferences.setLogin(false);
                    goToResetPassword(users.token);
                    return;
                }
                preferences.setBiomatric(false);
                preferences.setLogin(false);
                ApiClient.setClient();
                preferences.setResetPassword(false);
                preferences.setGuest(false);
                Toast.makeText(LoginActivity.this, String.format(getString(R.string.logged_in_successfully), preferences.getEmail()), Toast.LENGTH_LONG).show();
                goToHome();
            }
        });

        // setUserData calls this method only when the status is not no-hardware, so the dialog
        // shows unless the status changes between the two canAuthenticate calls.
        if (biometricManager.canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
            dialog.show();
        }
    }

    /**
     * Opens the system biometric prompt. Its callbacks run on the executor thread rather than the
     * main thread, which is why the alerts and toasts below are wrapped in runOnUiThread. mContext
     * is this activity and is used only to build the alerts.
     */
    private void openFingerPrintScanner(UserPreferences preferences, OUser users, Context mContext) {
        LoginActivity activity = this;
        BiometricPrompt biometricPrompt = new BiometricPrompt(LoginActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                // cancel button pressed: log in without biometrics
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {

                    if (users.id != null) {
                        preferences.setUserId(users.id);
                    }
                    if (users.email != null) {
                        preferences.setEmail(users.email);
                    }
                    if (users.pwd != null) {
                        preferences.setPwd(users.pwd);
                    }
                    if (users.firstName != null) {
                        preferences.setName(users.firstName);
                    }
                    if (users.lastName != null) {
                        preferences.setSurname(users.lastName);
                    }
                    if (users.picture != null) {
                        preferences.setProfilePicture(users.picture);
                    }
                    if (users.userType != null) {
                        preferences.setUserType(users.userType);
                    }
                    if (users.token != null) {
                        preferences.setUserToken(users.token);
                    }
                    if (users.followers != null) {
                        preferences.setFollowers(users.followers);
                    }
                    if (users.isSearchable != null) {
                        preferences.setSearchable(users.isSearchable);
                    }
                    if (users.suggestedOptions != null) {
                        preferences.setSuggestedOptions(new Gson().toJson(users.suggestedOptions));
                    }

                    if (users.getHidemenus() != null)
                        preferences.setHiddenMenu(new Gson().toJson(users.getHidemenus()));
                    if (users.getRoles() != null) {
                        preferences.setRoles(new Gson().toJson(users.getRoles()));
                    }

                    if (users.timeZone != null) {
                        preferences.setTimeZone(users.timeZone);
                    }
                    if (users.isPhonePrivacy != null && users.isEmailPrivacy != null && users.isAddressPrivacy != null) {
                        preferences.setPrivacy(users.isPhonePrivacy, users.isEmailPrivacy, users.isAddressPrivacy);
                    }
                    //Add visible_place_calendar_weeks
                    if (users.getVisible_place_calendar_weeks() != 0) {
                        preferences.setVisible_place_calendar_weeks(
                                users.getVisible_place_calendar_weeks()
                        );
                    }

                    if (users.mustChangePassword) {
                        preferences.setResetPassword(true);
                        preferences.setBiomatric(false);
                        preferences.setLogin(false);
                        goToResetPassword(users.token);
                        return;
                    }
                    preferences.setBiomatric(false);
                    preferences.setLogin(false);
                    ApiClient.setClient();
                    preferences.setResetPassword(false);
                    preferences.setGuest(false);
                    goToHome();
                }

                // No biometrics are enrolled on the device, so an alert asks the person to set
                // them up.
                if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorAlert(mContext);
                        }
                    });

                }
                // Temporary lockout after too many failed attempts: only a toast is shown and the
                // prompt is not reopened.
                if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, "" + getResources().getString(R.string.please_try_30_second), Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                // Permanent lockout: the alert's OK turns the biometric flag off.
                if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorAlertPermanentLock(mContext);
                        }
                    });

                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                if (users.id != null) {
                    preferences.setUserId(users.id);
                }
                if (users.email != null) {
                    preferences.setEmail(users.email);
                }
                if (users.pwd != null) {
                    preferences.setPwd(users.pwd);
                }
                if (users.firstName != null) {
                    preferences.setName(users.firstName);
                }
                if (users.lastName != null) {
                    preferences.setSurname(users.lastName);
                }
                if (users.picture != null) {
                    preferences.setProfilePicture(users.picture);
                }
                if (users.userType != null) {
                    preferences.setUserType(users.userType);
                }
                if (users.token != null) {
                    preferences.setUserToken(users.token);
                }
                if (users.followers != null) {
                    preferences.setFollowers(users.followers);
                }
                if (users.isSearchable != null) {
                    preferences.setSearchable(users.isSearchable);
                }


                if (users.suggestedOptions != null) {
                    preferences.setSuggestedOptions(new Gson().toJson(users.suggestedOptions));
                }
                if (users.getHidemenus() != null)
                    preferences.setHiddenMenu(new Gson().toJson(users.getHidemenus()));
                if (users.getRoles() != null) {
                    preferences.setRoles(new Gson().toJson(users.getRoles()));
                }
                if (users.timeZone != null) {
                    preferences.setTimeZone(users.timeZone);
                }
                if (users.isPhonePrivacy != null && users.isEmailPrivacy != null && users.isAddressPrivacy != null) {
                    preferences.setPrivacy(users.isPhonePrivacy, users.isEmailPrivacy, users.isAddressPrivacy);
                }
                //Add visible_place_calendar_weeks
                if (users.getVisible_place_calendar_weeks() != 0) {
                    preferences.setVisible_place_calendar_weeks(
                            users.getVisible_place_calendar_weeks()
                    );
                }

                if (users.mustChangePassword) {
                    preferences.setResetPassword(true);
                    preferences.setBiomatric(true);
                    preferences.setLogin(true);
                    goToResetPassword(users.token);
                } else {
                    preferences.setBiomatric(true);
                    preferences.setLogin(true);
                    //set Client here
                    ApiClient.setClient();
                    preferences.setResetPassword(false);
                    preferences.setGuest(false);
                    goToHome();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.please_reenter_biomatric), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // The prompt uses the app name as title and a cancel button text; pressing that button
        // arrives in onAuthenticationError as ERROR_NEGATIVE_BUTTON. The builder's build()
        // requires a negative button text here because device credentials are not allowed.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(getResources().getString(R.string.app_name)).setDescription(getResources().getString(R.string.verify_your_biomatric)).setNegativeButtonText(getResources().getString(R.string.cancel)).build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Non-cancelable notice shown when no biometrics are enrolled; its only button turns the
     * stored biometric flag off and closes the dialog.
     */
    private void showErrorAlert(Context mContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);
        builder.setTitle("Information");
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.please_set_your_biomatric));


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.setBiomatric(false);
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Same shape as showErrorAlert but for permanent lockout; OK likewise turns the biometric flag
     * off.
     */
    private void showErrorAlertPermanentLock(Context mContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);
        builder.setTitle("Information");
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.biometric_lock_due_to_many_attemp));


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.setBiomatric(false);
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
