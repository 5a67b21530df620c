/*
 * Uploads the stored device push token to the server as {"user": {"device_token": ...,
 * "device_type": "Android"}} through updateUser, running on the IntentService worker thread.
 */
package com.quadazo.spanishpeaks.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.model.UserResponse;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;

import java.io.IOException;

import retrofit2.Call;

public class UpdateDeviceTokenService extends IntentService {

    public UpdateDeviceTokenService() {
        super("UpdateDeviceTokenService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UserPreferences pref = UserPreferences.getInstance();
        JsonObject request_data = new JsonObject();
        request_data.addProperty("device_token", pref.getDeviceToken());
        request_data.addProperty("device_type", "Android");
        JsonObject request_object = new JsonObject();
        request_object.add("user", request_data);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<UserResponse> call = apiService.updateUser(request_object);
        try {
            // execute() blocks, which is allowed because onHandleIntent runs off the main thread.
            // The updated flag is set only on a successful HTTP response. A failed status or an
            // IOException leaves it unchanged.
            if (call.execute().isSuccessful()) {
                pref.setDeviceTokenUpdated(Boolean.TRUE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
