/*
 * Static Android helpers cover date parsing and formatting, unit conversion, bitmap scaling and
 * saving, files under the app's external files directory, keyboard and dialog handling, location
 * radius checks and network status. The methods are stateless apart from the public loadChat flag
 * and the UserPreferences singleton. UserPreferences supplies the time zone for two of the parsers
 * and is reset or updated when the login screen is shown. Each date method builds its own
 * SimpleDateFormat per call, so nothing is shared between threads. Most parsers log failures and
 * return null or an empty string instead of throwing.
 */
package com.quadazo.spanishpeaks.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.StartupActivity;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.model.OPA;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class CommonUtils {


    /**
     * Process-wide mutable flag that starts as true; any caller can read or change it, and nothing
     * here synchronizes access.
     */
    public static boolean loadChat = true;

    public static final String YYYYMMDDHHMM = "yyyy-MM-dd HH:mm";
    public static final String EEEEMMMDD = "EEEE, MMM dd";
    /**
     * The embedded newline splits the weekday and the full month and day onto two lines of a
     * TextView.
     */
    public static final String EEEEMMMMDD = "EEEE\nMMMM dd";

    /**
     * Uses a zero-padded 12-hour clock with an AM/PM marker, so 9 in the morning prints as 09:00
     * AM; HMMA below prints 9:00 AM.
     */
    public static final String HHMMA = "hh:mm a";
    public static final String YYYYMMDD = "yyyy-MM-dd";
    public static final String DDMMMYYYY = "dd MMM,yyyy";
    public static final String MMMDDYYYY = "MMM dd,yyyy";

    public static final String HMMA = "h:mm a";
    public static final String HHMM = "HH:mm";
    public static final String HA = "h a";

    /**
     * Divides by the display density, so on a density-2.0 screen 100 px becomes 50 dp; pxFromDp
     * below is the inverse.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default locale and zone; returns null when parsing fails.
     */
    public static Date parseStringToDate(final String value) {
        final SimpleDateFormat format = new SimpleDateFormat(YYYYMMDDHHMM, Locale.getDefault());
        Date date = null;
        try {
            date = format.parse(value);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Turns a "yyyy-MM-dd" string into "EEEE, MMM dd" text, or "Today" when that text equals the
     * same text for the current moment. Returns an empty string if anything throws.
     */
    public static String getFormattedDateToDisplay(final String value) {
        String date_downloaded = "";
        try {
            Date last_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(value);
            SimpleDateFormat targetFormat = new SimpleDateFormat(EEEEMMMDD, Locale.getDefault());
            String date = targetFormat.format(last_date);
            if (targetFormat.format(last_date).equalsIgnoreCase(targetFormat.format(Calendar.getInstance().getTime())))
                date = "Today";
            date_downloaded = date;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date_downloaded;
    }

    /**
     * Parses value with originalFormat and reformats it with requiredFormat in the default zone.
     * "Today" is returned only when originalFormat is "yyyy-MM-dd" (case-insensitive) and the
     * parsed day formats the same as now. A ParseException yields null.
     */
    public static String getStringFormat(final String value, final String originalFormat, final String requiredFormat) {
        final SimpleDateFormat timeFormat = new SimpleDateFormat(originalFormat, Locale.getDefault());
        final SimpleDateFormat format = new SimpleDateFormat(requiredFormat, Locale.getDefault());
        format.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = timeFormat.parse(value);
            final Calendar cal_from = Calendar.getInstance();
            cal_from.setTimeZone(timeFormat.getTimeZone());
            cal_from.setTime(date);
            if (originalFormat.equalsIgnoreCase(YYYYMMDD) && timeFormat.format(date).equalsIgnoreCase(timeFormat.format(Calendar.getInstance().getTime())))
                return "Today"; //Today
            return format.format(cal_from.getTime());
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Round-trips the parsed date through requiredFormat text, so any field that format lacks is
     * dropped. For example, with "yyyy-MM-dd" as requiredFormat the result is midnight of that day
     * in the default zone. Returns null on any exception.
     */
    public static Date getDateFormat(final String value, final String originalFormat, final String requiredFormat) {
        final SimpleDateFormat timeFormat = new SimpleDateFormat(originalFormat, Locale.getDefault());
        final SimpleDateFormat format = new SimpleDateFormat(requiredFormat, Locale.getDefault());
        format.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            date = timeFormat.parse(value);
            final Calendar cal_from = Calendar.getInstance();
            cal_from.setTimeZone(timeFormat.getTimeZone());
            cal_from.setTime(date);
            return format.parse(format.format(cal_from.getTime()));
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Interprets a "yyyy-MM-dd" string in the user's stored time zone, or UTC when none is stored.
     * It then returns the same calendar day as midnight in the device's default zone.
     */
    public static Date parseStringDate(final String value) {
        final SimpleDateFormat format = new SimpleDateFormat(YYYYMMDD, Locale.getDefault());
        final UserPreferences preferences = UserPreferences.getInstance();
        if (!TextUtils.isEmpty(preferences.getTimeZone()))
            format.setTimeZone(TimeZone.getTimeZone((preferences.getTimeZone())));
        else
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = format.parse(value);
            final Calendar cal_from = Calendar.getInstance();
            cal_from.setTimeZone(format.getTimeZone());
            cal_from.setTime(date);

            // When the device zone is in daylight time at that instant, its DST offset (usually
            // one hour) is added before the day is re-read in the default zone.
            if (TimeZone.getDefault().inDaylightTime(cal_from.getTime())) {
                cal_from.add(Calendar.MILLISECOND, TimeZone.getDefault().getDSTSavings());
            }
            // Formatting and then parsing in the default zone drops the time of day, so the
            // returned Date is the start of the resulting local day.
            final SimpleDateFormat dateFormat = new SimpleDateFormat(YYYYMMDD, Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getDefault());
            String strDate = dateFormat.format(cal_from.getTime());
            date = dateFormat.parse(strDate);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Parses "HH:mm" in the user's stored zone (device default when none is stored) and places
     * that time on today's date. It returns null when parsing fails.
     */
    public static Date parseTimeStringToDate(final String value) {
        final SimpleDateFormat format = new SimpleDateFormat(HHMM, Locale.getDefault());
        final UserPreferences preferences = UserPreferences.getInstance();
        if (!TextUtils.isEmpty(preferences.getTimeZone()))
            format.setTimeZone(TimeZone.getTimeZone((preferences.getTimeZone())));

        Date date = null;
        try {
            date = format.parse(value);
            final Calendar cal_from = Calendar.getInstance();
            cal_from.setTimeZone(format.getTimeZone());
            cal_from.setTime(date);
            final Calendar start = Calendar.getInstance();
            // Year, month and day are copied from a default-zone Calendar onto a calendar in the
            // parse zone, so a wall-clock time of "14:30" becomes today at 14:30 in that zone.
            cal_from.set(Calendar.DAY_OF_MONTH, start.get(Calendar.DAY_OF_MONTH));
            cal_from.set(Calendar.MONTH, start.get(Calendar.MONTH));
            cal_from.set(Calendar.YEAR, start.get(Calendar.YEAR));
            final SimpleDateFormat dateFormat = new SimpleDateFormat(YYYYMMDDHHMM, Locale.getDefault());
            dateFormat.setTimeZone(cal_from.getTimeZone());
            // The format and parse round trip in the same zone truncates seconds and milliseconds.
            String strDate = dateFormat.format(cal_from.getTime());
            date = dateFormat.parse(strDate);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Same as parseTimeStringToDate, except that the time is always interpreted in the device's
     * default zone and the user preference is ignored.
     */
    public static Date parseTimeToDate(final String value) {
        final SimpleDateFormat format = new SimpleDateFormat(HHMM, Locale.getDefault());
        Date date = null;
        try {
            date = format.parse(value);
            final Calendar cal_from = Calendar.getInstance();
            cal_from.setTimeZone(format.getTimeZone());
            cal_from.setTime(date);
            final Calendar start = Calendar.getInstance();
            cal_from.set(Calendar.DAY_OF_MONTH, start.get(Calendar.DAY_OF_MONTH));
            cal_from.set(Calendar.MONTH, start.get(Calendar.MONTH));
            cal_from.set(Calendar.YEAR, start.get(Calendar.YEAR));
            final SimpleDateFormat dateFormat = new SimpleDateFormat(YYYYMMDDHHMM, Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getDefault());
            String strDate = dateFormat.format(cal_from.getTime());
            date = dateFormat.parse(strDate);
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * This getter and those below return an empty string for a null date; otherwise they return
     * the single date field given by the pattern, formatted in the default zone.
     */
    public static String getDayFromDate(Date date) {
        return date != null ? (String) DateFormat.format("dd", date) : "";
    }

    public static String getDayOfWeekFromDate(Date date) {
        return date != null ? (String) DateFormat.format("EEEE", date) : "";
    }

    public static String getMonthStringFromDate(Date date) {
        return date != null ? (String) DateFormat.format("MMM", date) : "";
    }

    public static String getYearFromDate(Date date) {
        return date != null ? (String) DateFormat.format("yyyy", date) : "";
    }

    public static String getHourFromDate(Date date) {
        return date != null ? (String) DateFormat.format("HH", date) : "";
    }

    public static String getMinuteFromDate(Date date) {
        return date != null ? (String) DateFormat.format("mm", date) : "";
    }

    /**
     * Returns year and month together, for example "yyyy-MM" text such as 2-digit month after a
     * dash, not a month number alone.
     */
    public static String getNumberofMonthFromMonthStr(Date date) {
        return date != null ? (String) DateFormat.format("yyyy-MM", date) : "";
    }

    /**
     * Bind custom font
     *
     * @param textView - instance of text view
     * @param name     - the name of the font
     */
    public static void customTypeface(final TextView textView, final String name) {
        // The name is an asset path, and a new Typeface is loaded from assets on every call.
        Typeface typefaceCustom = Typeface.createFromAsset(textView.getContext().getAssets(), name);
        textView.setTypeface(typefaceCustom);
    }

    /**
     * Hide keyboard
     *
     * @param view A view that currently has focus
     */
    public static void hideSoftInput(final View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token identifies which window's keyboard to hide, so the view must be
        // attached to a window.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * This method checks whether the orientation portrait or landscape
     *
     * @param context instance of context
     * @return returns a boolean
     */
    public static boolean isPortraitMode(final Context context) {
        Validator.notNullOrThrow(context);
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Standard conversion: 100 °C gives 100 × 9 / 5 + 32 = 212 °F.
     */
    public static float convertCelsiusToFahrenheit(float celsius) {
        return celsius * 9.0f / 5.0f + 32.0f;
    }

    /**
     * This method checks the visibility of view
     *
     * @param view instance of android.view.View
     * @return returns a boolean
     */
    public static boolean isVisible(final View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Sends the user back to StartupActivity and finishes the caller. Stored preferences are kept,
     * with only the login flag cleared, solely when location is not disabled and the biometric
     * flag is set. Every other case resets all preferences.
     */
    public static void showLoginScreen(Activity activity, boolean isLocationDisable) {
        Validator.notNullOrThrow(activity);
        UserPreferences userPreferences = UserPreferences.getInstance();
        if (!isLocationDisable) {
            if (userPreferences.isBiomatric()) {
                userPreferences.setLogin(false);
                final Intent intent = new Intent(activity, StartupActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            } else {
                userPreferences.reset();
                final Intent intent = new Intent(activity, StartupActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        } else {
            userPreferences.reset();
            final Intent intent = new Intent(activity, StartupActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Dismiss the dialog fragment with the given tag
     *
     * @param fragmentManager instance of FragmentManager
     * @param tag             The tag for the fragment which you want to dismiss
     */
    public static void dismissDialogFragment(final FragmentManager fragmentManager, final String tag) {
        final Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // The instanceof check also covers a missing tag, because instanceof is false for null, so
        // nothing happens when no fragment matches.
        if (fragment instanceof DialogFragment)
            ((DialogFragment) fragment).dismiss();
    }

    /**
     * Scales both sides by the same ratio so that the larger side becomes maxImageSize. For a
     * 400×200 image with a maximum of 80, the ratio is min(0.2, 0.4) = 0.2, giving 80×40. Images
     * smaller than the maximum get a ratio above 1 and are enlarged.
     */
    public static Bitmap scaleDown(Bitmap originalImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(
                maxImageSize / originalImage.getWidth(),
                maxImageSize / originalImage.getHeight());

        final Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);

        return Bitmap.createBitmap(originalImage, 0, 0,
                originalImage.getWidth(), originalImage.getHeight(),
                matrix, filter);
    }

    public static Bitmap getThumbnail(Bitmap originalImage) {
        // Produces a thumbnail whose longer side is 80 px, with filtering for smoother scaling.
        return scaleDown(originalImage, 80.0f, true);
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to the content URI. Returns false for a null URI, a
     * null stream or an IOException.
     */
    public static boolean saveOutput(final Uri croppedUri, final Bitmap bitmap,
                                     final Context context) {
        if (croppedUri == null) return false;
        final ContentResolver contentResolver = context.getContentResolver();
        final Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
        OutputStream outputStream = null;
        try {
            outputStream = contentResolver.openOutputStream(croppedUri);
            if (outputStream != null) {
                bitmap.compress(outputFormat, 90, outputStream);
            } else {
                return false;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // The finally block closes the stream on every path, including the early return for a
            // null stream.
            closeSilently(outputStream);
        }

        // The bitmap is recycled only after a successful write, so callers must not use it after a
        // true result.
        bitmap.recycle();
        return true;
    }

    /**
     * Null is ignored, and any Throwable thrown by close is swallowed, so the call never throws.
     */
    public static void closeSilently(final Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (final Throwable t) {
            // do nothing
        }
    }

    /**
     * Write a bitmap to a file as JPEG
     *
     * @param bitmap bitmap
     * @param file   the target file
     * @throws IOException
     */
    public static void saveFile(final Bitmap bitmap, final File file) throws IOException {
        // Saves at JPEG quality 100. An IOException is logged and then rethrown to the caller.
        try {
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * fileName is appended to the external files directory path with no separator added, so it
     * should start with "/". Any existing file at that path is deleted, and a File that does not
     * exist yet is returned. A null name returns null.
     */
    public static File createFile(final Context context, final String fileName) throws IOException {
        if (fileName == null) return null;
        final String fullPath = context.getExternalFilesDir(null).getAbsolutePath() + fileName;
        final File file = new File(fullPath);
        if (file.exists())
            file.delete();
        return new File(fullPath);
    }

    /**
     * Deletes any file already at filePath and returns a fresh, not-yet-created File for that
     * path. Returns null if an exception is caught.
     */
    public static File createFile(final String filePath) throws IOException {
        try {
            File file = new File(filePath);
            if (file.exists())
                file.delete();
            return new File(filePath);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same path joining as createFile. Returns true whenever the file existed before the
     * call, and false when it was absent.
     */
    public static boolean deleteFile(final Context context, final String fileName) throws IOException {
        final String fullPath = context.getExternalFilesDir(null).getAbsolutePath() + fileName;
        final File file = new File(fullPath);
        if (file.exists()) {
            file.delete();
            return true;
        }
        return false;
    }

    /**
     * Returns the File only if it currently exists, otherwise null.
     */
    public static File getFile(final Context context, final String fileName) throws IOException {
        final String fullPath = context.getExternalFilesDir(null).getAbsolutePath() + fileName;
        final File file = new File(fullPath);
        return file.exists() ? file : null;
    }

    /**
     * checking the geo fence
     *
     * @param currentLocation provide the current location
     * @param latitude        provide the latitude
     * @param longitude       provide the longitude
     * @param withInRange     provide the radius in miles
     * @return returns boolean true/ false
     */
    public static boolean isWithinRadius(Location currentLocation, double latitude, double longitude, double withInRange) {
        boolean isWithinRange = false;
        if (currentLocation != null) {
            Location storeLocation = new Location(LocationManager.GPS_PROVIDER);
            storeLocation.setLatitude(latitude);
            storeLocation.setLongitude(longitude);
            // distanceTo gives meters, and dividing by 1609.34 converts to miles. For example,
            // 3218.68 m is 2.0 miles, which is not within a range of 2 because the test is
            // strictly less-than.
            float distance = currentLocation.distanceTo(storeLocation) / 1609.34f;
            isWithinRange = distance < withInRange;
        }
        return isWithinRange;
    }

    /**
     * This method is used to Show alert through AlertDialog.
     *
     * @param context Activity/Fragment context.
     * @param text    Provide Title text.
     * @param message Provide Message.
     */
    public static void showAlert(Context context, String text, String message) {

        // The dialog is styled with R.style.MyAlertDialogStyle and shown immediately; the single
        // "Ok" button closes it.
        AlertDialog.Builder builtAlert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builtAlert.setTitle(text)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builtAlert.show();
    }

    /**
     * Dismiss Keyboard
     *
     * @param activity The current activity
     */
    public static void dismissKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Does nothing when no view has focus, and any exception is logged rather than thrown.
            if (activity.getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To make the first letter capital in string
     *
     * @param string
     * @return modified string
     */
    public static String firstCapital(String string) {
        // Requires a non-empty string, because substring(0, 1) throws on "". Only the first
        // character is upper-cased and the rest is left unchanged, so "monday" becomes "Monday".
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    /**
     * Method to convert jsonobject to map
     *
     * @param jsonObject the JsonObject
     */
    public static HashMap<String, OPA.OpenCloseTime> getOpenCloseMap(JsonObject jsonObject) {
        // Each JSON member becomes an OPA.OpenCloseTime keyed by its name with the first letter
        // capitalized. Keys that differ only in that letter's case end up under one map key, and
        // the later entry wins. An empty object yields an empty map.
        Gson gson = new Gson();
        Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
        HashMap<String, OPA.OpenCloseTime> map = new HashMap<>();
        if (entrySet.size() > 0) {
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                OPA.OpenCloseTime data = gson.fromJson(entry.getValue(), OPA.OpenCloseTime.class);
                map.put(firstCapital(entry.getKey()), data);
            }
        }
        return map;
    }


    /**
     * Method to convert no of days selected to calender, starting from Sunday of the current week
     *
     * @param days the no of days
     */
    public static ArrayList<Calendar> getDaysFromCount(int days) {
        // Starts from the Sunday of the current week, keeping the current time of day, and adds
        // one Calendar per following day. For example, days = 3 gives Sunday, Monday and Tuesday,
        // and days ≤ 0 gives an empty list.
        ArrayList<Calendar> dates = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        for (int i = 0; i < days; i++) {
            // Cloning is required because c keeps being mutated; adding c itself would leave every
            // list element pointing at the last date.
            dates.add((Calendar) c.clone());
            c.add(Calendar.DATE, 1);  // number of days to add
        }
        return dates;
    }

    /**
     * Method to get the date the given number of weeks from today
     *
     * @param weeks the no of weeks
     */
    public static Date getDateBeforetheSelectedWeek(int weeks) {
        Calendar c = Calendar.getInstance();
        // Adds weeks × 7 days to now, so a positive count moves forward in time and a negative
        // count moves back.
        c.add(Calendar.DATE, weeks * 7);
        return c.getTime();
    }

    /**
     * Method to convert the date to String
     *
     * @param dateTime the dateTime
     */

    public static String convertedDate(Calendar dateTime) {
        // Uses the default locale and zone, producing text such as "yyyy-MM-dd" with digits only.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        return myFormat.format(dateTime.getTime());
    }

    /**
     * Method to get the Sunday of the current week
     */
    public static Date getSundayOfCurrentWeek() {
        // Setting the first day of the week to Sunday makes DAY_OF_WEEK resolve to the Sunday on
        // or before today. The current time of day is kept.
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return c.getTime();
    }

    /**
     * method for connection availablity
     */
    public static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports as connected; no network gives
        // false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Builds the dialog without showing it, so the caller must call show(). The OK label sits in
     * the negative-button slot, and its empty listener relies on AlertDialog closing itself when a
     * button is clicked.
     */
    public static AlertDialog createAlertDialog(String msg, Context context, String title) {
        AlertDialog.Builder builtAlert = new AlertDialog.Builder(context);
        builtAlert.setTitle(title)
                .setMessage(msg)
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        return builtAlert.create();
    }
}
