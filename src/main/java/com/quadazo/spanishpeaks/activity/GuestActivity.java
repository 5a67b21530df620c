/*
 * Signs a guest in with a passcode. The trimmed code is checked for emptiness and then posted with
 * the device token to the guest-login endpoint. On success the returned user fields are written to
 * UserPreferences and the shared API client is reset. The screen then routes to the main screen or
 * to the introduction, based on the first-time flag. Pressing back returns to StartupActivity.
 */
package com.quadazo.spanishpeaks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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
import com.quadazo.spanishpeaks.ui.CustomFonts.EditText;
import com.quadazo.spanishpeaks.utils.CommonUtils;
import com.quadazo.spanishpeaks.utils.Constants;
import com.quadazo.spanishpeaks.utils.User;

public class GuestActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Preferences singleton: it supplies the device token for the request, and the login response
     * fields are written back into it.
     */
    private UserPreferences preferences;
    private EditText passCodeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest);
        RanchLifeApplication.getInstance().trackScreen(this, "Guest Login View");
        preferences = UserPreferences.getInstance();

        passCodeEditText = findViewById(R.id.activity_guest_edt_passphrase);

        findViewById(R.id.activity_guest_btn_signin).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_guest_btn_signin:
                // Only the sign-in button is wired to this listener, so there is only one case.
                validatePassCode();
                break;
        }
    }

    private void validatePassCode() {
        // Trimming makes a code of only spaces count as empty, e.g. "  " becomes "" and shows the
        // alert instead of calling the server.
        String passcode = passCodeEditText.getText().toString().trim();
        boolean isValidate = true;

        if (TextUtils.isEmpty(passcode)) {
            isValidate = false;
            showAlertDialog(this, getResources().getString(R.string.app_name), "Enter Guest Code");
        }

        if (isValidate) {
            // Only reached with a non-empty code; the keyboard is hidden before the request
            // starts.
            CommonUtils.dismissKeyboard(this);
            guestLogin(passcode);
        }
    }

    private void guestLogin(final String passcode) {
        startIndicator();

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        JsonObject object = new JsonObject();
        // Request body: {"passcode": code, "device_token": stored token, "device_type":
        // "Android"}.
        object.addProperty("passcode", passcode);
        object.addProperty("device_token", preferences.getDeviceToken());
        object.addProperty("device_type", "Android");
        apiInterface.doGuestLogin(object).enqueue(new ApiCallback<UserResponse>(this) {
            @Override
            public void onSuccess(UserResponse response) {
                OUser user = response.users;
                // isGuest is always stored; each field below is written only when present, so a
                // missing field keeps the value saved earlier.
                preferences.setGuest(user.isGuest);
                if (user.picture != null)
                    preferences.setProfilePicture(user.picture);
                if (user.token != null)
                    preferences.setUserToken(user.token);
                if (user.guestExperienceName != null)
                    preferences.setGuestName(user.guestExperienceName);
                if (user.timeZone != null)
                    preferences.setTimeZone(user.timeZone);
                // Zero is treated as "not sent"; a week count of 0 leaves the stored value
                // unchanged.
                if (user.getVisible_place_calendar_weeks() != 0)
                    preferences.setVisible_place_calendar_weeks(user.getVisible_place_calendar_weeks());

                // The client reset runs after the new user token has been stored above; keep this
                // order when moving these lines.
                ApiClient.setClient();
                goToHome();
            }
        });
    }

    private void goToHome() {
        UserPreferences preferences = UserPreferences.getInstance();
        // Sets the global user kind to GUEST before leaving the screen.
        Constants.user = User.GUEST;
        // When isFirstTime is false the user goes to MainActivity; when it is true they go to
        // IntroductionActivity.
        if (!preferences.isFirstTime()) {
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            startActivity(new Intent(this, IntroductionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
        // Finishing removes the login screen, so back from home cannot return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes to StartupActivity explicitly rather than just popping this screen, then this
        // screen finishes.
        startActivity(new Intent(this, StartupActivity.class));
        overridePendingTransition(R.anim.slide_right_to_leftt_in, R.anim.slide_left_to_right_out);
        finish();
    }
}
