/*
 * Base fragment that sends its title to the hosting activity and its navigation to that activity
 * as a StackController. Every push and pop method casts getActivity(), so the host has to
 * implement StackController. post queues work on the main thread through a Handler tied to the
 * main looper.
 */
package com.quadazo.spanishpeaks.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.navigation.StackController;

/**
 * A screen of the app's fragment stack: titles and navigation go through the activity that holds it
 */
public class BaseFragment extends Fragment {
    /**
     * Bound to the main looper, so runnables given to post run on the UI thread whichever thread
     * posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the options-menu callbacks of subclasses to be called.
        setHasOptionsMenu(true);
    }

    public void setTitle(String title) {
        // getActivity() is null while the fragment is detached; the title is then skipped.
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    /**
     * Shows the app's logo in place of a title
     */
    public void showLogoTitle() {
        // Only a FragmentActivity host can show the logo; the text title is cleared first so it
        // does not appear with the logo.
        if (getActivity() instanceof FragmentActivity) {
            setTitle("");
            ((FragmentActivity) getActivity()).showLogoTitle(true);
        }
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void pushFragment(Fragment fragment) {
        stackController().pushFragment(fragment);
    }

    public void pushFragment(Fragment fragment, boolean isAddCurrentFragmentInBackStack) {
        stackController().pushFragment(fragment, isAddCurrentFragmentInBackStack);
    }

    public void popFragment() {
        stackController().popFragment();
    }

    public void popToRootFragment() {
        stackController().popToRootFragment();
    }

    public void popCalendarFragment() {
        stackController().popCalendarFragment();
    }

    /**
     * Throws ClassCastException if the host does not implement StackController, and the callers
     * fail on null if the fragment is detached.
     */
    private StackController stackController() {
        return (StackController) getActivity();
    }
}
