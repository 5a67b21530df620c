/*
 * Declares fragment navigation operations: pushing with an optional back-stack flag, popping one
 * fragment, popping a calendar fragment, and popping to the root.
 */
package com.quadazo.spanishpeaks.navigation;

import androidx.fragment.app.Fragment;

public interface StackController {
    void pushFragment(Fragment fragment);

    void pushFragment(Fragment fragment, boolean isAddCurrentFragmentInBackStack);

    void popFragment();

    void popCalendarFragment();

    void popToRootFragment();
}
