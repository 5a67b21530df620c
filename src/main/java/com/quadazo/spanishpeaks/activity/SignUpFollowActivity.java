/*
 * Collects a new member's first name, last name, email and password twice, checks them locally,
 * and posts them with an optional retail id to the sign-up endpoint. A successful response goes to
 * setUserData. It wipes the stored preferences, copies each field the server sent into them, and
 * then opens either the reset-password screen or the home flow. goToHome picks MainActivity or
 * IntroductionActivity from the first-time flag and finishes this screen. Touching anywhere
 * outside a text box hides the keyboard.
 */
package com.quadazo.spanishpeaks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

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
import com.quadazo.spanishpeaks.utils.Constants;
import com.quadazo.spanishpeaks.utils.User;

import retrofit2.Call;

public class SignUpFollowActivity extends FragmentActivity implements
        TextWatcher,View.OnClickListener {

    /**
     * etJoinEmail and etSignEmail are bound to the same view id, as are etJoinPwd and etSignPwd,
     * so both names read and clear the same box.
     */
    private EditText etJoinFName, etJoinLName, etJoinEmail, etJoinPwd,
            etConfirmPass,etSignEmail,etSignPwd;

    private UserPreferences preferences;
    /**
     * Sent as retail_id in the sign-up body; it stays null unless the launching intent carries a
     * retail_Id extra.
     */
    String retail_Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RanchLifeApplication.getInstance().trackScreen(this, "Login View");
        preferences = UserPreferences.getInstance();
        setContentView(R.layout.activity_sign_up_follow);

        etSignEmail = findViewById(R.id.activity_signup_follow_et_sign_email);
        etSignEmail.addTextChangedListener(this);

        etSignPwd = findViewById(R.id.activity_signup_follow_et_sign_pwd);
        etSignPwd.addTextChangedListener(this);

        findViewById(R.id.activity_signup_follow_btn_signup).setOnClickListener(this);
        findViewById(R.id.ivBackSignUpFollow).setOnClickListener(this);

        etJoinFName = findViewById(R.id.activity_signup_follow_et_fname);
        etJoinFName.addTextChangedListener(this);
        etJoinLName = findViewById(R.id.activity_signup_follow_et_lname);
        etJoinLName.addTextChangedListener(this);
        // Same view as etSignEmail above; signUp reads the email through this name.
        etJoinEmail = findViewById(R.id.activity_signup_follow_et_sign_email);
        etJoinEmail.addTextChangedListener(this);
        etJoinPwd = findViewById(R.id.activity_signup_follow_et_sign_pwd);
        etJoinPwd.addTextChangedListener(this);
        etConfirmPass = findViewById(R.id.activity_signup_follow_et_sign_cnfrm_pwd);
        etConfirmPass.addTextChangedListener(this);

        // Must run after setContentView so that the whole inflated tree under parent_view is there
        // to receive the keyboard-hiding touch listeners.
        setupUI(findViewById(R.id.parent_view));
        initializeView();

        if (getIntent().getStringExtra("retail_Id") != null) {
            retail_Id = getIntent().getStringExtra("retail_Id");
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen directly, the same as the back icon handled in onClick.
        finish();
    }

    private void initializeView() {
        etJoinFName.setText("");
        etJoinLName.setText("");
        etJoinEmail.setText("");
        etJoinPwd.setText("");
        etConfirmPass.setText("");

        etSignEmail.setText("");
        etSignPwd.setText("");
    }
    public void hideSoftKeyboard() {
        try {
            // getCurrentFocus() returns null when no view has focus; the catch swallows that
            // exception, so a tap with nothing focused does nothing.
            InputMethodManager inputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Walks the view tree depth first. Every view that isn't an EditText gets a touch listener
     * that hides the keyboard, and each ViewGroup recurses into its children, so nested layouts
     * are covered too.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false leaves the touch unconsumed, so clicks and scrolls on the
                    // view still reach their normal handlers.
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
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * The three watcher callbacks are empty, so the listeners added in onCreate do not react to
     * typing.
     */
    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.activity_signup_follow_btn_signup:
                signUp();
                break;
            case R.id.ivBackSignUpFollow:
                finish();
                break;

            default:
                // Any other view that uses this activity as its click listener crashes here; only
                // the sign-up button and the back icon are expected.
                throw new RuntimeException("Unhandled action");
        }
    }

    /**
     * Checks run in order and stop at the first failure. Any empty name, email or password shows
     * the all-fields alert. Then an empty or mismatched confirmation shows the password alert. The
     * comparison is exact, so "abc" and "abc " differ and no request is sent.
     */
    private void signUp() {
        String firstName = etJoinFName.getText().toString();
        String lastName = etJoinLName.getText().toString();
        String email = etJoinEmail.getText().toString();
        String password = etJoinPwd.getText().toString();
        String confirmPassword = etConfirmPass.getText().toString();

        if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || password.isEmpty()) {
            showAlertDialog(this,
                    getResources().getString(R.string.loggin_alert_title),
                    getString(R.string.check_all_fileds));
            return;
        }
        if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
            showAlertDialog(this,
                    getResources().getString(R.string.loggin_alert_title),
                    getString(R.string.confirm_password_alert));
            return;
        }
        // Builds {"user":{email, first_name, last_name, confirm_password, password}, "retail_id":
        // retail_Id} as the request body.
        JsonObject userObject = new JsonObject();
        userObject.addProperty("email", email);
        userObject.addProperty("first_name", firstName);
        userObject.addProperty("last_name", lastName);
        userObject.addProperty("confirm_password", confirmPassword);
        userObject.addProperty("password", password);
        JsonObject mainJsonObject = new JsonObject();
        mainJsonObject.add("user", userObject);
        mainJsonObject.addProperty("retail_id", retail_Id);
        callSignUpApi(mainJsonObject);

    }

    private void callSignUpApi(JsonObject mainJsonObject) {
        startIndicator();
        ApiInterface apiService = ApiClient.getClient()
                .create(ApiInterface.class);
        Call<UserResponse> call = apiService.singUpFollow(mainJsonObject);
        // enqueue runs the request asynchronously. Only onSuccess is overridden here, so every
        // other outcome is left to ApiCallback.
        call.enqueue(new ApiCallback<UserResponse>(this) {
            @Override
            public void onSuccess(UserResponse userResponse) {
                OUser user = userResponse.users;
                setUserData(user);
            }
        });

    }

    /**
     * reset() runs first so values from an earlier account are not kept. After it, each field is
     * written only when the server sent it; otherwise the value reset left stays.
     */
    private void setUserData(OUser user) {
        preferences.reset();
        ApiClient.setClient();

        if (user.id != null)
            preferences.setUserId(user.id);
        if (user.email != null)
            preferences.setEmail(user.email);
        if (user.pwd != null)
            preferences.setPwd(user.pwd);
        if (user.firstName != null)
            preferences.setName(user.firstName);
        if (user.lastName != null) {
            preferences.setSurname(user.lastName);
        }
        if (user.picture != null)
            preferences.setProfilePicture(user.picture);
        if (user.userType != null)
            preferences.setUserType(user.userType);
        if (user.token != null)
            preferences.setUserToken(user.token);
        if (user.followers != null)
            preferences.setFollowers(user.followers);
        if (user.isSearchable != null)
            preferences.setSearchable(user.isSearchable);
        if (user.suggestedOptions != null)
            preferences.setSuggestedOptions(new Gson().toJson(user.suggestedOptions));
        if (user.getHidemenus() != null)
            preferences.setHiddenMenu(new Gson().toJson(user.getHidemenus()));
        if (user.getRoles() != null)
            preferences.setRoles(new Gson().toJson(user.getRoles()));
        if (user.timeZone != null) {
            preferences.setTimeZone(user.timeZone);
        }
        // Privacy is written only when all three flags are present; if any one is null, none of
        // them is stored.
        if (user.isPhonePrivacy != null && user.isEmailPrivacy != null && user.isAddressPrivacy != null) {
            preferences.setPrivacy(user.isPhonePrivacy, user.isEmailPrivacy, user.isAddressPrivacy);
        }

        // A week count of 0 is treated as not sent, so the value left by reset stays.
        if (user.getVisible_place_calendar_weeks() != 0) {
            preferences.setVisible_place_calendar_weeks(user.getVisible_place_calendar_weeks());
        }

        // Both branches clear the biometric and login flags; SplashActivity reads these flags,
        // together with resetPassword, on the next launch to choose the first screen.
        if (user.mustChangePassword) {
            preferences.setBiomatric(false);
            preferences.setLogin(false);
            preferences.setResetPassword(true);
            // This screen is not finished on this path, so backing out of the reset screen returns
            // to the form.
            goToResetPassword(user.token);
        } else {
            preferences.setBiomatric(false);
            preferences.setLogin(false);
            ApiClient.setClient();
            preferences.setResetPassword(false);
            preferences.setGuest(false);
            // The message uses the email read back from preferences, not the typed one.
            Toast.makeText(this,
                    String.format(getString(R.string.logged_in_successfully),
                            preferences.getEmail()), Toast.LENGTH_LONG).show();
            goToHome();
        }
    }

    private void goToHome() {
        UserPreferences pref = UserPreferences.getInstance();
        // Sets the shared user mode to NORMAL before either screen is launched.
        Constants.user = User.NORMAL;
        if (!pref.isFirstTime()) {
            Intent i = new Intent(this, MainActivity.class);
            // finish() below removes this screen, so going back from the next screen doesn't
            // return to the form.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            Intent i = new Intent(this, IntroductionActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        // Must follow startActivity so that the slide animation applies to that transition.
        overridePendingTransition(R.anim.slide_left_to_right_in,
                R.anim.slide_left_to_right_out);
        finish();
    }

    private void goToResetPassword(String userToken) {
        Intent i = new Intent(this, ResetPasswordActivity.class);


        startActivity(i);

        overridePendingTransition(R.anim.slide_left_to_right_in,
                R.anim.slide_left_to_right_out);

    }
}
