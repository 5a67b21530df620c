/*
 * Feeds a list view with people, each row showing a name, a second line with either the user's
 * roles or their follower count, and a circular avatar. Two lists back it: followingUsers is what
 * the list shows, and followingUsersForFilter is the full set that the search filter reads. The
 * add, remove and clear methods change both lists together and then refresh the view. A search
 * runs FilterUnfollowData, whose result replaces only the shown list. Tapping a row passes that
 * row's user to the Listener.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.model.FollowingUser;
import com.quadazo.spanishpeaks.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class FollowingUsersAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private LayoutInflater inflater;
    private FilterUnfollowData unFollowFilter;
    /**
     * Rows currently shown; getCount, getItem and getView read from this list, and the filter
     * replaces it as a whole.
     */
    private ArrayList<FollowingUser> followingUsers;
    /**
     * Full set that the filter searches; only the add, remove and clear methods change it, so a
     * search never shrinks it.
     */
    private ArrayList<FollowingUser> followingUsersForFilter;
    private Listener listener;

    public FollowingUsersAdapter(Context context, Listener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.followingUsers = new ArrayList<>();
        this.followingUsersForFilter = new ArrayList<>();
        this.listener = listener;
    }

    public interface Listener{
        void onBtnEditClicked(FollowingUser user, boolean isEditable);
    }

    /**
     * Appends to both lists only the users whose getFollowed() is true, so a batch of three with
     * one unfollowed adds two rows; rows already present are kept.
     */
    public void addUsers(ArrayList<FollowingUser> users) {
        if(this.followingUsers.isEmpty()){
            this.followingUsers.clear();
            this.followingUsersForFilter.clear();
        }

        for (FollowingUser user : users){
            if (user.getFollowed()) {
                followingUsers.add(user);
                followingUsersForFilter.add(user);
            }
        }
        this.followingUsers.trimToSize();
        this.followingUsersForFilter.trimToSize();
        notifyDataSetChanged();
    }

    /**
     * Appends every given user whatever its followed flag, so followed and unfollowed rows can sit
     * in one list, each with its own layout.
     */
    public void addUnFollowUsers(ArrayList<FollowingUser> users) {
        if(this.followingUsers.isEmpty()){
            this.followingUsers.clear();
            this.followingUsersForFilter.clear();
        }
        this.followingUsers.addAll(users);
        this.followingUsersForFilter.addAll(users);
        this.followingUsers.trimToSize();
        this.followingUsersForFilter.trimToSize();
        notifyDataSetChanged();
    }

    /**
     * Removes the first equal element from each list separately, so the user also leaves the full
     * set even while a search hides them from the shown list.
     */
    public void removeUser(FollowingUser user) {
        this.followingUsers.remove(user);
        this.followingUsersForFilter.remove(user);
        notifyDataSetChanged();
    }

    public void clearUsers() {
        this.followingUsers.clear();
        this.followingUsersForFilter.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {

        // Built lazily and then reused, so every getFilter call returns the same filter.
        if (null == unFollowFilter) {
            unFollowFilter = new FilterUnfollowData();
        }
        return unFollowFilter;
    }
    @Override
    public int getCount() {
        return this.followingUsers.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever the shown list is filtered
        // or changed.
        return position;
    }

    @Override
    public FollowingUser getItem(int position) {
        return this.followingUsers.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values from getItemViewType (0 and 1); the list view
        // then recycles only rows whose layout matches the user's followed flag.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // followed and unfollowed users have their own row layouts
        return this.getItem(position).getFollowed() ? 0 : 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View v = view;
        final Holder holder;
        final FollowingUser followingUser = this.getItem(position);

        // Inflates only when no recycled view is given; both layouts must hold the four ids looked
        // up below, because the same Holder fields are used for either.
        if (v == null) {
            holder = new Holder();
            if (followingUser.getFollowed()) {
                v = this.inflater.inflate(R.layout.row_following_user_adapter, viewGroup, false);
            } else {
                v = this.inflater.inflate(R.layout.row_unfollowing_user_adapter, viewGroup, false);
            }

            holder.nameTextView = v.findViewById(R.id.row_following_user_tv_name);
            holder.followerTextView = v.findViewById(R.id.row_following_user_tv_followers);
            holder.iconImageView = v.findViewById(R.id.row_following_user_iv_icon);
            holder.listItem = v.findViewById(R.id.list_item);

            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        holder.nameTextView.setText(String.format(Locale.getDefault(), "%s %s",followingUser.firstName ,followingUser.lastName));

        // An identifier of "user_role", in any case, shows the roles joined by commas in place of
        // the follower count.
        if (followingUser.getSettings_identifier()!=null && !TextUtils.isEmpty(followingUser.getSettings_identifier()) && followingUser.getSettings_identifier().equalsIgnoreCase("user_role")){
            String res = TextUtils.join(",", followingUser.getRoles());
            holder.followerTextView.setText(res);
        }else {
            // Exactly one gets the singular, e.g. 1 gives "1 Follower" while 5 gives "5
            // Followers".
            if (followingUser.followers == 0) {
                holder.followerTextView.setText(String.format(Locale.getDefault(), "%s", "0 Followers"));
            } else if (followingUser.followers == 1) {
                holder.followerTextView.setText(String.format(Locale.getDefault(), "%d %s", followingUser.followers, "Follower"));
            } else {
                holder.followerTextView.setText(String.format(Locale.getDefault(), "%d %s", followingUser.followers, "Followers"));
            }
        }

        // Any non-empty picture is loaded by Picasso the same way for followed and unfollowed
        // users: scaled down to fit 512x512 but never enlarged, cut to a circle, with the default
        // icon shown while loading. With no picture the default icon is set directly, which also
        // replaces an image left from a recycled row.
        if (!TextUtils.isEmpty(followingUser.getPicture()) && followingUser.getFollowed()) {
            Picasso.get().load(String.format("%s", followingUser.getPicture())).resize(512, 512)
                    .onlyScaleDown()
                    .transform(new CircleTransform())
                    .config(Bitmap.Config.ARGB_8888)
                    .placeholder(R.drawable.ic_account_circle_black)
                    .into(holder.iconImageView);
        } else {
            if(!TextUtils.isEmpty(followingUser.getPicture()) && !followingUser.getFollowed()){
                Picasso.get().load(String.format("%s", followingUser.getPicture())).resize(512, 512)
                        .onlyScaleDown()
                        .transform(new CircleTransform())
                        .config(Bitmap.Config.ARGB_8888)
                        .placeholder(R.drawable.ic_account_circle_black)
                        .into(holder.iconImageView);
            }else{
                    if(TextUtils.isEmpty(followingUser.getPicture()) && !followingUser.getFollowed()){
                        holder.iconImageView.setImageResource(R.drawable.ic_account_circle_black);
                    }else{
                        holder.iconImageView.setImageResource(R.drawable.ic_account_circle_black);
                    }
            }


        }

        // A new listener is set on each bind so that a recycled row reports its current user; the
        // editable flag passed is always true.
        holder.listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBtnEditClicked(followingUser, true);
            }
        });
        return v;
    }

    /**
     * Caches the row's view lookups; stored as the row's tag so recycled rows skip findViewById.
     */
    private class Holder {
        private TextView nameTextView;
        private TextView followerTextView;
        private ImageView iconImageView;
        private LinearLayout listItem;
    }

    private class FilterUnfollowData extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // A user matches if the query is a case-insensitive substring of first name, last
            // name, phone or address, e.g. "an" matches a first name of "Dana". A null or empty
            // query returns the whole full set.
            if (charSequence != null && charSequence.length() != 0) {
                final ArrayList<FollowingUser> filterList = new ArrayList<>();
                for (FollowingUser p : followingUsersForFilter) {

                    if (p != null) {
                        if (p.getFirstName().toLowerCase().contains(charSequence.toString().toLowerCase())
                                || p.getLastName().toLowerCase().contains(charSequence.toString().toLowerCase())
                                || p.getPhone().toLowerCase().contains(charSequence.toString().toLowerCase())
                                || p.getAddress().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filterList.add(p);
                        }
                    }
                }

                filterResults.count = filterList.size();
                filterResults.values = filterList;
            } else {

                filterResults.count = followingUsersForFilter.size();
                // A copy, so the shown list and the full set stay separate objects; if they were
                // one list, the add methods would add each user to it twice.
                filterResults.values = new ArrayList<>(followingUsersForFilter);
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // A null result becomes an empty list, so getCount and getItem never read a null list.
            followingUsers = (ArrayList<FollowingUser>) filterResults.values;
            if (followingUsers != null && followingUsers.size() > 0) {
                notifyDataSetChanged();
            } else {
                followingUsers = new ArrayList<>();
                notifyDataSetChanged();
            }

        }
    }
}
