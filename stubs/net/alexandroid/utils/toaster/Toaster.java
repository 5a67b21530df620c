/* Stand-in for the Toaster library (net.alexandroid.utils.toaster, not served by the registry): only the members this app calls. */
package net.alexandroid.utils.toaster;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class Toaster {

    private static final int SHORT_TOAST_MILLIS = 2000;

    private Toaster() {
    }

    /**
     * Shows a toast with this text once delayMillis have passed and hides it after durationMillis; a toast stays
     * up at most as long as Android's long toast.
     */
    public static void showToast(Context context, String text, int delayMillis, int durationMillis) {
        final Toast toast = Toast.makeText(context, text,
                durationMillis > SHORT_TOAST_MILLIS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, delayMillis);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, (long) delayMillis + durationMillis);
    }
}
