/*
 * Sets a new password for the signed-in user. The two fields are checked in order, and only the
 * first failed rule shows an alert. A valid password is posted with the stored user token to
 * updatePassword. On success the reset flag is cleared and the new password stored, and the user
 * continues to the main or introduction screen as a NORMAL user.
 */
package com.quadazo.spanishpeaks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.app.RanchLifeApplication;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.introduction.IntroductionActivity;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.utils.CommonUtils;
import com.quadazo.spanishpeaks.utils.Constants;
import com.quadazo.spanishpeaks.utils.User;

public class ResetPasswordActivity extends FragmentActivity implements View.OnClickListener {

    private UserPreferences preferences;
    private EditText passwordEditText, confirmPasswordEditText;
    /**
     * Read once in onCreate and sent with the update request.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        RanchLifeApplication.getInstance().trackScreen(this, "Reset Password View");
        preferences = UserPreferences.getInstance();
        token = preferences.getUserToken();

        passwordEditText = findViewById(R.id.activity_reset_password_edt_password);
        confirmPasswordEditText = findViewById(R.id.activity_reset_password_edt_confirm_password);

        findViewById(R.id.activity_reset_password_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_reset_password_btn:
                validatePassword();
                break;
        }
    }

    private void validatePassword() {
        String password = passwordEditText.getText().toString().trim();
        String confirmPassword = confirmPasswordEditText.getText().toString().trim();

        boolean isValidate = true;

        // The checks run as an else-if chain, so only one alert shows, e.g. "abc"/"abc" fails the
        // length rule, and "abcde"/"abcdf" reaches the mismatch rule.
        if (TextUtils.isEmpty(password)) {
            isValidate = false;
            showAlertDialog(this, getResources().getString(R.string.app_name), "Enter password");
        } else if (!TextUtils.isEmpty(password) && password.length() < 5) {
            isValidate = false;
            showAlertDialog(this, getResources().getString(R.string.app_name), "A minimum of five (5) characters is required for your new password");
        } else if (TextUtils.isEmpty(confirmPassword)) {
            isValidate = false;
            showAlertDialog(this, getResources().getString(R.string.app_name), "Enter confirm password");
        } else if (!TextUtils.isEmpty(confirmPassword) && confirmPassword.length() < 5) {
            isValidate = false;
            showAlertDialog(this, getResources().getString(R.string.app_name), "A minimum of five (5) characters is required for your new password");
        } else if (!password.equals(confirmPassword)) {
            isValidate = false;
            showAlertDialog(this, getResources().getString(R.string.app_name), "The passwords you have entered do not match");
        }

        if (isValidate) {
            CommonUtils.dismissKeyboard(this);
            updatePassword(password);
        }
    }

    private void updatePassword(final String password) {
        // Shows the progress indicator before the request.
        startIndicator();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        JsonObject object = new JsonObject();
        // Request body: {"token": stored user token, "password": new password}.
        object.addProperty("token", token);
        object.addProperty("password", password);
        apiInterface.updatePassword(object).enqueue(new ApiCallback<JsonObject>(this) {
            @Override
            public void onSuccess(JsonObject response) {
                // Both preference writes happen before navigation, so they are saved even though
                // the activity finishes right after.
                preferences.setResetPassword(false);
                preferences.setPwd(password);
                goToHome();
            }
        });
    }

    private void goToHome() {
        UserPreferences preferences = UserPreferences.getInstance();
        // Marks the session as a normal user before routing.
        Constants.user = User.NORMAL;
        // When isFirstTime is false the user goes to MainActivity; otherwise they go to
        // IntroductionActivity. No task flags are added here, and finish() removes only this
        // screen.
        if (!preferences.isFirstTime()) {
            startActivity(new Intent(ResetPasswordActivity.this, MainActivity.class));
        } else {
            startActivity(new Intent(ResetPasswordActivity.this, IntroductionActivity.class));
        }
        overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
        finish();
    }
}
