/*
 * Shows a list of date sections with sticky headers. An ordered key list picks the section for
 * each position, a map from key to events supplies that section's events, and getHeaderView and
 * getHeaderId turn the key into the pinned header. getView rebuilds a whole section on every bind.
 * It clears the row's container and inflates one card per event, alternating a single-event layout
 * with a two-slot layout that may also take the following event. Each card picks its labels, time
 * line, image and one status badge from the event's category, type and relationship flags, and the
 * first matching rule wins. Taps on a card's frame go to the listener given to the constructor,
 * while addEvents and clearEvents swap or empty the shared data and ask the list to redraw.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.model.Event;
import com.quadazo.spanishpeaks.model.Reservation;
import com.quadazo.spanishpeaks.ui.listview.FeedListItemView;
import com.quadazo.spanishpeaks.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Implements both the plain adapter contract (count, item, view) and the sticky-header one (header
 * view, header id). Both sides index into the same keySet, so position n means the same section
 * for its row and for its header.
 */
public class MyRanchLifeAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Maps a section key to that section's events, in the order they are drawn. addEvents stores
     * the caller's map itself rather than a copy, so clearEvents empties that same map.
     */
    private HashMap<String, ArrayList<Event>> eventMap = new HashMap<>();
    /**
     * Holds the keys in display order, and position n reads keySet.get(n). getCount uses the map's
     * size instead, so both must hold the same number of entries for every position to resolve to
     * a section.
     */
    private ArrayList<String> keySet = new ArrayList<>();
    private final Context context;
    /**
     * Receives onBtnEditClicked with the tapped card's event. It is called without a null check,
     * so it must be set before any card can be tapped.
     */
    private FeedAdapter.Listener mListener;

    LayoutInflater mLayoutInflater;
    /**
     * When true, the fallback branch of the badge rules always hides the badge, so no "Recommended
     * By" text is shown.
     */
    boolean isFrompark = false;

    /**
     * Takes the inflater from the context's system service and reuses it for headers, section
     * containers and every card.
     */
    public MyRanchLifeAdapter(Context context, FeedAdapter.Listener listener, boolean isFrompark) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.mListener = listener;
        this.isFrompark = isFrompark;
    }

    /**
     * Returns true at the first reservation whose state equals the given text exactly, which makes
     * the match case-sensitive. An empty list gives false. getView uses it so that
     * approved-reservation-event cards show their badge only when their place holds an approved
     * reservation.
     */
    private static boolean containsState(final ArrayList<Reservation> list, final String state) {

        for (Reservation object : list) {
            if (object.getState().equals(state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the pinned header for the section at this position, reusing a recycled header view
     * through the holder kept in its tag.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // A new header inflates the layout once and caches its child views in the tag, so later
        // binds skip the lookups. A recycled header reads the cached views back.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.header, parent, false);
            holder.text = convertView.findViewById(R.id.txtHeader);
            holder.ll_circle_header = convertView.findViewById(R.id.ll_circle_header);
            holder.lnrHeader = convertView.findViewById(R.id.view_feed_regular_item_start_line);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // an alert shows its name in the header, otherwise the section date is shown
        ArrayList<Event> eventArray = getItem(position);
        // Every non-alert event before the first alert rewrites the same date text. The first
        // alert then overwrites it with the orange indicator and its own name and stops the loop.
        // For events [regular, alert] the header ends orange with the alert's name, and for
        // [regular, regular] it shows the date. An empty section sets nothing, so a recycled
        // header keeps its previous text and colour.
        for (int i = 0; i < eventArray.size(); i++) {
            if ("alert".equalsIgnoreCase(eventArray.get(i).category)) {
                holder.ll_circle_header.setBackgroundResource(R.drawable.bg_card_regular_indecator_new_orange);
                holder.text.setText(eventArray.get(i).name);
                break;
            } else {
                holder.ll_circle_header.setBackgroundResource(R.drawable.bg_card_regular_indecator_new);
                try {
                    // The display formatter runs up to three times on the same key, and a null or
                    // empty result shows N/A. Any exception is only printed, which leaves whatever
                    // text the header had before.
                    if (CommonUtils.getFormattedDateToDisplay(keySet.get(position)) != null && !CommonUtils.getFormattedDateToDisplay(keySet.get(position)).equals("")) {
                        holder.text.setText(CommonUtils.getFormattedDateToDisplay(keySet.get(position)));
                    } else {
                        holder.text.setText("N/A");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return convertView;
    }

    /**
     * Gives every section a header id derived from its key, so the sticky list groups rows by
     * date.
     */
    @Override
    public long getHeaderId(int i) {
        // the section date in milliseconds identifies the header
        int id = 1;
        try {
            // Parses the key as yyyy-MM-dd, which yields midnight in the device's default time
            // zone as epoch milliseconds, so different dates get different ids. A key that fails
            // to parse, or a position past the end of keySet, is caught and falls through to 1.
            // All such sections therefore share one id.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(keySet.get(i)).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Holds the child views of one header, stored in its tag so that recycled headers skip
     * findViewById.
     */
    class HeaderViewHolder {
        TextView text;
        LinearLayout ll_circle_header;
        LinearLayout lnrHeader;
    }

    /**
     * Replaces the data only when the new map is non-null and non-empty; for null or empty input
     * the current sections stay on screen. The map and the key list are kept by reference, and the
     * list is told to redraw in every case.
     */
    public void addEvents(final HashMap<String, ArrayList<Event>> eventMap, ArrayList<String> keys) {
        if (eventMap != null && !eventMap.isEmpty()) {
            this.eventMap = eventMap;
            this.keySet = keys;
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the map, possibly the caller's own (see addEvents), so getCount drops to 0 and no
     * rows or headers are requested. keySet is left as it is until the next addEvents call that
     * carries data.
     */
    public void clearEvents() {
        if (!eventMap.isEmpty()) {
            eventMap.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts one row per section, not per event, because a row draws all of its section's
        // events.
        return eventMap.size();
    }

    @Override
    public ArrayList<Event> getItem(final int position) {
        // Returns the whole event list of the section at this position. The result is null when
        // the key at that position is missing from the map.
        return eventMap.get(keySet.get(position));
    }

    @Override
    public long getItemId(final int position) {
        // Uses the position as the id, so ids do not stay stable across data changes.
        return position;
    }

    /**
     * Each call rebuilds the entire section. The recycled row keeps only its holder, while every
     * card is inflated anew into a cleared container, so binding cost grows with the section size.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // On first use the row wraps a new FeedListItemView and keeps its container and top layer
        // in the tag. A recycled row reads them back from there.
        if (null == convertView) {
            final FeedListItemView itemView = new FeedListItemView(this.context);
            holder = new ViewHolder();
            holder.container = itemView.findViewById(R.id.view_feed_item_container);
            holder.topLayer = itemView.findViewById(R.id.view_feed_item_top_layer);
            itemView.setTag(holder);
            convertView = itemView;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder.topLayer != null) {
            // Only the first section shows the top layer. The else branch is needed because a
            // recycled row may previously have been at position 0.
            if (position == 0) {
                holder.topLayer.setVisibility(View.VISIBLE);
            } else {
                holder.topLayer.setVisibility(View.GONE);
            }
        }

        // Removing the previous cards first is what stops a recycled row from stacking the old
        // section's events above the new ones.
        holder.container.removeAllViews();
        final ArrayList<Event> list = getItem(position);

        // Because a root is given, inflate attaches the layout to holder.container and returns
        // that root. The lookup below therefore finds lnrContainer inside the layout that was just
        // added.
        View itemContainerView = mLayoutInflater.inflate(R.layout.view_feed_regular_container, holder.container);

        final LinearLayout tllContainer = itemContainerView.findViewById(R.id.lnrContainer);
        // An empty section leaves only the empty container layout in the row. A null list, meaning
        // a key missing from the map, would throw at this call.
        if (list.isEmpty()) {
            return convertView;
        }

        // count tracks the cards built rather than the event index, because the paired branch
        // advances i a second time. Trace with five events: e0 gets a single card, e1 and e2 share
        // a paired card, e3 gets a single card, and e4 sits alone in a paired card.
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            final Event event = list.get(i);

            count++;
            // An even card count takes the two-slot layout. The offer variant is used when the
            // category is offer or alert, or when the type is approved-reservation-event, but only
            // if the category is non-empty. The chosen layout also hosts the second event,
            // whatever that event's category is.
            if (count % 2 == 0) {
                View itemView;
                if (!TextUtils.isEmpty(event.category)) {
                    if (event.category.equals("offer") || event.category.equals("alert") || "approved-reservation-event".equals(event.type)) {
                        itemView = mLayoutInflater.inflate(R.layout.view_feed_regular_item_new2_offer, null);
                    } else {
                        itemView = mLayoutInflater.inflate(R.layout.view_feed_regular_item_new2, null);
                    }
                } else {
                    itemView = mLayoutInflater.inflate(R.layout.view_feed_regular_item_new2, null);
                }

                // The card is attached first, and the widgets below are looked up inside it alone.
                // The holder fields are overwritten for every card, so after the loop they point
                // at the last card built.
                tllContainer.addView(itemView);

                holder.lblName = itemView.findViewById(R.id.view_feed_regular_item_tv_name);
                holder.lblPlace = itemView.findViewById(R.id.view_feed_regular_item_tv_place);
                holder.lblTime = itemView.findViewById(R.id.view_feed_regular_item_tv_time);
                holder.ivEvent = itemView.findViewById(R.id.view_feed_regular_item_iv_event);
                holder.btnSaved = itemView.findViewById(R.id.view_feed_regular_item_btn_saved);
                holder.btnMore = itemView.findViewById(R.id.view_feed_regular_item_fl_parent);
                holder.cv_image = itemView.findViewById(R.id.cv_image);

                // Alert cards keep only the name line, the time line and the tap frame; the image
                // card, place line and badge are hidden.
                if ("alert".equalsIgnoreCase(event.category)) {
                    holder.lblPlace.setVisibility(View.GONE);
                    holder.lblName.setVisibility(View.VISIBLE);
                    holder.lblTime.setVisibility(View.VISIBLE);
                    holder.ivEvent.setVisibility(View.GONE);
                    holder.btnSaved.setVisibility(View.GONE);
                    holder.btnMore.setVisibility(View.VISIBLE);
                    holder.cv_image.setVisibility(View.GONE);
                    // subText is parsed as HTML so that its markup shows as styled text, and
                    // subTitle takes the time line.
                    holder.lblName.setText(Html.fromHtml(event.subText));
                    holder.lblTime.setText(event.subTitle);
                } else {

                    // Non-alert cards use name as the title and subTitle as the place line.
                    holder.lblName.setText(event.name);
                    holder.lblPlace.setText(event.subTitle);
                    // All parts start out visible, and only the badge rules below may hide
                    // btnSaved again.
                    holder.lblPlace.setVisibility(View.VISIBLE);
                    holder.lblName.setVisibility(View.VISIBLE);
                    holder.lblTime.setVisibility(View.VISIBLE);
                    holder.ivEvent.setVisibility(View.VISIBLE);

                    holder.cv_image.setVisibility(View.VISIBLE);
                    holder.btnSaved.setVisibility(View.VISIBLE);
                    holder.btnMore.setVisibility(View.VISIBLE);
                    // The time line depends on which values are set. With date, open and close all
                    // set, it shows the formatted date, two spaces, then start - end. If any of
                    // them is missing, it shows start - end when both times exist and a dash
                    // otherwise. So a card with both times but no date shows only the range, and
                    // one with a date but no close time shows "-".
                    if (TextUtils.isEmpty(event.date) || TextUtils.isEmpty(event.openTimeLocal) || TextUtils.isEmpty(event.closeTimeLocal)) {
                        if ((TextUtils.isEmpty(event.openTimeLocal)) || (TextUtils.isEmpty(event.closeTimeLocal))) {
                            holder.lblTime.setText("-");
                        } else {
                            // Each time goes through CommonUtils.getStringFormat with input
                            // pattern HH:mm and display pattern h:mm a.
                            final String startTime = CommonUtils.getStringFormat(event.openTimeLocal, "HH:mm", "h:mm a");
                            final String endTime = CommonUtils.getStringFormat(event.closeTimeLocal, "HH:mm", "h:mm a");
                            holder.lblTime.setText(String.format("%s - %s", startTime, endTime));
                        }
                    } else {
                        String startTime = "";
                        String endTime = "";
                        // The date goes through the same helper with input pattern yyyy-MM-dd and
                        // display pattern EEEE, MMM dd.
                        final String dateStr = CommonUtils.getStringFormat(event.date, "yyyy-MM-dd", "EEEE, MMM dd");
                        startTime = CommonUtils.getStringFormat(event.openTimeLocal, "HH:mm", "h:mm a");
                        endTime = CommonUtils.getStringFormat(event.closeTimeLocal, "HH:mm", "h:mm a");
                        holder.lblTime.setText(String.format("%s  %s - %s", dateStr, startTime, endTime));
                    }
                    // Only the first resource's file is loaded. Picasso resizes it to 1024 by 720
                    // only when the source is larger and shows the placeholder until loading ends.
                    // Without a resource list or a non-empty file, the placeholder is set
                    // directly.
                    if (event.resources != null && !event.resources.isEmpty() && !TextUtils.isEmpty(event.resources.get(0).file)) {
                        Picasso.get()
                                .load(String.format("%s", event.resources.get(0).file))
                                .resize(1024, 720)
                                .onlyScaleDown()
                                .placeholder(R.drawable.placeholder)
                                .into(holder.ivEvent);
                    } else {
                        holder.ivEvent.setImageResource(R.drawable.placeholder);
                    }

                    // Badge rules run from top to bottom and the first match wins, so their order
                    // matters. For regular, recurring.* and multiday events, Reserved beats Saved.
                    // An offer that is both saved and claimed shows Saved. Each boxed flag is
                    // checked for null before it is unboxed.
                    if (!TextUtils.isEmpty(event.category) && event.category.equals("regular") && (event.relationship != null) && (event.relationship.getIsReserved() != null) && (event.relationship.getIsReserved())) {
                        holder.btnSaved.setText("Reserved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("regular") && (event.relationship != null) && (event.relationship.isSaved != null) && (event.relationship.isSaved)) {
                        holder.btnSaved.setText("Saved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("recurring.fitness") && (event.relationship != null) && (event.relationship.getIsReserved() != null) && (event.relationship.getIsReserved())) {
                        holder.btnSaved.setText("Reserved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("recurring.dining") && (event.relationship != null) && (event.relationship.getIsReserved() != null) && (event.relationship.getIsReserved())) {
                        holder.btnSaved.setText("Reserved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("recurring.regular") && (event.relationship != null) && (event.relationship.getIsReserved() != null) && (event.relationship.getIsReserved())) {
                        holder.btnSaved.setText("Reserved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("recurring.fitness") && (event.relationship != null) && (event.relationship.isSaved != null) && (event.relationship.isSaved)) {
                        holder.btnSaved.setText("Saved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("recurring.dining") && (event.relationship != null) && (event.relationship.isSaved != null) && (event.relationship.isSaved)) {
                        holder.btnSaved.setText("Saved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("recurring.regular") && (event.relationship != null) && (event.relationship.isSaved != null) && (event.relationship.isSaved)) {
                        holder.btnSaved.setText("Saved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && (event.category.equals("offer") && (event.relationship != null) && (event.relationship.isSaved != null) && (event.relationship.isSaved))) {
                        holder.btnSaved.setText("Saved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if ((event.relationship != null) && (event.relationship.isWaitListed != null) && (event.relationship.isWaitListed)) {
                        holder.btnSaved.setText(R.string.str_tag_waitlisted);
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("offer") && (event.relationship != null) && (event.relationship.isClaimed != null) && (event.relationship.isClaimed)) {
                        holder.btnSaved.setText("Claimed");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("alert")) {
                        holder.btnSaved.setText("Saved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && (event.category.equals("multiday") && (event.relationship != null) && (event.relationship.getIsReserved() != null) && (event.relationship.getIsReserved()))) {
                        holder.btnSaved.setText("Reserved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("multiday") && (event.relationship != null) && (event.relationship.isSaved != null) && (event.relationship.isSaved)) {
                        holder.btnSaved.setText("Saved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if ((!TextUtils.isEmpty(event.type)) && (event.type.equals("approved-reservation-event"))) {
                        // The badge shows only when the place has a reservation whose state is
                        // exactly "approved". When the reservation names a service it is used as a
                        // prefix, so a service named Spa gives "Spa Reserved".
                        if (containsState(event.places.getReservations(), "approved")) {
                            if (event.getReservation() != null && event.getReservation().getService() != null
                                    && !TextUtils.isEmpty(event.getReservation().getService().getName())) {
                                holder.btnSaved.setText(event.getReservation().getService().getName() + " Reserved");
                                holder.btnSaved.setVisibility(View.VISIBLE);
                            } else {
                                holder.btnSaved.setText("Reserved");
                                holder.btnSaved.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Text is set here too, but visibility alone decides: no approved
                            // reservation means no badge.
                            holder.btnSaved.setText("Reserved");
                            holder.btnSaved.setVisibility(View.GONE);
                        }
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("recurring.subscription") && (event.isSubscription != null) && (event.isSubscription) && (event.relationship != null) && (!TextUtils.isEmpty(event.relationship.subscriptionStatus)) && (event.relationship.subscriptionStatus.equals("active"))) {
                        holder.btnSaved.setText("Subscribed");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else {
                        // This is the fallback when no rule above matched. With isFrompark false,
                        // a non-empty recommended_by name gives "Recommended By <name>"; in every
                        // other case the badge is hidden.
                        if (!isFrompark) {
                            if ((event.relationship != null) && (event.relationship.getRecommended_by() != null) && (!TextUtils.isEmpty(event.relationship.getRecommended_by()))) {
                                holder.btnSaved.setText("Recommended By " + event.relationship.getRecommended_by());
                                holder.btnSaved.setVisibility(View.VISIBLE);
                            } else {
                                holder.btnSaved.setVisibility(View.GONE);
                            }
                        } else {
                            holder.btnSaved.setVisibility(View.GONE);
                        }
                    }
                }

                // Each card's frame passes its own event, captured as final, to the listener. Taps
                // therefore report the card's event even after the loop variable has moved on.
                holder.btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        mListener.onBtnEditClicked(event);
                    }
                });

                // This is true only when event i+1 exists and is not the section's last event,
                // that is when i + 2 < size. With three events, at i = 1 it reads 2 > 2, which is
                // false, so e1 stays alone in its paired card and e2 gets a single card next.
                if ((list.size() - 1) > (i + 1)) {

                    // event1 fills the second slot of the same inflated layout, using the view ids
                    // that end in 1.
                    final Event event1 = list.get(i + 1);

                    holder.lblName1 = itemView.findViewById(R.id.view_feed_regular_item_tv_name1);
                    holder.lblPlace1 = itemView.findViewById(R.id.view_feed_regular_item_tv_place1);
                    holder.lblTime1 = itemView.findViewById(R.id.view_feed_regular_item_tv_time1);
                    holder.ivEvent1 = itemView.findViewById(R.id.view_feed_regular_item_iv_event1);
                    holder.btnSaved1 = itemView.findViewById(R.id.view_feed_regular_item_btn_saved1);
                    holder.btnMore1 = itemView.findViewById(R.id.view_feed_regular_item_fl_parent1);
                    holder.cv_image1 = itemView.findViewById(R.id.cv_image1);

                    // The availability tag is bound here only for the second slot's event.
                    holder.btnLimited1 = itemView.findViewById(R.id.view_feed_regular_item_btn_availability1);

                    // The tag shows only for reservation events. is_limited takes precedence over
                    // no_availability, and when neither is set the tag stays hidden.
                    if (event1.isReservation != null && event1.isReservation) {
                        if (event1.is_limited) {
                            holder.btnLimited1.setVisibility(View.VISIBLE);
                            holder.btnLimited1.setText(context.getResources().getString(R.string.str_limited_availability));
                        } else if (event1.no_availability) {
                            holder.btnLimited1.setText(context.getResources().getString(R.string.no_availability));
                            holder.btnLimited1.setVisibility(View.VISIBLE);
                        } else {
                            holder.btnLimited1.setVisibility(View.GONE);
                        }
                    } else {
                        holder.btnLimited1.setVisibility(View.GONE);
                    }

                    // An alert in the second slot hides the same parts as in the first slot, but
                    // in the slot's own widgets.
                    if ("alert".equalsIgnoreCase(event1.category)) {
                        holder.lblPlace1.setVisibility(View.GONE);
                        holder.lblName1.setVisibility(View.VISIBLE);
                        holder.lblTime1.setVisibility(View.VISIBLE);
                        holder.ivEvent1.setVisibility(View.GONE);
                        holder.btnSaved1.setVisibility(View.GONE);
                        holder.btnMore1.setVisibility(View.VISIBLE);
                        holder.cv_image1.setVisibility(View.GONE);
                        // subText is rendered as HTML in the second slot's name line, and subTitle
                        // becomes its time line.
                        holder.lblName1.setText(Html.fromHtml(event1.subText));
                        holder.lblTime1.setText(event1.subTitle);
                    } else {
                        // A non-alert second event takes name and subTitle, with every part of the
                        // slot visible before the badge rules run.
                        holder.lblName1.setText(event1.name);
                        holder.lblPlace1.setText(event1.subTitle);

                        holder.lblPlace1.setVisibility(View.VISIBLE);
                        holder.lblName1.setVisibility(View.VISIBLE);
                        holder.lblTime1.setVisibility(View.VISIBLE);
                        holder.ivEvent1.setVisibility(View.VISIBLE);
                        holder.btnSaved1.setVisibility(View.VISIBLE);
                        holder.btnMore1.setVisibility(View.VISIBLE);

                        holder.cv_image1.setVisibility(View.VISIBLE);
                        // An event1 with both times but an empty date enters the outer branch and
                        // then the inner else, so it shows only the time range.
                        if (TextUtils.isEmpty(event1.date) || TextUtils.isEmpty(event1.openTimeLocal) || TextUtils.isEmpty(event1.closeTimeLocal)) {
                            if ((TextUtils.isEmpty(event1.openTimeLocal)) || (TextUtils.isEmpty(event1.closeTimeLocal))) {
                                holder.lblTime1.setText("-");
                            } else {
                                final String startTime = CommonUtils.getStringFormat(event1.openTimeLocal, "HH:mm", "h:mm a");
                                final String endTime = CommonUtils.getStringFormat(event1.closeTimeLocal, "HH:mm", "h:mm a");
                                holder.lblTime1.setText(String.format("%s - %s", startTime, endTime));
                            }
                        } else {
                            String startTime = "";
                            String endTime = "";
                            // The date and times use the same input and display patterns as the
                            // first slot.
                            final String dateStr = CommonUtils.getStringFormat(event1.date, "yyyy-MM-dd", "EEEE, MMM dd");
                            startTime = CommonUtils.getStringFormat(event1.openTimeLocal, "HH:mm", "h:mm a");
                            endTime = CommonUtils.getStringFormat(event1.closeTimeLocal, "HH:mm", "h:mm a");
                            holder.lblTime1.setText(String.format("%s  %s - %s", dateStr, startTime, endTime));
                        }
                        // The image rule is the same as for the first slot, loading into ivEvent1
                        // or setting the placeholder there.
                        if (event1.resources != null && !event1.resources.isEmpty() && !TextUtils.isEmpty(event1.resources.get(0).file)) {
                            Picasso.get()
                                    .load(String.format("%s", event1.resources.get(0).file))
                                    .resize(1024, 720)
                                    .onlyScaleDown()
                                    .placeholder(R.drawable.placeholder)
                                    .into(holder.ivEvent1);
                        } else {
                            holder.ivEvent1.setImageResource(R.drawable.placeholder);
                        }

                        // The second slot's badge follows the same ordered rules, writing only to
                        // btnSaved1.
                        if (!TextUtils.isEmpty(event1.category) && event1.category.equals("regular") && (event1.relationship != null) && (event1.relationship.getIsReserved() != null) && (event1.relationship.getIsReserved())) {
                            holder.btnSaved1.setText("Reserved");
                            holder.btnSaved1.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(event1.category) && event1.category.equals("regular") && (event1.relationship != null) && (event1.relationship.isSaved != null) && (event1.relationship.isSaved)) {
                            holder.btnSaved1.setText("Saved");
                            holder.btnSaved1.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(event1.category) && event1.category.equals("recurring.fitness") && (event1.relationship != null) && (event1.relationship.getIsReserved() != null) && (event1.relationship.getIsReserved())) {
                            holder.btnSaved1.setText("Reserved");
                            holder.btnSaved1.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(event1.category) && event1.category.equals("recurring.dining") && (event1.relationship != null) && (event1.relationship.getIsReserved() != null) && (event1.relationship.getIsReserved())) {
                            holder.btnSaved1.setText("Reserved");
                            holder.btnSaved1.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(event1.category) && event1.category.equals("recurring.regular") && (event1.relationship != null) && (event1.relationship.getIsReserved() != null) && (event1.relationship.getIsReserved())) {
                            holder.btnSaved1.setText("Reserved");
                            holder.btnSaved1.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(event1.category) && event1.category.equals("recurring.fitness") && (event1.relationship != null) && (event1.relationship.isSaved != null) && (event1.relationship.isSaved)) {
                            holder.btnSaved1.setText("Saved");
                            holder.btnSaved1.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(event1.category) && event1.category.equals("recurring.dining") && (event1.relationship != null) && (event1.relationship.isSaved != null) && (event1.relationship.isSaved)) {
                            holder.btnSaved1.setText("Saved");
                            holder.btnSaved1.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(event1.category) && event1.category.equals("recurring.regular") && (event1.relationship != null) && (event1.relationship.isSaved != null) && (event1.relationship.isSaved)) {
                            holder.btnSaved1.setText("Saved");
                            holder.btnSaved1.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(event1.category) && (event1.category.equals("offer") && (event1.relationship != null) && (event1.relationship.isSaved != null) && (event1.relationship.isSaved))) {
                            holder.btnSaved1.setText("Saved");
                            holder.btnSaved1.setVisibility(View.VISIBLE);
                        } else if ((event1.relationship != null) && (event1.relationship.isWaitListed != null) && (event1.relationship.isWaitListed)) {
                            holder.btnSaved1.setText(R.string.str_tag_waitlisted);
                            holder.btnSaved1.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(event1.category) && event1.category.equals("offer") && (event1.relationship != null) && (event1.relationship.isClaimed != null) && (event1.relationship.isClaimed)) {
                            holder.btnSaved1.setText("Claimed");
                            holder.btnSaved1.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(event1.category) && event1.category.equals("alert")) {
                            holder.btnSaved1.setText("Saved");
                            holder.btnSaved1.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(event1.category) && event1.category.equals("multiday") && (event1.relationship != null) && (event1.relationship.getIsReserved() != null) && (event1.relationship.getIsReserved())) {
                            holder.btnSaved1.setText("Reserved");
                            holder.btnSaved1.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(event1.category) && event1.category.equals("multiday") && (event1.relationship != null) && (event1.relationship.isSaved != null) && (event1.relationship.isSaved)) {
                            holder.btnSaved1.setText("Saved");
                            holder.btnSaved1.setVisibility(View.VISIBLE);
                        } else if ((!TextUtils.isEmpty(event1.type)) && (event1.type.equals("approved-reservation-event"))) {

                            // For approved-reservation-event, a place without an approved
                            // reservation hides btnSaved1 even though its text is set.
                            if (containsState(event1.places.getReservations(), "approved")) {
                                if (event1.getReservation() != null && event1.getReservation().getService() != null &&
                                        !TextUtils.isEmpty(event1.getReservation().getService().getName())) {
                                    holder.btnSaved1.setText(event1.getReservation().getService().getName() + " Reserved");
                                    holder.btnSaved1.setVisibility(View.VISIBLE);
                                } else {
                                    holder.btnSaved1.setText("Reserved");
                                    holder.btnSaved1.setVisibility(View.VISIBLE);
                                }
                            } else {
                                holder.btnSaved1.setText("Reserved");
                                holder.btnSaved1.setVisibility(View.GONE);
                            }

                        } else if (!TextUtils.isEmpty(event1.category) && event1.category.equals("recurring.subscription") && (event1.isSubscription != null) && (event1.isSubscription) && (event1.relationship != null) && (!TextUtils.isEmpty(event1.relationship.subscriptionStatus)) && (event1.relationship.subscriptionStatus.equals("active"))) {
                            holder.btnSaved1.setText("Subscribed");
                            holder.btnSaved1.setVisibility(View.VISIBLE);
                        } else {
                            // The fallback is again controlled by isFrompark and the
                            // recommended_by name.
                            if (!isFrompark) {
                                if ((event1.relationship != null) && (event1.relationship.getRecommended_by() != null) && (!TextUtils.isEmpty(event1.relationship.getRecommended_by()))) {
                                    holder.btnSaved1.setText("Recommended By " + event1.relationship.getRecommended_by());
                                    holder.btnSaved1.setVisibility(View.VISIBLE);
                                } else {
                                    holder.btnSaved1.setVisibility(View.GONE);
                                }
                            } else {
                                holder.btnSaved1.setVisibility(View.GONE);
                            }
                        }
                    }

                    // The second slot's frame reports event1 to the listener.
                    holder.btnMore1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            mListener.onBtnEditClicked(event1);
                        }
                    });
                    // The frame is shown here because the else branch below is the path that hides
                    // it when no second event fits.
                    holder.btnMore1.setVisibility(View.VISIBLE);
                    // the next event is shown in this row, so skip it
                    i++;

                } else {
                    // With no second event for this layout, the second slot's frame is hidden and
                    // the slot's other widgets are left unbound.
                    holder.btnMore1 = itemView.findViewById(R.id.view_feed_regular_item_fl_parent1);
                    holder.btnMore1.setVisibility(View.GONE);
                }

            } else {
                // Odd card counts, which include the first card of every section, use the single
                // layout. The offer-variant rule is the same as for paired cards.
                View itemView;

                if (!TextUtils.isEmpty(event.category)) {
                    if (event.category.equals("offer") || event.category.equals("alert") || "approved-reservation-event".equals(event.type)) {
                        itemView = mLayoutInflater.inflate(R.layout.view_feed_regular_item_new_offer, null);
                    } else {
                        itemView = mLayoutInflater.inflate(R.layout.view_feed_regular_item_new, null);
                    }
                } else {
                    itemView = mLayoutInflater.inflate(R.layout.view_feed_regular_item_new, null);
                }

                // The card is attached before binding, and its widgets are looked up inside it
                // only.
                tllContainer.addView(itemView);

                holder.lblName = itemView.findViewById(R.id.view_feed_regular_item_tv_name);
                holder.lblPlace = itemView.findViewById(R.id.view_feed_regular_item_tv_place);
                holder.lblTime = itemView.findViewById(R.id.view_feed_regular_item_tv_time);
                holder.ivEvent = itemView.findViewById(R.id.view_feed_regular_item_iv_event);
                holder.btnSaved = itemView.findViewById(R.id.view_feed_regular_item_btn_saved);
                holder.btnMore = itemView.findViewById(R.id.view_feed_regular_item_fl_parent);
                holder.cv_image = itemView.findViewById(R.id.cv_image);

                // This card's availability tag follows the same rule as the second slot: it shows
                // for reservation events, with is_limited first, then no_availability, and is
                // hidden otherwise.
                holder.btnLimited = itemView.findViewById(R.id.view_feed_regular_item_btn_availability);

                if (event.isReservation != null && event.isReservation) {
                    if (event.is_limited) {
                        holder.btnLimited.setVisibility(View.VISIBLE);
                        holder.btnLimited.setText(context.getResources().getString(R.string.str_limited_availability));
                    } else if (event.no_availability) {
                        holder.btnLimited.setText(context.getResources().getString(R.string.no_availability));
                        holder.btnLimited.setVisibility(View.VISIBLE);
                    } else {
                        holder.btnLimited.setVisibility(View.GONE);
                    }
                } else {
                    holder.btnLimited.setVisibility(View.GONE);
                }

                // Alert cards show the HTML subText as the name and subTitle as the time; the
                // image, card, place line and badge are hidden.
                if ("alert".equalsIgnoreCase(event.category)) {
                    holder.lblPlace.setVisibility(View.GONE);
                    holder.lblName.setVisibility(View.VISIBLE);
                    holder.lblTime.setVisibility(View.VISIBLE);
                    holder.ivEvent.setVisibility(View.GONE);
                    holder.btnSaved.setVisibility(View.GONE);
                    holder.btnMore.setVisibility(View.VISIBLE);
                    holder.cv_image.setVisibility(View.GONE);
                    holder.lblName.setText(Html.fromHtml(event.subText));
                    holder.lblTime.setText(event.subTitle);
                } else {

                    // Non-alert cards bind name and place and make every part visible before the
                    // time and badge logic runs.
                    holder.lblName.setText(event.name);
                    holder.lblPlace.setText(event.subTitle);

                    holder.lblPlace.setVisibility(View.VISIBLE);
                    holder.lblName.setVisibility(View.VISIBLE);
                    holder.lblTime.setVisibility(View.VISIBLE);
                    holder.ivEvent.setVisibility(View.VISIBLE);
                    holder.cv_image.setVisibility(View.VISIBLE);
                    holder.btnSaved.setVisibility(View.VISIBLE);
                    holder.btnMore.setVisibility(View.VISIBLE);
                    // The time line here follows the same three-way choice: full date with the
                    // range, the range alone, or a dash.
                    if (TextUtils.isEmpty(event.date) || TextUtils.isEmpty(event.openTimeLocal) || TextUtils.isEmpty(event.closeTimeLocal)) {
                        if ((TextUtils.isEmpty(event.openTimeLocal)) || (TextUtils.isEmpty(event.closeTimeLocal))) {
                            holder.lblTime.setText("-");
                        } else {
                            final String startTime = CommonUtils.getStringFormat(event.openTimeLocal, "HH:mm", "h:mm a");
                            final String endTime = CommonUtils.getStringFormat(event.closeTimeLocal, "HH:mm", "h:mm a");
                            holder.lblTime.setText(String.format("%s - %s", startTime, endTime));
                        }
                    } else {
                        String startTime = "";
                        String endTime = "";
                        final String dateStr = CommonUtils.getStringFormat(event.date, "yyyy-MM-dd", "EEEE, MMM dd");
                        startTime = CommonUtils.getStringFormat(event.openTimeLocal, "HH:mm", "h:mm a");
                        endTime = CommonUtils.getStringFormat(event.closeTimeLocal, "HH:mm", "h:mm a");
                        holder.lblTime.setText(String.format("%s  %s - %s", dateStr, startTime, endTime));
                    }
                    // The first resource's file is loaded through Picasso, with the placeholder
                    // used when it is missing or empty.
                    if (event.resources != null && !event.resources.isEmpty() && !TextUtils.isEmpty(event.resources.get(0).file)) {
                        Picasso.get()
                                .load(String.format("%s", event.resources.get(0).file))
                                .resize(1024, 720)
                                .onlyScaleDown()
                                .placeholder(R.drawable.placeholder)
                                .into(holder.ivEvent);
                    } else {
                        holder.ivEvent.setImageResource(R.drawable.placeholder);
                    }

                    // The same ordered rule chain runs here: the first matching condition sets the
                    // badge text and visibility. Only the final else chooses between the
                    // recommended-by text and hiding the badge.
                    if (!TextUtils.isEmpty(event.category) && event.category.equals("regular") && (event.relationship != null) && (event.relationship.getIsReserved() != null) && (event.relationship.getIsReserved())) {
                        holder.btnSaved.setText("Reserved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("regular") && (event.relationship != null) && (event.relationship.isSaved != null) && (event.relationship.isSaved)) {
                        holder.btnSaved.setText("Saved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("recurring.fitness") && (event.relationship != null) && (event.relationship.getIsReserved() != null) && (event.relationship.getIsReserved())) {
                        holder.btnSaved.setText("Reserved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("recurring.dining") && (event.relationship != null) && (event.relationship.getIsReserved() != null) && (event.relationship.getIsReserved())) {
                        holder.btnSaved.setText("Reserved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("recurring.regular") && (event.relationship != null) && (event.relationship.getIsReserved() != null) && (event.relationship.getIsReserved())) {
                        holder.btnSaved.setText("Reserved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("recurring.fitness") && (event.relationship != null) && (event.relationship.isSaved != null) && (event.relationship.isSaved)) {
                        holder.btnSaved.setText("Saved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("recurring.dining") && (event.relationship != null) && (event.relationship.isSaved != null) && (event.relationship.isSaved)) {
                        holder.btnSaved.setText("Saved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("recurring.regular") && (event.relationship != null) && (event.relationship.isSaved != null) && (event.relationship.isSaved)) {
                        holder.btnSaved.setText("Saved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("offer") && (event.relationship != null) && (event.relationship.isSaved != null) && (event.relationship.isSaved)) {
                        holder.btnSaved.setText("Saved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if ((event.relationship != null) && (event.relationship.isWaitListed != null) && (event.relationship.isWaitListed)) {
                        holder.btnSaved.setText(R.string.str_tag_waitlisted);
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("offer") && (event.relationship != null) && (event.relationship.isClaimed != null) && (event.relationship.isClaimed)) {
                        holder.btnSaved.setText("Claimed");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("alert")) {
                        holder.btnSaved.setText("Saved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("multiday") && (event.relationship != null) && (event.relationship.getIsReserved() != null) && (event.relationship.getIsReserved())) {
                        holder.btnSaved.setText("Reserved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("multiday") && (event.relationship != null) && (event.relationship.isSaved != null) && (event.relationship.isSaved)) {
                        holder.btnSaved.setText("Saved");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else if ((!TextUtils.isEmpty(event.type)) && (event.type.equals("approved-reservation-event"))) {

                        // The approved-state check runs on the place's reservations, while the
                        // service name for the label comes from the event's own reservation.
                        if (containsState(event.places.getReservations(), "approved")) {
                            if (event.getReservation() != null && event.getReservation().getService() != null &&
                                    !TextUtils.isEmpty(event.getReservation().getService().getName())) {
                                holder.btnSaved.setText(event.getReservation().getService().getName() + " Reserved");
                                holder.btnSaved.setVisibility(View.VISIBLE);
                            } else {
                                holder.btnSaved.setText("Reserved");
                                holder.btnSaved.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.btnSaved.setText("Reserved");
                            holder.btnSaved.setVisibility(View.GONE);
                        }

                    } else if (!TextUtils.isEmpty(event.category) && event.category.equals("recurring.subscription") && (event.isSubscription != null) && (event.isSubscription) && (event.relationship != null) && (!TextUtils.isEmpty(event.relationship.subscriptionStatus)) && (event.relationship.subscriptionStatus.equals("active"))) {
                        holder.btnSaved.setText("Subscribed");
                        holder.btnSaved.setVisibility(View.VISIBLE);
                    } else {
                        // When isFrompark is true, the badge is hidden here whatever
                        // recommended_by holds.
                        if (!isFrompark) {
                            if ((event.relationship != null) && (event.relationship.getRecommended_by() != null) && (!TextUtils.isEmpty(event.relationship.getRecommended_by()))) {
                                holder.btnSaved.setText("Recommended By " + event.relationship.getRecommended_by());
                                holder.btnSaved.setVisibility(View.VISIBLE);
                            } else {
                                holder.btnSaved.setVisibility(View.GONE);
                            }
                        } else {
                            holder.btnSaved.setVisibility(View.GONE);
                        }
                    }
                }

                // Tapping the frame reports this card's event; the callback does not receive the
                // row position.
                holder.btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        mListener.onBtnEditClicked(event);

                    }
                });
            }
        }
        // Returns the row, whose container now holds one card per single event and one card per
        // pair.
        return convertView;
    }

    /**
     * Fills a place line from the event. For type event:occurrence, compared ignoring case, it
     * uses the note and leaves the text as it was when the note is empty. For other types it uses
     * the relationship's userString when present. A null event changes nothing.
     */
    private void setUsers(TextView lblPlace, Event event) {
        if (event != null && event.type != null
                && event.type.equalsIgnoreCase("event:occurrence")) {
            if (!TextUtils.isEmpty(event.note)) {
                lblPlace.setText(event.note);
            }
        } else if (event != null && event.relationship != null && event.relationship.userString != null) {
            lblPlace.setText(event.relationship.userString);
        }
    }

    /**
     * Only container and topLayer persist across recycling. The per-card fields are scratch
     * references that are reassigned while each card is bound.
     */
    private static class ViewHolder {
        private FrameLayout container, container1;
        private TextView lblName, lblName1, lblPlace, lblPlace1, lblTime, lblTime1;
        private ImageView ivEvent, ivEvent1;
        private FrameLayout btnMore, btnMore1;
        private TextView btnSaved, btnSaved1, btnLimited, btnLimited1;
        private LinearLayout topLayer, topLayer1;
        CardView cv_image, cv_image1;

    }

    /**
     * Single callback that carries the event of the tapped card.
     */
    public interface Listener {
        void onBtnEditClicked(final Event event);
    }
}
