/*
 * Builds one shared Retrofit instance on first use and returns that instance on later calls. Its
 * OkHttp client gets 40-second connect and read timeouts and body logging in debuggable builds. An
 * interceptor adds headers from the token and app name read from UserPreferences when the instance
 * is built. setClient drops the instance, so the next getClient rebuilds it from the current
 * preferences.
 */
package com.quadazo.spanishpeaks.rest;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quadazo.spanishpeaks.app.RanchLifeApplication;
import com.quadazo.spanishpeaks.app.UserPreferences;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static final String KEY_SUCCESS = "success";
    public static final String KEY_MESSAGE = "message";
    public static String BASE_URL;

    private static Retrofit retrofit = null;

    public static Retrofit getClient() {

        // The base URL comes from a system property with a fixed fallback; it is read again on
        // every call, but the cached instance keeps the value it was built with.
        BASE_URL = System.getProperty("spanishpeaks.api_url", "https://api.sample-service.example/api/v1/");

        if (retrofit == null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // bodies carry passwords and tokens: only a debuggable build logs them
            httpLoggingInterceptor.setLevel((RanchLifeApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                    ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(40, TimeUnit.SECONDS)
                    .readTimeout(40, TimeUnit.SECONDS)
                    .addInterceptor(httpLoggingInterceptor);

            UserPreferences userPreferences = UserPreferences.getInstance();
            // Both values are captured once by the interceptors, so a changed token takes effect
            // only after setClient and a new getClient call.
            final String token = userPreferences.getUserToken();
            final String appname = userPreferences.getAppName();

            // With a token, each request gets an Authorization header of the form "Token token="
            // followed by the token, plus the app name header; with only an app name it gets just
            // that header; with neither, no header interceptor is added.
            if (!TextUtils.isEmpty(token)) {
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        builder.addHeader("Authorization", String.format(Locale.getDefault(), "Token token=%s", token));
                        builder.addHeader("X-Application-Name", appname);
                        return chain.proceed(builder.build());
                    }
                });
            } else if (!TextUtils.isEmpty(appname)) {
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        builder.addHeader("X-Application-Name", appname);
                        return chain.proceed(builder.build());
                    }
                });
            }

            // Nulls are written out, parsing is lenient, and dates use this pattern with a numeric
            // zone offset; ItemTypeAdapterFactory is registered as well.
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                    .setLenient()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .create();

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(builder.build())
                    .build();
        }
        return retrofit;
    }

    /**
     * Clears the cached instance, for example after the token changes, so the next getClient call
     * builds a new one.
     */
    public static void setClient() {
        retrofit = null;
    }
}
