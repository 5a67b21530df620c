/*
 * Shows the splash layout, runs a new-version check each time the screen resumes, and then either
 * blocks with a non-cancellable update dialog or routes to the first real screen. goToNextScreen
 * reads the saved token and the guest, first-time, reset-password, biometric and login flags
 * written at sign-in. It then starts one activity and finishes the splash.
 */
package com.quadazo.spanishpeaks.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.introduction.IntroductionActivity;
import com.quadazo.spanishpeaks.utils.CheckNewAppVersion;
import com.quadazo.spanishpeaks.utils.Constants;
import com.quadazo.spanishpeaks.utils.User;

public class SplashActivity extends FragmentActivity implements CheckNewAppVersion.ITaskComplete {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not just once, so returning from the update link repeats the
        // check; onTaskComplete receives the result.
        new CheckNewAppVersion(this).setOnTaskCompleteListener(this).execute();
    }

    /**
     * A missing saved token always leads to StartupActivity. With a token, returning users go to
     * MainActivity, or to StartupActivity when biometric is on and login is off. First-time users
     * go to ResetPasswordActivity if a reset is pending, else to IntroductionActivity. Example:
     * token set, not guest, not first time, biometric on, login off gives StartupActivity.
     */
    private void goToNextScreen() {
        UserPreferences preferences = UserPreferences.getInstance();
        if (!TextUtils.isEmpty(preferences.getUserToken())) {
            Intent intent = null;
            if (!preferences.isGuest()) {
                if (!preferences.isFirstTime()) {
                    // Constants.user is set only on the returning-user paths; first-time paths
                    // leave it unchanged.
                    Constants.user = User.NORMAL;
                    if (preferences.isBiomatric() && !preferences.isLogin()) {
                        intent = new Intent(this, StartupActivity.class);
                    } else {
                        intent = new Intent(this, MainActivity.class);
                    }
                } else {
                    if (preferences.isResetPassword()) {
                        intent = new Intent(this, ResetPasswordActivity.class);
                    } else {
                        if (preferences.isBiomatric() && !preferences.isLogin()) {
                            intent = new Intent(this, StartupActivity.class);
                        } else {
                            intent = new Intent(this, IntroductionActivity.class);
                        }
                    }
                }
            } else {
                if (!preferences.isFirstTime()) {
                    Constants.user = User.GUEST;
                    intent = new Intent(this, MainActivity.class);
                } else {
                    if (preferences.isResetPassword()) {
                        intent = new Intent(this, ResetPasswordActivity.class);
                    } else {
                        intent = new Intent(this, IntroductionActivity.class);
                    }
                }
            }
            startActivity(intent);
        } else {
            startActivity(new Intent(this, StartupActivity.class));
        }
        finish();
    }

    @Override
    public void onTaskComplete(CheckNewAppVersion.Result result) {
        if (result.hasNewVersion()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage("New Update Available.");
            // The dialog can't be cancelled, and its button never calls goToNextScreen, so with a
            // newer version the app stays on the splash.
            builder.setCancelable(false);
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    result.openUpdateLink();
                }
            });
            builder.create().show();
        } else {
            goToNextScreen();
        }
    }
}
