/*
 * Startup screen that offers email login, guest login and, when biometric sign-in is enabled and
 * the login flag is off, a biometric prompt that signs in again with the email and password held
 * in UserPreferences. Guest login posts a passcode and device token, copies the returned user
 * fields into the shared preferences singleton and routes onward. Biometric callbacks run on this
 * activity's single-thread executor, so each view or dialog action inside them is posted back with
 * runOnUiThread. A successful biometric check calls signIn, whose response goes through
 * setUserData to either the reset-password screen or home. Before home or the introduction screen
 * starts, the static Constants.user is set to NORMAL or GUEST.
 */
package com.quadazo.spanishpeaks.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.introduction.IntroductionActivity;
import com.quadazo.spanishpeaks.model.OUser;
import com.quadazo.spanishpeaks.model.UserResponse;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewRegular;
import com.quadazo.spanishpeaks.utils.CommonUtils;
import com.quadazo.spanishpeaks.utils.Constants;
import com.quadazo.spanishpeaks.utils.User;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartupActivity extends FragmentActivity implements View.OnClickListener {
    private TextViewRegular email;
    private TextViewRegular guest;
    private UserPreferences preferences;
    /**
     * Handed to BiometricPrompt as the callback executor, so the authentication callbacks run on
     * this thread and not on the main thread; it is shut down in onDestroy.
     */
    private final ExecutorService newExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        preferences = UserPreferences.getInstance();
        email = findViewById(R.id.activity_login_txt_email);
        guest = findViewById(R.id.activity_login_txt_facebook);
        email.setOnClickListener(this);
        guest.setOnClickListener(this);
        // The prompt shows only when biometric sign-in was turned on (setUserData does this after
        // a login) and the login flag is false; the prompt's negative and cancel paths set that
        // flag to false.
        if (preferences.isBiomatric() && !preferences.isLogin()) {
            openFingerPrintScanner(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_txt_email:
                Intent inLogIn = new Intent(StartupActivity.this, LoginActivity.class);
                startActivity(inLogIn);
                overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
                // finishAffinity closes this activity and the ones below it in the task, so
                // pressing back on the login screen does not return here.
                finishAffinity();
                break;

            case R.id.activity_login_txt_facebook:
                // The guest button always sends an empty passcode, which guestLogin passes on
                // unchanged.
                guestLogin("");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        newExecutor.shutdown();
    }

    private void goToGuestHome() {
        Intent inHome = new Intent(StartupActivity.this, GuestActivity.class);
        startActivity(inHome);
        overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
        finish();
    }

    /**
     * Show activity indicator
     */
    @Override
    public void startIndicator() {
        findViewById(R.id.view_indicator).setVisibility(View.VISIBLE);
        // Returning true consumes every touch on the indicator overlay, so the views under it
        // cannot be tapped while a request is running.
        findViewById(R.id.view_indicator).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Hide activity indicator
     */
    @Override
    public void stopIndicator() {
        // Any exception from hiding the indicator is printed and swallowed, so callers in response
        // callbacks continue.
        try {
            findViewById(R.id.view_indicator).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the home routes, this does not finish the activity, so the startup screen stays on
     * the back stack under the reset screen.
     */
    private void goToResetPassword(String token) {
        Intent inResetPassword = new Intent(StartupActivity.this, ResetPasswordActivity.class);
        startActivity(inResetPassword);
        overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
    }

    private void goToHome() {
        UserPreferences preferences = UserPreferences.getInstance();
        // Constants.user is static and shared, so it is set before the next screen starts and
        // reads the role.
        Constants.user = User.NORMAL;
        // If isFirstTime is true, the introduction screen opens instead of MainActivity. Both use
        // CLEAR_TOP with NEW_TASK.
        if (!preferences.isFirstTime()) {
            Intent inHome = new Intent(StartupActivity.this, MainActivity.class);
            inHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(inHome);
        } else {
            Intent inIntro = new Intent(StartupActivity.this, IntroductionActivity.class);
            inIntro.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(inIntro);
        }
        overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
        finish();
    }

    private void guestLogin(String token) {
        startIndicator();
        JsonObject params = new JsonObject();
        // Example body: {"passcode":"","device_token":<stored token>,"device_type":"Android"} when
        // started from the guest button.
        params.addProperty("passcode", token);
        params.addProperty("device_token", preferences.getDeviceToken());
        params.addProperty("device_type", "Android");
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<UserResponse> call = apiService.doGuestLogin(params);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                stopIndicator();
                UserResponse resource = response.body();
                // A null body or isSuccess false does not show an error. It opens GuestActivity
                // through goToGuestHome instead of the guest home route.
                if (resource != null && resource.isSuccess) {
                    OUser user = resource.users;
                    // The guest flag is always written. The other fields are written only when
                    // present, so values already stored stay when the server omits them.
                    preferences.setGuest(user.isGuest);
                    if (user.picture != null)
                        preferences.setProfilePicture(user.picture);

                    if (user.token != null)
                        preferences.setUserToken(user.token);

                    if (user.guestExperienceName != null)
                        preferences.setGuestName(user.guestExperienceName);

                    // A week count of 0 is treated as absent and leaves the stored value as it
                    // was.
                    if (user.getVisible_place_calendar_weeks() != 0)
                        preferences.setVisible_place_calendar_weeks(user.getVisible_place_calendar_weeks());

                    if (user.timeZone != null)
                        preferences.setTimeZone(user.timeZone);

                    // Called only after the token and the other fields are saved, and before
                    // navigating.
                    ApiClient.setClient();
                    goToGuestActivityHome();
                } else {
                    goToGuestHome();
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                stopIndicator();
                t.printStackTrace();
                // On a network failure, no navigation happens and the user stays on this screen.
                onConnectionFailed(StartupActivity.this);
            }
        });
    }

    /**
     * Mirrors goToHome but marks the session as GUEST.
     */
    private void goToGuestActivityHome() {
        UserPreferences preferences = UserPreferences.getInstance();
        Constants.user = User.GUEST;
        if (!preferences.isFirstTime()) {
            Intent inHome = new Intent(StartupActivity.this, MainActivity.class);
            inHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(inHome);
        } else {
            Intent inIntro = new Intent(StartupActivity.this, IntroductionActivity.class);
            inIntro.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(inIntro);
        }
        overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_left_to_right_out);
        finish();
    }

    private void openFingerPrintScanner(final Context mContext) {

        // Captured so the callbacks, which run on the executor thread, can post work to the UI
        // thread.
        final FragmentActivity activity = this;
        BiometricPrompt myBiometricPrompt = new BiometricPrompt(this, newExecutor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                // The negative button is labelled "add another account"; pressing it, like a user
                // cancel, only clears the login flag and leaves the email and guest buttons
                // usable. Error codes not listed here are ignored.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {

                    UserPreferences.getInstance().setLogin(false);
                } else if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);

                            builder.setTitle("Information");
                            builder.setCancelable(false);


                            builder.setMessage(getResources().getString(R.string.please_set_your_biomatric));


                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing OK calls reset(), the same call signIn makes before
                                    // it saves a fresh profile.
                                    preferences.reset();
                                    dialog.dismiss();

                                }
                            });
                            builder.show();

                        }
                    });
                } else if (errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                    UserPreferences.getInstance().setLogin(false);
                } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For a temporary lockout, the toast is the only reaction, and the
                            // prompt is not reopened.
                            Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.please_try_30_second), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A permanent lockout routes to a dialog whose OK turns biometric
                            // sign-in off, so onCreate stops opening the prompt on later launches.
                            showErrorAlertPermanentLock(mContext);
                        }
                    });
                }

            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                // Runs on the executor thread; signIn posts its own UI work back to the main
                // thread.
                signIn();
            }


            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed match keeps the prompt open for another try, so only a toast is
                        // shown.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_reenter_biomatric), Toast.LENGTH_SHORT).show();
                    }
                });
            }

        });

        // The negative button text is required by PromptInfo.Builder when device-credential
        // fallback is not enabled; build() throws without it.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getResources().getString(R.string.app_name))
                .setDescription(getResources().getString(R.string.verify_your_biomatric))
                .setNegativeButtonText(getResources().getString(R.string.str_add_another_account))
                .build();

        myBiometricPrompt.authenticate(promptInfo);

    }

    private void signIn() {
        final String email = preferences.getEmail();
        final String password = preferences.getPwd();
        // If either stored value is empty, nothing happens: no indicator and no request.
        if (!email.equals("") && !password.equals("")) {
            CommonUtils.dismissKeyboard(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startIndicator();
                }
            });
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            JsonObject params = new JsonObject();
            params.addProperty("email", email);
            params.addProperty("password", password);
            params.addProperty("device_token", preferences.getDeviceToken());
            params.addProperty("device_type", "Android");
            // Only the success path is overridden here; ApiCallback receives this activity.
            apiService.doLogin(params).enqueue(new ApiCallback<UserResponse>(this) {

                @Override
                public void onSuccess(UserResponse response) {
                    final OUser user = response.users;
                    // The stored password is copied onto the returned user so setUserData writes
                    // it back after the reset on the next line.
                    user.pwd = password;
                    // The reset runs before setUserData, which then writes back only the non-null
                    // fields of the response.
                    preferences.reset();
                    setUserData(user);
                }

            });
        }
    }



    /**
     * setUserData writes each non-null field of the user into preferences, then routes by
     * mustChangePassword. List fields are stored as Gson JSON strings.
     */
    private void setUserData(final OUser user) {

        if (user.id != null)
            preferences.setUserId(user.id);

        if (user.email != null)
            preferences.setEmail(user.email);

        if (user.pwd != null)
            preferences.setPwd(user.pwd);

        if (user.firstName != null)
            preferences.setName(user.firstName);

        if (user.lastName != null)
            preferences.setSurname(user.lastName);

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

        if (user.timeZone != null)
            preferences.setTimeZone(user.timeZone);

        // The privacy settings are saved only when all three flags are present; if any one is
        // missing, none of them is saved.
        if (user.isPhonePrivacy != null && user.isEmailPrivacy != null && user.isAddressPrivacy != null) {
            preferences.setPrivacy(user.isPhonePrivacy, user.isEmailPrivacy, user.isAddressPrivacy);
        }

        if (user.getVisible_place_calendar_weeks() != 0)
            preferences.setVisible_place_calendar_weeks((user.getVisible_place_calendar_weeks()));

        // The forced-reset path sets the reset, biometric and login flags and opens the reset
        // screen. It then returns early, skipping setClient, the guest flag and goToHome, and this
        // activity is not finished.
        if (user.mustChangePassword) {
            preferences.setResetPassword(true);
            preferences.setBiomatric(true);
            preferences.setLogin(true);
            goToResetPassword(user.token);
            return;
        }
        // Normal path: the flags are set before setClient, then the guest flag is cleared and the
        // home route runs, which sets Constants.user to NORMAL.
        preferences.setBiomatric(true);
        preferences.setLogin(true);
        ApiClient.setClient();
        preferences.setResetPassword(false);
        preferences.setGuest(false);
        goToHome();
    }


    /**
     * The dialog cannot be cancelled, so OK is the only way to close it, and it always disables
     * biometric sign-in.
     */
    private void showErrorAlertPermanentLock(Context mContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);

        builder.setTitle("Information");
        builder.setCancelable(false);


        builder.setMessage(getResources().getString(R.string.biometric_lock_due_to_many_attemp));


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                preferences.setBiomatric(false);
                dialog.dismiss();

            }
        });
        builder.show();
    }

}
