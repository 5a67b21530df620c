/*
 * Binds a list of event occurrences to calendar rows, each showing a formatted date, a
 * start-to-close time range, an optional note and one action button. For every row, getView
 * chooses the button's label and enabled state from the event category, the isReservable setting
 * and the subscription status. It also writes reserved, enrollment and interested flags onto the
 * occurrence itself. The button's click listener then hands those flags and the button's current
 * text to the OnReserveClick callback, so what a click reports depends on the binding that ran for
 * that row.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.model.Event;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewRegular;
import com.quadazo.spanishpeaks.utils.CommonUtils;

import java.util.ArrayList;

public class DateListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Shared by every getView call and reassigned at the start of each bind, so it only refers to
     * the row being bound at that moment.
     */
    private ViewHolder holder;
    private ArrayList<Event.Occurrence> dateModels;
    private OnReserveClick onReserveClick;
    private boolean isReservable = false;
    private boolean isOccuranceEnabled = false;
    /**
     * A null or empty category, or exactly "multiday", hides the action button; any other value
     * shows it.
     */
    private final String eventCategory;
    /**
     * Supplies the fallback subscription status. Its relationship is read whenever isReservable is
     * true and the occurrence has a status, so both must be non-null in that mode.
     */
    private final Event event;

    /**
     * The receiver gets the occurrence, its row position, the flags set during binding and the
     * label shown at click time, which lets it tell a Reserve tap from a Cancel or reminder tap.
     */
    public interface OnReserveClick {
        void onReserve(Event.Occurrence dateModel, int position, boolean isEnrollment, boolean isInterested, String buttonText);
    }

    public DateListAdapter(Context mContext, ArrayList<Event.Occurrence> dateModels,OnReserveClick onReserveClick,
                           boolean isOccuranceEnabled, boolean isReservable, String eventCategory, Event event) {
        this.mContext = mContext;
        this.dateModels =  dateModels;
        this.onReserveClick = onReserveClick;
        this.isOccuranceEnabled = isOccuranceEnabled;
        this.isReservable = isReservable;
        this.eventCategory = eventCategory;
        this.event = event;
    }

    @Override
    public int getCount() {
        // The list is stored as passed in, not copied, so it must be non-null, and changes to it
        // appear after notifyDataSetChanged.
        return dateModels.size();
    }

    @Override
    public Event.Occurrence getItem(int position) {
        return dateModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow position rather than the occurrence
        // they show.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Any exception during binding is printed, and whatever convertView holds at that point is
        // still returned, possibly only partly bound.
        try {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Child views are looked up once per inflated row and cached in a ViewHolder stored as
            // the view's tag; recycled rows read them back from the tag instead.
            if (convertView == null) {
                // Inflating with a null parent means the row root's layout parameters from XML are
                // not applied.
                convertView = mInflater.inflate(R.layout.row_calander_data, null);
                holder = new ViewHolder();
                holder.tv_date = convertView.findViewById(R.id.row_tv_date);
                holder.tv_time = convertView.findViewById(R.id.row_tv_time);
                holder.row_calander_data_layout = convertView.findViewById(R.id.row_calander_data_layout);
                holder.tv_custom_text = convertView.findViewById(R.id.row_tv_custom_text);

                holder.tv_reserve = convertView.findViewById(R.id.row_tv_reserve);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Event.Occurrence dataModel = getItem(position);

            // A null occurrence skips all text and button binding, so a recycled row keeps
            // whatever the previous row left in its views.
            if (dataModel != null) {
                try {
                    // All three of date, start time and close time must be present; if any one is
                    // missing the row shows only "-" for its date.
                    if (!TextUtils.isEmpty(dataModel.getDate()) &&
                            !TextUtils.isEmpty(dataModel.getTime()) && !TextUtils.isEmpty(dataModel.getCloseTime())) {

                        // Converts an ISO-style year-month-day string into a short month name,
                        // two-digit day and four-digit year with no space after the comma.
                        String date = CommonUtils.getStringFormat(dataModel.getDate(),
                                "yyyy-MM-dd", "MMM dd,yyyy");

                        // 24-hour times become 12-hour ones, so "09:00" and "17:30" display as
                        // "9:00 AM ~ 5:30 PM".
                        String sTime = CommonUtils.getStringFormat(dataModel.getTime(), "HH:mm", "h:mm a");
                        String eTime = CommonUtils.getStringFormat(dataModel.getCloseTime(), "HH:mm", "h:mm a");

                        holder.tv_date.setText(date);
                        holder.tv_time.setText(String.format("%s ~ %s", sTime, eTime));

                    } else {

                        holder.tv_date.setText("-");
                        // Cleared explicitly so a recycled row does not keep the previous row's
                        // time.
                        holder.tv_time.setText("");

                    }

                    if (!TextUtils.isEmpty(dataModel.getNote())){
                        holder.tv_custom_text.setVisibility(View.VISIBLE);
                        holder.tv_custom_text.setText(dataModel.getNote());
                    }else {
                        // Hidden explicitly so a recycled row that had a note does not keep
                        // showing it.
                        holder.tv_custom_text.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Only the date, time and note binding is abandoned here; the button logic
                    // below still runs.
                    e.printStackTrace();
                }

                // Multi-day events have no per-date action button
                if(!TextUtils.isEmpty(eventCategory) && !eventCategory.equals("multiday")){
                    // Reset to visible on each bind because a recycled view may have been hidden
                    // by a multiday binding.
                    holder.tv_reserve.setVisibility(View.VISIBLE);
                    if (isReservable) {
                        // a date without a subscription of its own follows the event's
                        String subscriptionStatus = dataModel.getRelationship() != null && !TextUtils.isEmpty(dataModel.getRelationship().subscriptionStatus)
                                ? dataModel.getRelationship().subscriptionStatus : event.relationship.subscriptionStatus;
                        // With no status on the occurrence or the event, the button reads as
                        // enrollment required, is disabled, and the enrollment flag is set.
                        if(TextUtils.isEmpty(subscriptionStatus)){
                            dataModel.setReserved(false);
                            dataModel.setEnrollment(true);
                            dataModel.setInterested(true);
                            holder.tv_reserve.setText(mContext.getResources().getString(R.string.enrollment_requirec));
                            holder.tv_reserve.setEnabled(false);

                        }else if(mContext.getResources().getString(R.string.status_active).equalsIgnoreCase(event.relationship.subscriptionStatus)
                                || mContext.getString(R.string.status_active).equalsIgnoreCase(subscriptionStatus)) {

                            // The reservation flag is a Boolean, so null is treated like
                            // "reservation required" and falls through; only an explicit false
                            // shows the not-required label.
                            if (dataModel.isReservation() != null && !dataModel.isReservation()) {
                                dataModel.setReserved(true);
                                dataModel.setEnrollment(false);
                                dataModel.setInterested(true);
                                holder.tv_reserve.setText(mContext.getResources().getString(R.string.str_reservation_notRequired));
                                holder.tv_reserve.setEnabled(false);

                            } else if (dataModel.getRelationship() != null) {
                                // A reserved date always shows Cancel, but the button is enabled
                                // only when the relationship allows cancelling.
                                if (dataModel.getRelationship().getIsReserved() && dataModel.getRelationship().canBeCancelled) {
                                    holder.tv_reserve.setText(mContext.getResources().getString(R.string.str_cancel));
                                    holder.tv_reserve.setEnabled(true);
                                    dataModel.setEnrollment(false);
                                    dataModel.setInterested(true);
                                } else if (dataModel.getRelationship().getIsReserved() && !dataModel.getRelationship().canBeCancelled) {
                                    holder.tv_reserve.setText(mContext.getResources().getString(R.string.str_cancel));
                                    holder.tv_reserve.setEnabled(false);
                                    dataModel.setEnrollment(false);
                                    dataModel.setInterested(true);
                                } else {
                                    // Checks the resolved status again, because this branch can be
                                    // reached through the event's active status alone. For
                                    // example, an event that is active and an occurrence that is
                                    // pending end at the disabled Reserve below.
                                    if (!TextUtils.isEmpty(subscriptionStatus)) {
                                        if (subscriptionStatus.equalsIgnoreCase(mContext.getString(R.string.status_active))) {
                                            // With no reservations left, the button stays visible
                                            // but disabled.
                                            if (dataModel.getReservationsLeft() == 0) {
                                                dataModel.setReserved(false);
                                                dataModel.setEnrollment(false);
                                                holder.tv_reserve.setEnabled(false);
                                                dataModel.setInterested(true);
                                                if (dataModel.getRelationship().getIsReserved()) {
                                                    holder.tv_reserve.setText(mContext.getResources().getString(R.string.str_cancel));
                                                } else {
                                                    holder.tv_reserve.setText(mContext.getResources().getString(R.string.str_reserve));
                                                }

                                            } else {
                                                // Seats remain, so this is the only path in
                                                // reservable mode that shows an enabled Reserve
                                                // button.
                                                dataModel.setReserved(true);
                                                dataModel.setEnrollment(false);
                                                dataModel.setInterested(true);
                                                holder.tv_reserve.setEnabled(true);
                                                holder.tv_reserve.setText(mContext.getResources().getString(R.string.str_reserve));
                                            }
                                        } else {
                                            dataModel.setReserved(false);
                                            dataModel.setEnrollment(false);
                                            dataModel.setInterested(true);
                                            holder.tv_reserve.setText(mContext.getResources().getString(R.string.str_reserve));
                                            holder.tv_reserve.setEnabled(false);

                                        }
                                    }
                                }
                            } else {
                                // An active subscription but no relationship on the occurrence
                                // gives a disabled Reserve label.
                                dataModel.setReserved(false);
                                dataModel.setEnrollment(false);
                                dataModel.setInterested(true);
                                holder.tv_reserve.setText(mContext.getResources().getString(R.string.str_reserve));
                                holder.tv_reserve.setEnabled(false);
                            }
                        } else if(mContext.getString(R.string.status_pending).equalsIgnoreCase(subscriptionStatus)) {
                            // Pending shows the same label as enrollment required, but unlike the
                            // cancelled and unknown branches it leaves the enrollment flag false.
                            dataModel.setReserved(false);
                            dataModel.setEnrollment(false);
                            dataModel.setInterested(true);
                            holder.tv_reserve.setText(mContext.getResources().getString(R.string.enrollment_requirec));
                            holder.tv_reserve.setEnabled(false);

                        } else if (mContext.getString(R.string.status_cancelled).equalsIgnoreCase(subscriptionStatus)) {
                            dataModel.setReserved(false);
                            dataModel.setEnrollment(true);
                            dataModel.setInterested(true);
                            holder.tv_reserve.setText(mContext.getResources().getString(R.string.enrollment_requirec));
                            holder.tv_reserve.setEnabled(false);

                        } else {
                            // Any other status string is treated like cancelled: enrollment
                            // required, flag set, button disabled.
                            dataModel.setReserved(false);
                            dataModel.setEnrollment(true);
                            dataModel.setInterested(true);
                            holder.tv_reserve.setText(mContext.getResources().getString(R.string.enrollment_requirec));
                            holder.tv_reserve.setEnabled(false);

                        }
                    } else {

                        // In non-reservable mode the button is always enabled and toggles a
                        // reminder. The occurrence's own status decides which way, and the event's
                        // status is not consulted.
                        if (dataModel.getRelationship() != null) {

                            if (!TextUtils.isEmpty(dataModel.getRelationship().subscriptionStatus)
                                    && !dataModel.getRelationship().subscriptionStatus.equalsIgnoreCase("")) {

                                // Only an "interested" status offers Remove Reminder, and it
                                // clears the interested flag so the callback can tell removal from
                                // setting.
                                if (dataModel.getRelationship().subscriptionStatus.equalsIgnoreCase(mContext.getString(R.string.interested))){
                                    dataModel.setReserved(false);
                                    dataModel.setEnrollment(true);
                                    dataModel.setInterested(false);

                                    holder.tv_reserve.setText(mContext.getResources().getString(R.string.str_remove_reminder));
                                    holder.tv_reserve.setEnabled(true);
                                } else {
                                    // A non-empty status other than interested still offers Set
                                    // Reminder.
                                    dataModel.setReserved(false);
                                    dataModel.setEnrollment(true);
                                    dataModel.setInterested(true);

                                    holder.tv_reserve.setText(mContext.getResources().getString(R.string.str_set_reminder));
                                    holder.tv_reserve.setEnabled(true);
                                }

                            } else {
                                // An empty status falls back to Set Reminder with the same flags
                                // as having no relationship.
                                dataModel.setReserved(false);
                                dataModel.setEnrollment(true);
                                dataModel.setInterested(true);

                                holder.tv_reserve.setText(mContext.getResources().getString(R.string.str_set_reminder));
                                holder.tv_reserve.setEnabled(true);
                            }

                        }else {
                            // No relationship at all also offers Set Reminder.
                            dataModel.setReserved(false);
                            dataModel.setEnrollment(true);
                            dataModel.setInterested(true);

                            holder.tv_reserve.setText(mContext.getResources().getString(R.string.str_set_reminder));
                            holder.tv_reserve.setEnabled(true);
                        }
                    }
                }else {
                    holder.tv_reserve.setVisibility(View.GONE);
                }

            }

            // Set on every bind, replacing any listener a recycled view carried. It captures this
            // row's occurrence and position, and reads the flags when clicked, not when bound.
            holder.tv_reserve.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         if (dataModel.getRelationship() != null) {
                                                             if (dataModel.getRelationship().subscriptionStatus != null) {
                                                                 if (!dataModel.getRelationship().subscriptionStatus.equalsIgnoreCase("")) {
                                                                     // The clicked view is cast to TextViewRegular, so
                                                                     // the layout's reserve view must be of that type or
                                                                     // the click throws.
                                                                     onReserveClick.onReserve(dataModel, position,
                                                                             dataModel.isEnrollment(), dataModel.isInterested(),
                                                                             ((TextViewRegular) v).getText().toString());
                                                                 } else {
                                                                     onReserveClick.onReserve(dataModel, position,
                                                                             dataModel.isEnrollment(), dataModel.isInterested(),
                                                                             ((TextViewRegular) v).getText().toString());
                                                                 }
                                                             } else {
                                                                 onReserveClick.onReserve(dataModel, position,
                                                                         dataModel.isEnrollment(), dataModel.isInterested(),
                                                                         ((TextViewRegular) v).getText().toString());
                                                             }
                                                         } else {
                                                             onReserveClick.onReserve(dataModel, position, dataModel.isEnrollment(),
                                                                     dataModel.isInterested(), ((TextViewRegular) v).getText().toString());
                                                         }
                                                     }
                                                 }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even after a caught exception, so the list always gets a view for a row once
        // one has been inflated.
        return convertView;
    }

    /**
     * Caches a row's child views so that recycling skips findViewById; one instance belongs to
     * each inflated row through its tag.
     */
    private class ViewHolder {
        TextView tv_date, tv_time;
        TextView tv_reserve;
        LinearLayout row_calander_data_layout;
        TextView tv_custom_text;
    }
}
