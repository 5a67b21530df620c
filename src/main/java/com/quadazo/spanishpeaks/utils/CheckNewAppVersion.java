/*
 * Fetches the newest version name and an update link through Retrofit's GetCurrentVersionName
 * call, compares that version with the installed versionName and hands a Result to the listener
 * from the Retrofit callback. The listener has to be set before the response arrives, or the
 * result is dropped. A failed call or a body without "version" reports no new version.
 * Result.openUpdateLink opens the returned link, or without one the store page of this package.
 */
package com.quadazo.spanishpeaks.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the backend for the newest app version and compares it with the installed one
 */
public class CheckNewAppVersion {
    private final Context context;
    /**
     * May be null; complete then drops the result.
     */
    private ITaskComplete listener;

    public interface ITaskComplete {
        void onTaskComplete(Result result);
    }

    public CheckNewAppVersion(Context context) {
        this.context = context;
    }

    public CheckNewAppVersion setOnTaskCompleteListener(ITaskComplete listener) {
        this.listener = listener;
        return this;
    }

    public void execute() {
        ApiClient.getClient().create(ApiInterface.class).GetCurrentVersionName().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();
                // A missing body or missing field gives null, which makes the result report no new
                // version.
                String latest = body != null && body.has("version") ? body.get("version").getAsString() : null;
                String link = body != null && body.has("update_link") ? body.get("update_link").getAsString() : null;
                complete(new Result(latest != null && isNewer(latest, installedVersion()), link));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                complete(new Result(false, null));
            }
        });
    }

    private void complete(Result result) {
        if (listener != null) {
            listener.onTaskComplete(result);
        }
    }

    private String installedVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package cannot be found, Constants.VERSION stands in as the installed
            // version.
            return Constants.VERSION;
        }
    }

    /**
     * Compares dotted version names part by part, e.g. 4.10 is newer than 4.9
     */
    static boolean isNewer(String latest, String installed) {
        String[] a = latest.split("\\.");
        String[] b = installed.split("\\.");
        // Missing parts count as 0, so 4.1 and 4.1.0 are equal and give false; 4.10 against 4.9
        // ties on 4, then 10 > 9 gives true.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    /** The leading number of a version part, e.g. 2 for "2-beta"; 0 when it has none */
    private static int number(String part) {
        // The regex removes the first non-digit and everything after it, so "2-beta" leaves "2"
        // and "beta" leaves an empty string, which counts as 0.
        String digits = part.trim().replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * An inner class, so openUpdateLink can use the outer context.
     */
    public class Result {
        private final boolean newVersion;
        private final String link;

        Result(boolean newVersion, String link) {
            this.newVersion = newVersion;
            this.link = link;
        }

        public boolean hasNewVersion() {
            return newVersion;
        }

        public void openUpdateLink() {
            String url = link != null ? link : "market://details?id=" + context.getPackageName();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
