/*
 * Lets the user type a keyword and, unless the list is recurring, pick a date range in
 * CalenderFragment, then sends both back to the target fragment. The arguments "flag",
 * "isrecurring", "search" and "hint" set the starting state. The range itself is never passed
 * along. showDates reads the start and end from CalenderFragment's stored preferences, and the
 * returned "flag" only says whether they apply. The calendar is added on top while this screen is
 * hidden and answers through onActivityResult. sendResult calls the target's onActivityResult
 * directly and then pops the back stack.
 */
package com.quadazo.spanishpeaks.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.ui.CustomFonts.EditTextRegular;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewRegular;

/**
 * Event search screen: a keyword and, for dated events, a date range picked in {@link CalenderFragment}.
 * Answers its target fragment with the extras "search" (keyword) and "flag" (whether a date range is set).
 */
public class SearchEventFragment extends BaseFragment {

    /**
     * Tags the calendar's answer so onActivityResult can tell it apart from other results.
     */
    private static final int REQUEST_CODE_DATE = 1;

    private EditTextRegular edtSearch;
    private TextViewRegular tvDate;
    /**
     * This flag ends up true only when it was set and both stored dates are non-empty, because
     * showDates clears it in every other case.
     */
    private boolean isDateSelected = false;
    private boolean isRecurring = false;

    public static SearchEventFragment newInstance() {
        return new SearchEventFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and clears the host's menu items while this screen is
        // shown.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            isDateSelected = getArguments().getBoolean("flag", false);
            isRecurring = getArguments().getBoolean("isrecurring", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_event, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        edtSearch = view.findViewById(R.id.fragment_search_event_edt_search);
        tvDate = view.findViewById(R.id.fragment_search_event_tv_date);
        View llDate = view.findViewById(R.id.fragment_search_event_ll_date);
        Button btnSearch = view.findViewById(R.id.fragment_search_event_btn_search);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String search = bundle.getString("search");
            if (!TextUtils.isEmpty(search)) {
                edtSearch.setText(search);
                // Places the cursor after the prefilled keyword so the user can keep typing.
                edtSearch.setSelection(search.length());
            }
            String hint = bundle.getString("hint");
            if (!TextUtils.isEmpty(hint)) {
                edtSearch.setHint(hint);
            }
        }

        // Recurring lists are searched without dates, so the flag is forced false here even when
        // the argument set it, and the date row is hidden.
        if (isRecurring) {
            isDateSelected = false;
            llDate.setVisibility(View.GONE);
        }
        showDates();

        llDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalender();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult();
            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    sendResult();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        showTitle();
    }

    /**
     * The calendar hides this fragment rather than stopping it, so onStart does not run again, and
     * the title is restored here when it is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showTitle();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    private void showTitle() {
        setTitle(R.string.search_event_title);
        if (getActivity() instanceof FragmentActivity) {
            ((FragmentActivity) getActivity()).showLogoTitle(false);
        }
    }

    private void showDates() {
        String start = CalenderFragment.getDateInPreference(getContext(), CalenderFragment.START_DATE);
        String end = CalenderFragment.getDateInPreference(getContext(), CalenderFragment.END_DATE);
        if (isDateSelected && !TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
            // Each line break in a stored date becomes ", " so the whole range fits on one line.
            tvDate.setText(getString(R.string.search_event_date_range,
                    start.replace("\n", ", "), end.replace("\n", ", ")));
        } else {
            // Clears a stale flag when either stored date is missing, so the result never claims a
            // range that cannot be read.
            isDateSelected = false;
            tvDate.setText(R.string.search_event_any_date);
        }
    }

    private void openCalender() {
        hideKeyboard();
        Fragment fragment = CalenderFragment.newInstance();
        // Makes this fragment the calendar's target so it can report back through onActivityResult
        // with REQUEST_CODE_DATE.
        fragment.setTargetFragment(this, REQUEST_CODE_DATE);
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        // Hiding keeps this view and its typed keyword. Popping the back-stack entry removes the
        // calendar and shows this screen again.
        transaction.hide(this);
        transaction.add(((FragmentActivity) getActivity()).getFullContainerId(), fragment,
                fragment.getClass().getSimpleName());
        transaction.addToBackStack(getClass().getSimpleName());
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, another request code or missing data leaves the flag and the date
        // text unchanged.
        if (requestCode == REQUEST_CODE_DATE && resultCode == Activity.RESULT_OK && data != null) {
            isDateSelected = data.getBooleanExtra("flag", false);
            showDates();
        }
    }

    private void sendResult() {
        hideKeyboard();
        Intent intent = new Intent();
        // The keyword is trimmed and may be empty, so a date-only search is possible.
        intent.putExtra("search", edtSearch.getText().toString().trim());
        intent.putExtra("flag", isDateSelected);
        Fragment target = getTargetFragment();
        // With no target the result is dropped, but the screen still closes.
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        // Closes this screen by popping the top back-stack entry once the target has been
        // answered.
        getParentFragmentManager().popBackStack();
    }

    private void hideKeyboard() {
        // Uses the search field's window token, so the view must already be created.
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        }
    }
}
