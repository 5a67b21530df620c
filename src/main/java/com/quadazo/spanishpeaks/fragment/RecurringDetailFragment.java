package com.quadazo.spanishpeaks.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;

/**
 * A recurring, multi-day or subscription event's details: the event screen with its dates' reservations and
 * reminders, and enrolment
 */
public class RecurringDetailFragment extends EventDetailFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_SUB_TITLE = "sub_title";

    private String title;
    private String subTitle;

    public RecurringDetailFragment() {
    }

    /**
     * @param title    the list's label the event was opened from (Dining, Fitness, Programming) or the event's
     *                 category key ("multiday", "recurring.regular", ...), which gives the default title
     * @param subTitle a line shown under the name in place of the event's own subtitle, empty for none
     */
    public static RecurringDetailFragment newInstance(String title, String subTitle, int eventId) {
        RecurringDetailFragment fragment = new RecurringDetailFragment();
        Bundle args = eventArguments(eventId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SUB_TITLE, subTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            subTitle = getArguments().getString(ARG_SUB_TITLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnEnroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnrolled()) {
                    cancelSubscription(String.valueOf(eventId));
                } else {
                    subscribeCall(SmartButtonEventHandler.TAG_EVENT_TYPE_ENROLL);
                }
            }
        });
    }

    @Override
    protected String screenTitle() {
        // category keys are lower case ("multiday", "recurring.regular"); list labels are not
        if (TextUtils.isEmpty(title) || title.equals(title.toLowerCase())) {
            return super.screenTitle();
        }
        return title;
    }

    @Override
    protected String subtitle() {
        return TextUtils.isEmpty(subTitle) ? super.subtitle() : subTitle;
    }

    @Override
    protected void render() {
        super.render();
        if (!isAdded() || getView() == null || event == null) {
            return;
        }
        if (isTrue(event.isSubscription) || "recurring.subscription".equals(event.category)) {
            btnEnroll.setVisibility(View.VISIBLE);
            btnEnroll.setText(isEnrolled() ? R.string.eventdetail_cancel_enrollment : R.string.eventdetail_enroll);
        } else {
            btnEnroll.setVisibility(View.GONE);
        }
    }

    private boolean isEnrolled() {
        if (event == null || event.relationship == null) {
            return false;
        }
        String status = event.relationship.subscriptionStatus;
        return getString(R.string.status_active).equalsIgnoreCase(status) || getString(R.string.status_pending).equalsIgnoreCase(status);
    }

    /**
     * Runs a subscription action of a smart button on the event: event:enroll, event:interested or
     * event:interested:cancel
     */
    public void subscribeCall(String action) {
        String id = String.valueOf(eventId);
        if (SmartButtonEventHandler.TAG_EVENT_TYPE_ENROLL.equalsIgnoreCase(action)) {
            subscribe(id, SUBSCRIPTION_ENROLL);
        } else if (SmartButtonEventHandler.TAG_EVENT_TYPE_INTERESTED.equalsIgnoreCase(action)) {
            subscribe(id, SUBSCRIPTION_INTERESTED);
        } else if (SmartButtonEventHandler.TAG_EVENT_TYPE_INTERESTED_CANCEL.equalsIgnoreCase(action)) {
            cancelSubscription(id);
        }
    }
}
