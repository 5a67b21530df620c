/*
 * Settings screen showing the user's name and email from UserPreferences, with entries for payment
 * methods and sign-out. Payment methods opens PaymentSelectionActivity from the host activity.
 * Sign-out shows the indicator and sends the logout request. On success it stops TrackerService if
 * it is running, unbinding first when the host is MainActivity, and then shows the login screen.
 * onResume switches the host from logo to text title, so the host must be a FragmentActivity.
 */
package com.quadazo.spanishpeaks.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.activity.PaymentSelectionActivity;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.service.TrackerService;
import com.quadazo.spanishpeaks.utils.CommonUtils;

/**
 * The signed-in user's settings: payment methods and signing out
 */
public class SettingFragment extends BaseFragment {

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // The name and surname are joined with a space and trimmed, so name "Ana" with an empty
        // surname shows "Ana" with no trailing space.
        UserPreferences preferences = UserPreferences.getInstance();
        ((TextView) view.findViewById(R.id.setting_name)).setText((preferences.getName() + " " + preferences.getSurname()).trim());
        ((TextView) view.findViewById(R.id.setting_email)).setText(preferences.getEmail());
        view.findViewById(R.id.setting_payment_methods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity, not the fragment, so the result with request code
                // 1234 arrives in the activity's onActivityResult.
                getActivity().startActivityForResult(new Intent(getActivity(), PaymentSelectionActivity.class), 1234);
            }
        });
        view.findViewById(R.id.setting_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((FragmentActivity) getActivity()).showLogoTitle(false);
        setTitle(R.string.menu_settings);
    }

    private void signOut() {
        // Held as a final local for use inside the callback, which runs after the request
        // completes.
        final FragmentActivity activity = (FragmentActivity) getActivity();
        activity.startIndicator();
        ApiClient.getClient().create(ApiInterface.class)
                .logout()
                .enqueue(new ApiCallback<Void>(activity) {
                    @Override
                    public void onSuccess(Void response) {
                        // Unbinding comes before stopService because Android keeps a service alive
                        // while any client is still bound.
                        if (TrackerService.isRunning()) {
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).doUnbindService();
                            }
                            activity.stopService(new Intent(activity, TrackerService.class));
                        }
                        // Runs only in onSuccess, after tracking has been stopped.
                        CommonUtils.showLoginScreen(activity, false);
                    }
                });
    }
}
