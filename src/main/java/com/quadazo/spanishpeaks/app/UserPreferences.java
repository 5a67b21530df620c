/*
 * Wraps one private SharedPreferences file as a singleton tied to the application context. Each
 * setter writes its key with apply(), so the new value can be read from memory at once while the
 * disk write finishes in the background. When a key is absent, each getter returns a fixed
 * default: "" for strings, 0 for numbers and false for flags, except the first-time flag, which
 * defaults to true. reset clears the signed-in user's entries and carries over three app-level
 * ones.
 */
package com.quadazo.spanishpeaks.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's saved state, kept in SharedPreferences
 */
public class UserPreferences {
    /**
     * The file and key names are what is stored on the device; renaming one leaves values saved
     * under the old name unread.
     */
    private static final String PREFS_NAME = "ranch_life_preferences";

    private static final String KEY_APP_NAME = "app_name";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_NAME = "name";
    private static final String KEY_SURNAME = "surname";
    private static final String KEY_PROFILE_PICTURE = "profile_picture";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_FOLLOWERS = "followers";
    private static final String KEY_SEARCHABLE = "searchable";
    private static final String KEY_SUGGESTED_OPTIONS = "suggested_options";
    private static final String KEY_HIDDEN_MENU = "hidden_menu";
    private static final String KEY_ROLES = "roles";
    private static final String KEY_TIME_ZONE = "time_zone";
    private static final String KEY_PHONE_PRIVACY = "phone_privacy";
    private static final String KEY_EMAIL_PRIVACY = "email_privacy";
    private static final String KEY_ADDRESS_PRIVACY = "address_privacy";
    private static final String KEY_CALENDAR_WEEKS = "visible_place_calendar_weeks";
    private static final String KEY_RESET_PASSWORD = "reset_password";
    private static final String KEY_BIOMATRIC = "biomatric";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_GUEST = "guest";
    private static final String KEY_GUEST_NAME = "guest_name";
    private static final String KEY_FIRST_TIME = "first_time";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_DEVICE_TOKEN_UPDATED = "device_token_updated";
    private static final String KEY_TEMPERATURE = "temporary";

    /**
     * The shared instance, built lazily in getInstance and rebuilt when a different application
     * context is passed.
     */
    private static UserPreferences instance;
    private final Context context;
    private final SharedPreferences preferences;

    private UserPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UserPreferences getInstance(Context context) {
        // Keeping the application context instead of the caller's avoids holding an activity;
        // synchronized, so two threads that call first still build a single instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UserPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public static UserPreferences getInstance() {
        // Relies on RanchLifeApplication.getInstance() being non-null, so it works only once the
        // application object exists.
        return getInstance(RanchLifeApplication.getInstance());
    }

    /**
     * Forget the signed-in user; the app's own settings (name, device token, intro seen) stay
     */
    public void reset() {
        // The kept values are read before clearing, since afterwards they would be gone. In one
        // editor, clear() takes effect before the puts whatever the call order, so the three
        // values survive; a device that never set the first-time flag has it written as true.
        String appName = getAppName();
        String deviceToken = getDeviceToken();
        boolean firstTime = isFirstTime();
        preferences.edit().clear()
                .putString(KEY_APP_NAME, appName)
                .putString(KEY_DEVICE_TOKEN, deviceToken)
                .putBoolean(KEY_FIRST_TIME, firstTime)
                .apply();
    }

    public String getAppName() {
        return preferences.getString(KEY_APP_NAME, "");
    }

    public void setAppName(String appName) {
        preferences.edit().putString(KEY_APP_NAME, appName).apply();
    }

    public int getUserId() {
        return preferences.getInt(KEY_USER_ID, 0);
    }

    public void setUserId(int userId) {
        preferences.edit().putInt(KEY_USER_ID, userId).apply();
    }

    public String getEmail() {
        return preferences.getString(KEY_EMAIL, "");
    }

    public void setEmail(String email) {
        preferences.edit().putString(KEY_EMAIL, email).apply();
    }

    public String getPwd() {
        return preferences.getString(KEY_PWD, "");
    }

    public void setPwd(String pwd) {
        preferences.edit().putString(KEY_PWD, pwd).apply();
    }

    public String getName() {
        return preferences.getString(KEY_NAME, "");
    }

    public void setName(String name) {
        preferences.edit().putString(KEY_NAME, name).apply();
    }

    public String getSurname() {
        return preferences.getString(KEY_SURNAME, "");
    }

    public void setSurname(String surname) {
        preferences.edit().putString(KEY_SURNAME, surname).apply();
    }

    public String getProfilePicture() {
        return preferences.getString(KEY_PROFILE_PICTURE, "");
    }

    public void setProfilePicture(String picture) {
        preferences.edit().putString(KEY_PROFILE_PICTURE, picture).apply();
    }

    public void setUserType(String userType) {
        preferences.edit().putString(KEY_USER_TYPE, userType).apply();
    }

    public String getUserToken() {
        return preferences.getString(KEY_USER_TOKEN, "");
    }

    public void setUserToken(String token) {
        preferences.edit().putString(KEY_USER_TOKEN, token).apply();
    }

    public int getFollowers() {
        return preferences.getInt(KEY_FOLLOWERS, 0);
    }

    public void setFollowers(int followers) {
        preferences.edit().putInt(KEY_FOLLOWERS, followers).apply();
    }

    public void setSearchable(boolean searchable) {
        preferences.edit().putBoolean(KEY_SEARCHABLE, searchable).apply();
    }

    public void setSuggestedOptions(String suggestedOptions) {
        preferences.edit().putString(KEY_SUGGESTED_OPTIONS, suggestedOptions).apply();
    }

    /**
     * A JSON list of menu ids that MainActivity leaves out of its drawer; "" means none are
     * hidden.
     */
    public String getHiddenMenu() {
        return preferences.getString(KEY_HIDDEN_MENU, "");
    }

    public void setHiddenMenu(String hiddenMenu) {
        preferences.edit().putString(KEY_HIDDEN_MENU, hiddenMenu).apply();
    }

    public void setRoles(String roles) {
        preferences.edit().putString(KEY_ROLES, roles).apply();
    }

    public String getTimeZone() {
        return preferences.getString(KEY_TIME_ZONE, "");
    }

    public void setTimeZone(String timeZone) {
        preferences.edit().putString(KEY_TIME_ZONE, timeZone).apply();
    }

    /**
     * All three flags go into one edit, so they are written together.
     */
    public void setPrivacy(boolean phone, boolean email, boolean address) {
        preferences.edit()
                .putBoolean(KEY_PHONE_PRIVACY, phone)
                .putBoolean(KEY_EMAIL_PRIVACY, email)
                .putBoolean(KEY_ADDRESS_PRIVACY, address)
                .apply();
    }

    /**
     * Returns 0 when never set.
     */
    public int getVisible_place_calendar_weeks() {
        return preferences.getInt(KEY_CALENDAR_WEEKS, 0);
    }

    public void setVisible_place_calendar_weeks(int weeks) {
        preferences.edit().putInt(KEY_CALENDAR_WEEKS, weeks).apply();
    }

    public boolean isResetPassword() {
        return preferences.getBoolean(KEY_RESET_PASSWORD, false);
    }

    public void setResetPassword(boolean resetPassword) {
        preferences.edit().putBoolean(KEY_RESET_PASSWORD, resetPassword).apply();
    }

    public boolean isBiomatric() {
        return preferences.getBoolean(KEY_BIOMATRIC, false);
    }

    public void setBiomatric(boolean biomatric) {
        preferences.edit().putBoolean(KEY_BIOMATRIC, biomatric).apply();
    }

    public boolean isLogin() {
        return preferences.getBoolean(KEY_LOGIN, false);
    }

    public void setLogin(boolean login) {
        preferences.edit().putBoolean(KEY_LOGIN, login).apply();
    }

    public boolean isGuest() {
        return preferences.getBoolean(KEY_GUEST, false);
    }

    public void setGuest(boolean guest) {
        preferences.edit().putBoolean(KEY_GUEST, guest).apply();
    }

    public String getGuestName() {
        return preferences.getString(KEY_GUEST_NAME, "");
    }

    public void setGuestName(String guestName) {
        preferences.edit().putString(KEY_GUEST_NAME, guestName).apply();
    }

    /**
     * Defaults to true, so a fresh install counts as first time until setFirstTime(false) is
     * called.
     */
    public boolean isFirstTime() {
        return preferences.getBoolean(KEY_FIRST_TIME, true);
    }

    public void setFirstTime(boolean firstTime) {
        preferences.edit().putBoolean(KEY_FIRST_TIME, firstTime).apply();
    }

    /**
     * Kept across reset, so the device token survives sign-out.
     */
    public String getDeviceToken() {
        return preferences.getString(KEY_DEVICE_TOKEN, "");
    }

    public void setDeviceToken(String deviceToken) {
        preferences.edit().putString(KEY_DEVICE_TOKEN, deviceToken).apply();
    }

    public void setDeviceTokenUpdated(boolean updated) {
        preferences.edit().putBoolean(KEY_DEVICE_TOKEN_UPDATED, updated).apply();
    }

    public int getTemperature() {
        return preferences.getInt(KEY_TEMPERATURE, 0);
    }

    public void setTemperature(int temperature) {
        preferences.edit().putInt(KEY_TEMPERATURE, temperature).apply();
    }
}
