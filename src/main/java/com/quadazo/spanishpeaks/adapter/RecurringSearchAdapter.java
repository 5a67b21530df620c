/*
 * Shows a list of users for a recurring reservation in one of two modes chosen by isConfirmed. In
 * confirmed mode each row has a checkbox, and tapping the checkbox or the row adds that user to
 * selectedUsers. It also clears the shown list, raises the static
 * RecurringSearchFragment.totalCount and tells the Listener. In the other mode rows can be swiped
 * to reveal "Delete", which removes the user from both lists and lowers totalCount. Both lists
 * belong to the caller and are changed in place, and the count and limit are static fields shared
 * with RecurringSearchFragment.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.fragment.RecurringSearchFragment;
import com.quadazo.spanishpeaks.model.FollowingUser;
import com.quadazo.spanishpeaks.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class RecurringSearchAdapter extends BaseAdapter {

    /**
     * Gates adding users outside the family category; set from outside through
     * setSelectUserAllowed.
     */
    private boolean isSelectUserAllowed = true;

    private Context context;
    private LayoutInflater inflater;

    /**
     * The following users.
     */
    private ArrayList<FollowingUser> followingUsers;

    /**
     * The caller's list of chosen users; this adapter adds to it and removes from it directly.
     */
    private ArrayList<FollowingUser> selectedUsers;

    private Listener listener;
    /**
     * Chooses both the row layout and which click handlers are attached during binding.
     */
    private boolean isConfirmed;
    /**
     * When this is exactly "family", adding a user ignores both isSelectUserAllowed and the
     * maxAllowed limit.
     */
    private String familyCategory;

    public RecurringSearchAdapter(Context context, ArrayList<FollowingUser> followingUsers,
                                  ArrayList<FollowingUser> selectedUsers, Listener listener,boolean isConfirmed,String familyCategory) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.followingUsers = followingUsers;
        this.selectedUsers = selectedUsers;
        this.listener = listener;
        this.isConfirmed=isConfirmed;
        this.familyCategory=familyCategory;
    }

    @Override
    public int getCount() {
        return followingUsers.size();
    }

    @Override
    public FollowingUser getItem(int i) {
        return followingUsers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder viewHolder;
        View rowView;

        final FollowingUser followingUser = getItem(position);

        // The layout is picked only when a row is first inflated, so a recycled row keeps the
        // layout it was created with.
        if (view == null) {

            viewHolder = new Holder();
            if (isConfirmed){
                rowView = inflater.inflate(R.layout.row_confirm_event_adapter, viewGroup, false);

            } else {
                rowView = inflater.inflate(R.layout.row_reserve_event_adapter, viewGroup, false);

            }
            // The same ids are looked up whichever layout was inflated, and the checkbox is used
            // unconditionally below, so both layouts must contain these views.
            viewHolder.nameTextView = rowView.findViewById(R.id.row_following_user_tv_name);
            viewHolder.followerTextView = rowView.findViewById(R.id.row_following_user_tv_followers);
            viewHolder.iconImageView = rowView.findViewById(R.id.row_following_user_iv_icon);
            viewHolder.unFollowTextView = rowView.findViewById(R.id.row_following_user_tv_unfollow);
            viewHolder.swipeRevealLayout = rowView.findViewById(R.id.row_following_user_parent);
            viewHolder.listItem = rowView.findViewById(R.id.list_item);
            viewHolder.checkbox = rowView.findViewById(R.id.raw_cb_confirm);

            rowView.setTag(viewHolder);

        } else {

            rowView = view;
            viewHolder = (Holder) view.getTag();
        }

        // The check state comes from the model's own confirmed flag, not from whether the user is
        // in selectedUsers.
        viewHolder.checkbox.setChecked(followingUser.isConfirmed());
        viewHolder.unFollowTextView.setText("Delete");
        viewHolder.nameTextView.setText(String.format(Locale.getDefault(), "%s %s", followingUser.firstName, followingUser.lastName));

        // For non-ticket users a followers value of -1 hides the text, 0 gives "0 Followers", 1
        // gives "1 Follower" and 5 gives "5 Followers"; ticket rows instead show the value as
        // "Count: 5".
        if(!followingUser.isTicket) {
            if (followingUser.followers == -1) {
                viewHolder.followerTextView.setVisibility(View.GONE);
            } else if (followingUser.followers == 0) {
                viewHolder.followerTextView.setVisibility(View.VISIBLE);
                viewHolder.followerTextView.setText(String.format(Locale.getDefault(), "%s", "0 Followers"));
            } else if (followingUser.followers == 1) {
                viewHolder.followerTextView.setVisibility(View.VISIBLE);
                viewHolder.followerTextView.setText(String.format(Locale.getDefault(), "%d %s", followingUser.followers, "Follower"));
            } else {
                viewHolder.followerTextView.setVisibility(View.VISIBLE);
                viewHolder.followerTextView.setText(String.format(Locale.getDefault(), "%d %s", followingUser.followers, "Followers"));
            }
        } else {
            viewHolder.followerTextView.setVisibility(View.VISIBLE);
            viewHolder.followerTextView.setText("Count: "+ followingUser.followers);
        }

        // The two branches with a picture load it the same way, so the followed flag does not
        // change the result: a non-empty picture is cropped to a circle no larger than 512x512,
        // and an empty one shows the account icon.
        if (!TextUtils.isEmpty(followingUser.picture) && followingUser.getFollowed()) {

            Picasso.get().load(String.format("%s", followingUser.picture))
                    .resize(512, 512).onlyScaleDown()
                    .transform(new CircleTransform())
                    .config(Bitmap.Config.ARGB_8888)
                    .placeholder(R.drawable.ic_account_circle)
                    .into(viewHolder.iconImageView);
        }
        else if (!TextUtils.isEmpty(followingUser.picture) && !followingUser.getFollowed()) {

            Picasso.get().load(String.format("%s", followingUser.picture))
                    .resize(512, 512).onlyScaleDown()
                    .transform(new CircleTransform())
                    .config(Bitmap.Config.ARGB_8888)
                    .placeholder(R.drawable.ic_account_circle)
                    .into(viewHolder.iconImageView);
        }
        else if (TextUtils.isEmpty(followingUser.picture) && !followingUser.getFollowed()) {
            viewHolder.iconImageView.setImageResource(R.drawable.ic_account_circle);
        }
        else {
            viewHolder.iconImageView.setImageResource(R.drawable.ic_account_circle);
        }

        // The Delete handler reads the user back from this tag, so it acts on the user currently
        // bound to the row.
        viewHolder.unFollowTextView.setTag(followingUser);

        if(isConfirmed) {

            // Dragging is locked so the Delete action cannot be revealed while confirming.
            viewHolder.swipeRevealLayout.setLockDrag(true);
            viewHolder.checkbox.setVisibility(View.VISIBLE);
            final Holder holder = viewHolder;

            viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Family events add the user without any limit check. Otherwise, with
                    // maxAllowed 3 and totalCount 2, one tap adds the user and raises the count to
                    // 3, and the next tap only shows the max-reached toast.
                    if(familyCategory!=null&&familyCategory.equals("family")){
                        holder.checkbox.setChecked(true);
                        // Empties the shown list, and with it the caller's list since it is the
                        // same object, so after one selection the list shows no rows until the
                        // caller refills it.
                        followingUsers.clear();
                        notifyDataSetChanged();
                        selectedUsers.add(followingUser);
                        RecurringSearchFragment.totalCount++;
                        listener.onBtnEditClicked(followingUser, false);
                        Toast.makeText(context, R.string.family_event, Toast.LENGTH_SHORT).show();

                    } else if (isSelectUserAllowed && RecurringSearchFragment.totalCount < RecurringSearchFragment.maxAllowed) {
                        holder.checkbox.setChecked(true);
                        followingUsers.clear();
                        notifyDataSetChanged();
                        selectedUsers.add(followingUser);
                        RecurringSearchFragment.totalCount++;
                        listener.onBtnEditClicked(followingUser, false);
                        Toast.makeText(context, R.string.str_user_add_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.str_max_res_reached, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Repeats the checkbox logic so that tapping anywhere on the row does the same thing.
            viewHolder.listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(familyCategory!=null&&familyCategory.equals("family")){
                        holder.checkbox.setChecked(true);
                        followingUsers.clear();
                        notifyDataSetChanged();
                        selectedUsers.add(followingUser);
                        RecurringSearchFragment.totalCount++;
                        listener.onBtnEditClicked(followingUser, false);
                        Toast.makeText(context, R.string.family_event, Toast.LENGTH_SHORT).show();

                    } else if (isSelectUserAllowed && RecurringSearchFragment.totalCount < RecurringSearchFragment.maxAllowed) {

                        holder.checkbox.setChecked(true);
                        followingUsers.clear();
                        notifyDataSetChanged();
                        selectedUsers.add(followingUser);
                        RecurringSearchFragment.totalCount++;
                        listener.onBtnEditClicked(followingUser, false);
                        Toast.makeText(context, R.string.str_user_add_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.str_max_res_reached, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {

            // Rows with id 0, and rows with a user type, cannot be swiped to Delete; only other
            // users can be.
            if(followingUser.getId() == 0) {
                viewHolder.swipeRevealLayout.setLockDrag(true);
                viewHolder.swipeRevealLayout.close(true);
            }
            else if(followingUser.getId() != 0 && followingUser.getUserType() != null) {
                viewHolder.swipeRevealLayout.setLockDrag(true);
            }
            else viewHolder.swipeRevealLayout.setLockDrag(false);

            viewHolder.checkbox.setVisibility(View.GONE);

            final Holder holder = viewHolder;

            viewHolder.unFollowTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FollowingUser user = (FollowingUser) view.getTag();
                    holder.swipeRevealLayout.close(true);
                    // Removes the user from both lists by equality, then rebinds and lowers the
                    // shared count so another user can be added.
                    selectedUsers.remove(user);
                    followingUsers.remove(user);
                    notifyDataSetChanged();
                    listener.onBtnEditClicked(user, false);
                    RecurringSearchFragment.totalCount--;
                }
            });
        }
        return rowView;
    }

    public void setSelectUserAllowed(boolean isSelectUserAllowed) {
        this.isSelectUserAllowed = isSelectUserAllowed;
    }

    /**
     * Reads the static count shared with RecurringSearchFragment, not a value kept by this
     * adapter.
     */
    public int getTotalCount(){
        return RecurringSearchFragment.totalCount;
    }

    /**
     * Returns the live list, which selecting a user empties.
     */
    public ArrayList<FollowingUser> getUsers(){
        return followingUsers;
    }

    /**
     * Takes effect only on the next binding, so callers need notifyDataSetChanged to rebuild the
     * rows.
     */
    public void setIsConfirmed(boolean confirmed){
        this.isConfirmed = confirmed;
    }

    /**
     * This adapter always passes false for isChecked, whether a user was added or deleted.
     */
    public interface Listener {
        void onBtnEditClicked(FollowingUser model, boolean isChecked);
    }

    /**
     * Stored in each row's tag so recycled rows skip the findViewById lookups.
     */
    private class Holder {
        private TextView nameTextView;
        private TextView followerTextView;
        private ImageView iconImageView;
        private TextView unFollowTextView;
        private SwipeRevealLayout swipeRevealLayout;
        private LinearLayout listItem;
        private CheckBox checkbox;
    }
}
