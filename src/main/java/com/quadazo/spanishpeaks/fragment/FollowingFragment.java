package com.quadazo.spanishpeaks.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.adapter.FollowingUsersAdapter;
import com.quadazo.spanishpeaks.adapter.SmartbuttonAdapter;
import com.quadazo.spanishpeaks.app.RanchLifeApplication;
import com.quadazo.spanishpeaks.app.UserPreferences;
import com.quadazo.spanishpeaks.interfaces.SmartButtonClickHandler;
import com.quadazo.spanishpeaks.model.CommonResponse;
import com.quadazo.spanishpeaks.model.FollowingUser;
import com.quadazo.spanishpeaks.model.FollowingUsersResponse;
import com.quadazo.spanishpeaks.model.SmartButtonModel;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.ui.CustomFonts.EditTextRegular;
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class FollowingFragment extends BaseFragment implements FollowingUsersAdapter.Listener, SwipeRefreshLayout.OnRefreshListener, SmartButtonClickHandler {
    /**
     * Request code checked in onActivityResult; a matching OK result carries a user under the
     * "search" extra, and that user's following is toggled.
     */
    private static final int REQUEST_CODE_UNFOLLOW_FRAGMENT = 1000;
    /**
     * Argument keys for the two mode flags; newInstance(boolean, boolean) writes them and
     * onViewCreated reads them.
     */
    private static final String ISFOLLOWINGBYME = "ISFOLLOWINGBYME";
    private static final String ISFOLLOWINGTOME = "ISFOLLOWINGTOME";
    /**
     * Argument key for the smart button id; only newInstance(String) writes it.
     */
    private static String SMART_BUTTON_ID = "smart-button_id";


    /**
     * Latest list shown in the main list. On success it is replaced by the response's list rather
     * than filled in place, and the search dialog reads it.
     */
    private ArrayList<FollowingUser> followingUsers = new ArrayList<>();
    private FollowingUsersAdapter followingUsersAdapter;
    private ListView usersListView;
    private SwipeRefreshLayout refreshLayout;
    private UserPreferences userPreference;
    private RecyclerView rvSmartbutton;
    private SmartbuttonAdapter smartbuttonAdapter;
    private TextView txtUserHint;
    /**
     * Three local entries at indices 0 to 2, followed by any buttons from the server.
     */
    private List<SmartButtonModel.SmartButton> smartButtonModels = new ArrayList<>();
    /**
     * Mode state. A non-empty smartButtonId wins over isFollowingbyme, which wins over
     * isFollowingtome; if none is set, the default list loads.
     */
    private String smartButtonId;
    private boolean isFollowingbyme = false;
    private boolean isFollowingtome = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_following, container, false);
    }

    /**
     * Sets no arguments, so the fragment opens in the default mode.
     */
    public static FollowingFragment newInstance() {
        return new FollowingFragment();
    }

    public static FollowingFragment newInstance(String smartButtonId) {
        FollowingFragment fragment = new FollowingFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SMART_BUTTON_ID, smartButtonId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * If both flags are true, the by-me mode wins because every dispatcher checks it first.
     */
    public static FollowingFragment newInstance(boolean isFollowingbyme, boolean isFollowingtome) {
        FollowingFragment fragment = new FollowingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ISFOLLOWINGBYME, isFollowingbyme);
        bundle.putBoolean(ISFOLLOWINGTOME, isFollowingtome);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(R.string.following);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RanchLifeApplication.getInstance().trackScreen(getActivity(), "Neighbors View");
        followingUsersAdapter = new FollowingUsersAdapter(getContext(), this);
        usersListView = view.findViewById(R.id.fragment_following_listview);
        refreshLayout = view.findViewById(R.id.fragment_following_refresh_layout);
        txtUserHint = view.findViewById(R.id.txtUserHint);
        rvSmartbutton = view.findViewById(R.id.rvSmartbutton);
        rvSmartbutton.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        smartbuttonAdapter = new SmartbuttonAdapter(this);
        // Starts the adapter with the still-empty list; getSmartButtons fills it once its response
        // arrives.
        smartbuttonAdapter.fillList(smartButtonModels);
        rvSmartbutton.setAdapter(smartbuttonAdapter);
        refreshLayout.setColorSchemeResources(R.color.community_rose_color, R.color.feed_pink_color, R.color.orange);
        refreshLayout.setOnRefreshListener(this);
        userPreference = UserPreferences.getInstance();
        usersListView.setAdapter(followingUsersAdapter);
        // Reset before the arguments are read, so a fragment with no id argument falls through to
        // the flag or default modes.
        smartButtonId = null;
        if (getArguments() != null) {
            smartButtonId = getArguments().getString(SMART_BUTTON_ID);
        }
        // getBoolean returns false for a missing key, so a fragment built with only a smart button
        // id has both flags false.
        if (getArguments() != null) {
            isFollowingbyme = getArguments().getBoolean(ISFOLLOWINGBYME);
        }
        if (getArguments() != null) {
            isFollowingtome = getArguments().getBoolean(ISFOLLOWINGTOME);
        }
    }

    /**
     * Loads the users tied to one smart button. The list and adapter are cleared first, so old
     * rows do not show while the request is pending.
     */
    private void getSmartButtonsFollowingUsers(String smartButtonId) {
        if (followingUsers.size() > 0) {
            followingUsers.clear();
        }
        followingUsersAdapter.clearUsers();
        MainActivity parentActivity = (MainActivity) getActivity();

        // onRefresh sets the swipe spinner before calling this, so a pull shows only the spinner
        // and any other load shows the activity indicator.
        if (!refreshLayout.isRefreshing())
            parentActivity.startIndicator();

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        apiInterface.getFollowingSmartButtonUsers(smartButtonId)
                .enqueue(new ApiCallback<FollowingUsersResponse>((MainActivity) getActivity()) {
                    @Override
                    public void onSuccess(FollowingUsersResponse followingUsersResponse) {
                        // Stops whichever progress UI was started, using the same isRefreshing
                        // test made when the request began.
                        if (!refreshLayout.isRefreshing()) {
                            parentActivity.stopIndicator();
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                        // The field now points at the response's list, so later clears act on that
                        // list.
                        followingUsers = followingUsersResponse.users;
                        followingUsersAdapter.clearUsers();
                        followingUsersAdapter.addUnFollowUsers(followingUsers);
                        // An empty result hides the refresh layout along with the list inside it
                        // and shows the hint text. A non-empty result reverses this.
                        if (followingUsers.size() > 0) {
                            txtUserHint.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                            txtUserHint.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<FollowingUsersResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        if (!refreshLayout.isRefreshing()) {
                            parentActivity.stopIndicator();
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Fetches the smart buttons for "Users" with an empty second argument, then puts the three
     * local entries in front of them.
     */
    private void getSmartButtons() {
        if (smartButtonModels.size() > 0) {
            smartButtonModels.clear();
        }
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getSmartButtons("Users", "")
                .enqueue(new ApiCallback<SmartButtonModel>((MainActivity) getActivity()) {
                    @Override
                    public void onSuccess(SmartButtonModel smartButtonModel) {
                        // The response can arrive after the fragment is hidden or detached.
                        // Returning early avoids getResources, which throws when the fragment is
                        // not attached.
                        if (!isVisible()) {
                            return;
                        }
                        // Cleared again here because onResume and onRefresh can each have a
                        // request in flight. Each response rebuilds the list from scratch, so
                        // entries are not duplicated.
                        smartButtonModels.clear();

                        // SmartButton is an inner class, so each entry needs an enclosing
                        // SmartButtonModel instance.
                        SmartButtonModel.SmartButton smartButton = new SmartButtonModel().new SmartButton();
                        smartButton.setTitle(getResources().getString(R.string.str_search_member));
                        // Fixed indices 0, 1 and 2. onSmartButtonClick recognises these entries by
                        // their title strings, not by position.
                        smartButtonModels.add(0, smartButton);

                        SmartButtonModel.SmartButton smartButton1 = new SmartButtonModel().new SmartButton();
                        smartButton1.setTitle(getResources().getString(R.string.str_members_you_are_following));
                        smartButtonModels.add(1, smartButton1);

                        SmartButtonModel.SmartButton smartButton2 = new SmartButtonModel().new SmartButton();
                        smartButton2.setTitle(getResources().getString(R.string.str_members_following_you));
                        smartButtonModels.add(2, smartButton2);

                        // fillList runs only when the server sends a non-null list. Otherwise the
                        // three local entries sit in the field and fillList is not called from
                        // here.
                        if (smartButtonModel.getSmartButtons() != null) {
                            smartButtonModels.addAll(smartButtonModel.getSmartButtons());
                            smartbuttonAdapter.fillList(smartButtonModels);
                        }
                    }

                    @Override
                    public void onFailure(Call<SmartButtonModel> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
    }

    /**
     * Picks the endpoint from the flags. For example, (true, false) calls getFollowingByMeUsers
     * with the stored user id as a string, and (false, false) calls getFollowingUsers with no id.
     */
    private void getFollowingUsers(boolean isFollowingbyme, boolean isFollowingtome) {
        if (followingUsers.size() > 0) {
            followingUsers.clear();
        }
        followingUsersAdapter.clearUsers();
        MainActivity parentActivity = (MainActivity) getActivity();

        // Same rule as in getSmartButtonsFollowingUsers: the activity indicator is used only when
        // the swipe spinner is not showing.
        if (!refreshLayout.isRefreshing())
            parentActivity.startIndicator();

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Call<FollowingUsersResponse> call;
        if (isFollowingbyme) {
            call = apiInterface.getFollowingByMeUsers(String.valueOf(userPreference.getUserId()));
        } else if (isFollowingtome) {
            call = apiInterface.getFollowingToMeUsers(String.valueOf(userPreference.getUserId()));
        } else {
            call = apiInterface.getFollowingUsers();
        }
        call.enqueue(new ApiCallback<FollowingUsersResponse>((MainActivity) getActivity()) {
            @Override
            public void onSuccess(FollowingUsersResponse followingUsersResponse) {
                if (!refreshLayout.isRefreshing()) {
                    parentActivity.stopIndicator();
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                followingUsers = followingUsersResponse.users;
                followingUsersAdapter.clearUsers();
                followingUsersAdapter.addUnFollowUsers(followingUsers);
                // The hint and visibility switch happens only in the default mode. In the two
                // follow modes, visibility is left as it was, even when the result is empty.
                if (!isFollowingbyme && !isFollowingtome) {
                    if (followingUsers.size() > 0) {
                        txtUserHint.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setVisibility(View.GONE);
                        txtUserHint.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<FollowingUsersResponse> call, Throwable t) {
                super.onFailure(call, t);
                if (!refreshLayout.isRefreshing()) {
                    parentActivity.stopIndicator();
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the unfollow request code with RESULT_OK and non-null data is handled; any other
        // result is ignored.
        if (requestCode == REQUEST_CODE_UNFOLLOW_FRAGMENT && resultCode == Activity.RESULT_OK && data != null) {
            FollowingUser user = data.getParcelableExtra("search");
            doFollowUnfollow(user);
        }
    }

    @Override
    public void onBtnEditClicked(final FollowingUser user, boolean openDetail) {
        if (openDetail) {
            moveToNeighborDetailFragment(user);
        } else {
            doFollowUnfollow(user);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            setTitle(R.string.following);
        }
    }

    private void moveToNeighborDetailFragment(FollowingUser user) {
        // Builds the detail fragment from the user's id and pushes it from a Runnable given to
        // post.
        final Fragment fragment = NeighborDetailFragment.newInstance(user.getId());
        post(new Runnable() {
            @Override
            public void run() {
                pushFragment(fragment);
            }
        });
    }

    /**
     * Starts the activity indicator, then posts an empty JSON body to a URL built from the user
     * id. For id 42 the URL is "users/42/toggle_following".
     */
    private void doFollowUnfollow(FollowingUser user) {
        MainActivity parentActivity = (MainActivity) getActivity();
        parentActivity.startIndicator();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        String url = new StringBuilder("users/").append(user.id).append("/toggle_following").toString();
        apiInterface.toggleUserFollowing(url, new JsonObject()).enqueue(new ApiCallback<CommonResponse>((MainActivity) getActivity()) {
            @Override
            public void onSuccess(CommonResponse response) {
                // After a successful toggle, reloads the list in the same mode so the changed
                // follow state appears. No failure override is defined here.
                if (smartButtonId != null && !TextUtils.isEmpty(smartButtonId)) {
                    getSmartButtonsFollowingUsers(smartButtonId);
                } else if (isFollowingbyme) {
                    getFollowingUsers(true, false);
                } else if (isFollowingtome) {
                    getFollowingUsers(false, true);
                } else {
                    getFollowingUsers(false, false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same mode order as in doFollowUnfollow and onRefresh. The list and the smart buttons
        // reload on every resume.
        if (smartButtonId != null && !TextUtils.isEmpty(smartButtonId)) {
            getSmartButtonsFollowingUsers(smartButtonId);
        } else if (isFollowingbyme) {
            getFollowingUsers(true, false);
        } else if (isFollowingtome) {
            getFollowingUsers(false, true);
        } else {
            getFollowingUsers(false, false);
        }
        getSmartButtons();
    }

    @Override
    public void onRefresh() {
        // The spinner is set first so the load methods see isRefreshing true, skip the activity
        // indicator and clear the spinner when the request finishes.
        refreshLayout.setRefreshing(true);
        if (smartButtonId != null && !TextUtils.isEmpty(smartButtonId)) {
            getSmartButtonsFollowingUsers(smartButtonId);
        } else if (isFollowingbyme) {
            getFollowingUsers(true, false);
        } else if (isFollowingtome) {
            getFollowingUsers(false, true);
        } else {
            getFollowingUsers(false, false);
        }
        getSmartButtons();
    }

    @Override
    public void onSmartButtonClick(SmartButtonModel.SmartButton smartButton) {
        // Buttons are matched by comparing their titles to the localized strings, ignoring case.
        // The search dialog opens only when the list is non-empty; otherwise the tap does nothing.
        if (smartButton != null && smartButton.getTitle().equalsIgnoreCase(getContext().getResources().getString(R.string.str_search_member))) {
            if (followingUsers.size() > 0) {
                openSearchPopup(followingUsers);
            }
        } else if (smartButton != null && smartButton.getTitle().equalsIgnoreCase(getResources().getString(R.string.str_members_you_are_following))) {
            // Pushes a new instance of this fragment in the by-me mode, which loads only the users
            // the current user follows.
            final Fragment fragment = newInstance(true, false);
            post(new Runnable() {
                @Override
                public void run() {
                    pushFragment(fragment);
                }
            });
        } else if (smartButton != null && smartButton.getTitle().equalsIgnoreCase(getResources().getString(R.string.str_members_following_you))) {
            // Pushes a new instance in the to-me mode, which loads only the users following the
            // current user.
            final Fragment fragment = newInstance(false, true);
            post(new Runnable() {
                @Override
                public void run() {
                    pushFragment(fragment);
                }
            });
        } else {
            // Any other button, including a null one, goes to SmartButtonEventHandler. It receives
            // a class-name tag, the activity, the button and this fragment as the click handler.
            SmartButtonEventHandler eventHandler = new SmartButtonEventHandler(PADetailsFragment.class.getSimpleName(), getActivity(), smartButton, this);
            eventHandler.handleEvents();
        }
    }

    /**
     * Opens a full-screen dialog with no title that lists the given users and filters them as the
     * user types. Tapping a row or the close icon plays the hide animation on the card before the
     * dialog is dismissed.
     */
    private void openSearchPopup(ArrayList<FollowingUser> followingUsers) {
        final Dialog alertDialog = new Dialog(getContext());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_search_neighbors);

        // MATCH_PARENT in both directions makes the dialog fill the window; the attributes are
        // written back through setAttributes.
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        Window window = alertDialog.getWindow();
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#a0ffffff")));
        // Clearing FLAG_DIM_BEHIND stops the system from darkening the screen behind the dialog,
        // so only the set background drawable shows.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        EditTextRegular edtSearch = alertDialog.findViewById(R.id.view_search_edt_search);
        ListView rvSearchNeighbor = alertDialog.findViewById(R.id.rv_search_neighbor);
        CardView cvMain = alertDialog.findViewById(R.id.cvMain);
        ImageView imgClose = alertDialog.findViewById(R.id.view_img_close);

        // A local adapter that hides the field of the same name. Filtering in the dialog therefore
        // leaves the main list untouched.
        final FollowingUsersAdapter followingUsersAdapter = new FollowingUsersAdapter(getContext(), new FollowingUsersAdapter.Listener() {
            @Override
            public void onBtnEditClicked(FollowingUser user, boolean openDetail) {
                // Dismissal and navigation wait for onAnimationEnd, so the card finishes animating
                // out before the dialog closes and the detail screen is pushed.
                AnimatorSet animator = getHideAnimation();
                animator.setTarget(cvMain);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        alertDialog.dismiss();
                        moveToNeighborDetailFragment(user);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });
        followingUsersAdapter.addUnFollowUsers(followingUsers);
        rvSearchNeighbor.setAdapter(followingUsersAdapter);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon plays the same hide animation and dismisses the dialog when it
                // ends, without navigating anywhere.
                AnimatorSet animator = getHideAnimation();
                animator.setTarget(cvMain);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        alertDialog.dismiss();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (followingUsersAdapter != null) {
                    // Each text change re-runs the adapter's filter with the full current text,
                    // not just the changed characters.
                    followingUsersAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The dialog is shown before the show animation starts so the card view is attached when
        // it begins animating.
        alertDialog.show();
        AnimatorSet animator = getShowAnimation();
        animator.setTarget(cvMain);
        animator.start();
    }

    /**
     * Loads a fresh AnimatorSet on each call, so each animation gets its own target and listeners.
     * The cast requires the resource's root element to be a set.
     */
    private AnimatorSet getShowAnimation() {
        return (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_right_in);
    }

    /**
     * Loaded fresh each time for the same reason as getShowAnimation; both hide paths take their
     * own instance.
     */
    private AnimatorSet getHideAnimation() {
        return (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_right_out);
    }
}
