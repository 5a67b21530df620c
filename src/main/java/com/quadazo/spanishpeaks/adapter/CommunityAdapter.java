/*
 * Fills a ListView with community events, one CommunityListItemView row per Event, kept in an
 * internal list that addEvent, addEvents and setEvents change before notifying the list. getView
 * reuses rows through a ViewHolder stored in the view tag. It sets title, subtitle, a date and
 * time line, the first resource image, at most one status label and an availability tag. Because
 * rows are recycled, every field is either set or hidden on each bind. Taps on a row's more area
 * are reported to the Listener with that row's event.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.model.Event;
import com.quadazo.spanishpeaks.ui.listview.CommunityListItemView;
import com.quadazo.spanishpeaks.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommunityAdapter extends BaseAdapter {

    /**
     * getEvents returns this same list, so callers that change it must also call
     * notifyDataSetChanged themselves.
     */
    private final List<Event> eventArray = new ArrayList<>();
    LayoutInflater mLayoutInflater;
    private final Context context;
    private Listener mListener;

    public CommunityAdapter(Context context, Listener listener) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.mListener = listener;
    }

    public void addEvent(Event event) {
        eventArray.add(event);
        notifyDataSetChanged();
    }

    /**
     * Notifies even when events is null or empty, so setEvents with an empty list still clears the
     * rows on screen.
     */
    public void addEvents(List<Event> events) {
        if (null != events && !events.isEmpty()) {
            eventArray.addAll(events);
        }
        notifyDataSetChanged();
    }

    public List<Event> getEvents() {
        return eventArray;
    }

    /**
     * Clears first, then reuses addEvents for adding and notifying.
     */
    public void setEvents(List<Event> events) {
        eventArray.clear();
        addEvents(events);
    }

    @Override
    public int getCount() {
        return eventArray.size();
    }

    @Override
    public Event getItem(int position) {
        return eventArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever events are added or cleared ahead of a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // New rows build the custom item view and cache its child lookups in the tag; recycled
        // rows just read the tag back.
        if (null == convertView) {
            final CommunityListItemView view = new CommunityListItemView(context);
            viewHolder = new ViewHolder();
            viewHolder.lblName = view.findViewById(R.id.view_community_item_tv_title);
            viewHolder.lblSubtittle = view.findViewById(R.id.view_community_item_tv_sub_title);
            viewHolder.lblTime = view.findViewById(R.id.view_community_item_tv_time);
            viewHolder.lblSave = view.findViewById(R.id.view_community_item_btn_saved);
            viewHolder.lblAvailability = view.findViewById(R.id.view_community_item_btn_availability);
            viewHolder.ivEvent = view.findViewById(R.id.view_community_item_iv_event);
            viewHolder.btnMore = view.findViewById(R.id.view_community_item_fl_parent);
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Event event = getItem(position);
        viewHolder.lblName.setText(event.name);
        viewHolder.lblSubtittle.setText(event.subTitle);
        // Cleared first so that if date parsing fails below, a recycled row does not keep the
        // previous event's time.
        viewHolder.lblTime.setText("");

        // Any exception here, such as a null or malformed date, is logged and leaves lblTime with
        // whatever was set so far.
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date startDate = sourceFormat.parse(event.date);
            SimpleDateFormat destinationFormat = new SimpleDateFormat("EEEE, MMM dd", Locale
                    .getDefault());
            String strStartDate = destinationFormat.format(startDate);
            String strEndDate = destinationFormat.format(startDate);
            // The start date is compared to today as formatted text, so only the weekday, month
            // and day must match for the row to show Today.
            String strToday = destinationFormat.format(Calendar.getInstance().getTime());
            if (strEndDate.equalsIgnoreCase(strToday)) {
                strEndDate = "Today";
            }
            // strStartDate now holds the formatted start date, or Today; strEndDate is only
            // overwritten when an end date exists.
            strStartDate = strEndDate;
            // With an end date the line reads start-end, for example Today-<formatted end date>,
            // and the end date itself is never replaced by Today.
            if (null != event.getEnd_date()) {
                strEndDate = destinationFormat.format(sourceFormat.parse(event.getEnd_date()));
                viewHolder.lblTime.setText(strStartDate + "-" + strEndDate);
            } else {
                viewHolder.lblTime.setText(strStartDate);
            }

            // Both times are passed through CommonUtils.getStringFormat with the patterns HH:mm
            // and h:mm a, then appended after a space as start - end.
            if (!TextUtils.isEmpty(event.date) && !TextUtils.isEmpty(event.openTimeLocal) &&
                    !TextUtils.isEmpty(event.closeTimeLocal)) {
                String strStartTime = CommonUtils.getStringFormat(event.openTimeLocal, "HH:mm", "h:mm a");
                String strEndtime = CommonUtils.getStringFormat(event.closeTimeLocal, "HH:mm", "h:mm a");
                viewHolder.lblTime.append(String.format(" %s - %s", strStartTime, strEndtime));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first resource's file is used as the event image.
        if (null != event.resources && !event.resources.isEmpty()
                && !TextUtils.isEmpty(event.resources.get(0).file)) {
            Picasso.get().load(String.format("%s", event.resources.get(0).file)).resize(1024, 720)
                    .onlyScaleDown()
                    .placeholder(R.drawable.placeholder).into(viewHolder.ivEvent);
        } else {
            // Explicitly resets the image so a recycled row never shows the previous event's
            // picture.
            viewHolder.ivEvent.setImageResource(R.drawable.placeholder);
        }

        //
        // Show a status label: "Reserved", "Saved", "Claimed", "Subscribed" or waitlisted.
        //

        if (null != event.relationship && null != event.relationship.getIsReserved() && event.relationship
                .getIsReserved()) {
            // Labels are checked in priority order (reserved, saved, claimed, subscribed,
            // waitlisted) and only the first match is shown; the Boolean null checks come first
            // because unboxing a null would throw.
            viewHolder.lblSave.setText("Reserved");
            viewHolder.lblSave.setVisibility(View.VISIBLE);
        } else if (null != event.relationship && null != event.relationship.isSaved && event.relationship.isSaved) {
            viewHolder.lblSave.setText("Saved");
            viewHolder.lblSave.setVisibility(View.VISIBLE);
        } else if (null != event.relationship && event.relationship.isClaimed != null && event.relationship
                .isClaimed) {
            viewHolder.lblSave.setText("Claimed");
            viewHolder.lblSave.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(event.category) && event.category.equals("recurring.subscription") && event
                .isSubscription
                != null && event.isSubscription && event.relationship != null && !TextUtils.isEmpty(event
                .relationship.subscriptionStatus) && event.relationship.subscriptionStatus.equals("active")) {
            // Subscribed needs the recurring.subscription category, isSubscription true and an
            // active subscription status together.
            viewHolder.lblSave.setText("Subscribed");
            viewHolder.lblSave.setVisibility(View.VISIBLE);
        } else if (null != event.relationship && event.relationship.isWaitListed != null && event.relationship
                .isWaitListed) {
            viewHolder.lblSave.setText(R.string.str_tag_waitlisted);
            viewHolder.lblSave.setVisibility(View.VISIBLE);
        } else {
            // Hidden rather than left as is, since a recycled row may still show the previous
            // label.
            viewHolder.lblSave.setVisibility(View.GONE);
        }

        //
        // Availability tag for reservable events: limited or no availability.
        //
        if (null != event.isReservation && event.isReservation) {
            // When both flags are set, limited availability wins over no availability.
            if (event.is_limited) {
                viewHolder.lblAvailability.setVisibility(View.VISIBLE);
                viewHolder.lblAvailability.setText(context.getResources().getString(R.string
                        .str_limited_availability));
            } else if (event.no_availability) {
                viewHolder.lblAvailability.setText(context.getResources().getString(R.string.no_availability));
                viewHolder.lblAvailability.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lblAvailability.setVisibility(View.GONE);
            }
        } else {
            // Events that are not reservable never show an availability tag.
            viewHolder.lblAvailability.setVisibility(View.GONE);
        }

        // The listener is set again on every bind so a recycled row reports the event now at its
        // position.
        viewHolder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onBtnMoreClicked(event);
            }
        });

        return convertView;
    }


    public interface Listener {
        public void onBtnMoreClicked(Event model);
    }

    /**
     * Holds child lookups done once per inflated row, so scrolling does not repeat findViewById.
     */
    private static class ViewHolder {
        private TextView lblName;
        private TextView lblSubtittle;
        private TextView lblTime;
        private TextView lblSave;
        private TextView lblAvailability;
        private ImageView ivEvent;
        private FrameLayout btnMore;
    }
}
