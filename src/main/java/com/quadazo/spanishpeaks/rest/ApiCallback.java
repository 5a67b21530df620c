/*
 * Base Retrofit callback that routes each result either to the subclass's onSuccess or to an alert
 * dialog on the given activity. onResponse stops the activity's progress indicator and passes any
 * 2xx body to onSuccess. A 401 sends the user to the login screen, and any other error body is
 * turned into an exception for onFailure. onFailure maps the throwable to a user message and shows
 * it, unless the call was cancelled or validation is off.
 */
package com.quadazo.spanishpeaks.rest;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.service.TrackerService;
import com.quadazo.spanishpeaks.utils.CommonUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<T> {

    private static final String NO_INTERNET = "No Internet Connection Available";
    private static final String SERVER_NOT_RESPONDING = "Server is not responding.Please try again later";
    private static final String TIMEOUT = "Poor or limited connectivity is causing slow or unavailable app functionality. Please try again later.";
    private static final String SOMETHING_WRONG = "Something went wrong.Please try again later";
    private static final String PARSE_ERROR = "Unable to parse response from server";
    private static final String UNEXPECTED_RESPONSE = "Unexpected response from server. Please try again later";
    /**
     * When false, onResponse leaves the indicator running, and onFailure stops it but shows no
     * alert.
     */
    private boolean validateResponse = true;
    private FragmentActivity fragmentActivity;


    public ApiCallback(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public ApiCallback(FragmentActivity fragmentActivity, boolean validateResponse) {
        this.fragmentActivity = fragmentActivity;
        this.validateResponse = validateResponse;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (validateResponse) {
            if (fragmentActivity != null)
                fragmentActivity.stopIndicator();
        }


        // Both branches call onSuccess, so any 2xx code counts as success, not only 200.
        if (response.isSuccessful() && response.code() == 200) {
            onSuccess(response.body());
        } else if (response.isSuccessful()) {
            onSuccess(response.body());

        } else if (response.code() == 401) {
            // On 401 the tracking service is stopped only when it is running and the activity is a
            // MainActivity; the login screen is then shown, and neither onSuccess nor onFailure is
            // called.
            if (TrackerService.isRunning() && fragmentActivity != null && fragmentActivity instanceof MainActivity) {
                ((MainActivity) fragmentActivity).doUnbindService();
                fragmentActivity.stopService(new Intent(fragmentActivity, TrackerService.class));
            }
            CommonUtils.showLoginScreen(fragmentActivity, true);


        } else {
            try {
                // The server's message is wrapped in an IOException so that onFailure shows it
                // through its IOException branch. Gson returns null for an empty body, which leads
                // to UNEXPECTED_RESPONSE, and malformed JSON throws JsonSyntaxException, which
                // onFailure maps to PARSE_ERROR.
                String errorBody = response.errorBody().source().readUtf8();
                ResponseModel model = new Gson().fromJson(errorBody, ResponseModel.class);
                if (model != null) {
                    onFailure(call, new IOException(model.getMessage()));
                } else {
                    onFailure(call, new IOException(UNEXPECTED_RESPONSE));
                }
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(call,e);
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {

        // The indicator is stopped here even when validation is off, unlike in onResponse.
        if (fragmentActivity != null) {
            fragmentActivity.stopIndicator();
        }

        if (!validateResponse) {
            return;
        }

        if (!call.isCanceled()) {
            t.printStackTrace();
            String errorMsg;

            // These three network checks must come before the IOException branch, since all three
            // are IOException subclasses and would otherwise show their raw messages.
            if (t instanceof SocketTimeoutException) {
                errorMsg = TIMEOUT;
            } else if (t instanceof UnknownHostException) {
                errorMsg = NO_INTERNET;
            } else if (t instanceof ConnectException) {
                errorMsg = SERVER_NOT_RESPONDING;
            } else if (t instanceof JSONException || t instanceof JsonSyntaxException) {
                errorMsg = PARSE_ERROR;
            } else if (t instanceof IOException) {
                errorMsg = t.getMessage();
            } else {
                errorMsg = SOMETHING_WRONG;
            }
            if(fragmentActivity!=null)
            fragmentActivity.showAlertDialog(fragmentActivity, fragmentActivity.getString(R.string.app_name), errorMsg);
        }
    }

    public abstract void onSuccess(T response);
}
