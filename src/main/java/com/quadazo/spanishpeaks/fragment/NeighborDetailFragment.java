/*
 * Shows one neighbor's profile, found by the user id passed to newInstance, and offers a follow or
 * unfollow action with other server-supplied actions. The work runs as a chain of requests.
 * onViewCreated sets up the button list and calls getUserData. Its success calls setUserData,
 * which calls getFollowingUsers, and that in turn calls getSmartButtons. Each step therefore uses
 * state set by the one before it: followingUser picks the first button's title, and userResponse
 * must be present before taps on phone or address can act.
 */
package com.quadazo.spanishpeaks.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.adapter.SmartbuttonAdapter;
import com.quadazo.spanishpeaks.app.RanchLifeApplication;
import com.quadazo.spanishpeaks.interfaces.SmartButtonClickHandler;
import com.quadazo.spanishpeaks.model.CommonResponse;
import com.quadazo.spanishpeaks.model.FollowingUser;
import com.quadazo.spanishpeaks.model.FollowingUsersResponse;
import com.quadazo.spanishpeaks.model.SmartButtonModel;
import com.quadazo.spanishpeaks.model.UserResponse;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;

public class NeighborDetailFragment extends BaseFragment implements SmartButtonClickHandler {
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";
  @BindView(R.id.imageView3)
  ImageView imageView3;
  @BindView(R.id.txtFirstName)
  TextView txtFirstName;
  @BindView(R.id.txtLastName)
  TextView txtLastName;
  @BindView(R.id.txtPhone)
  TextView txtPhone;
  @BindView(R.id.txtEmail)
  TextView txtEmail;
  @BindView(R.id.txtAddress)
  TextView txtAddress;
  @BindView(R.id.txtPhoneLable)
  TextView txtPhoneLable;
  @BindView(R.id.txtEmailLable)
  TextView txtEmailLable;
  @BindView(R.id.txtAddressLable)
  TextView txtAddressLable;

  /**
   * Kept from the detail request for the phone and address tap handlers; it stays null until that
   * request succeeds.
   */
  private UserResponse userResponse;
  private ArrayList<SmartButtonModel.SmartButton> smartButtonModels = new ArrayList<>();
  private RecyclerView rvSmartbutton;
  private SmartbuttonAdapter smartbuttonAdapter;
  /**
   * Neighbor id read from the arguments; it is used both for the detail request and to find the
   * matching entry in the following list.
   */
  private int followingUserId;
  private ArrayList<FollowingUser> followingUsers = new ArrayList<>();
  /**
   * First entry in the following list whose id matches followingUserId, or null if none matches;
   * its isFollowed flag picks the toggle button's title.
   */
  private FollowingUser followingUser;
  Unbinder unbinder;

  public NeighborDetailFragment() {
  }

  /**
   * Only ARG_PARAM1 is written, so onCreate reads back just the user id.
   */
  public static NeighborDetailFragment newInstance(int userId) {
    NeighborDetailFragment fragment = new NeighborDetailFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_PARAM1, userId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      followingUserId = getArguments().getInt(ARG_PARAM1);

    }
  }

  /**
   * Fetches every user the current account can follow, remembers the one matching this neighbor,
   * then loads the buttons; it never runs before setUserData.
   */
  private void getFollowingUsers() {
    if (followingUsers.size() > 0) {
      followingUsers.clear();
    }
    ApiClient.getClient().create(ApiInterface.class).getFollowingUsers().enqueue(
        new ApiCallback<FollowingUsersResponse>((FragmentActivity) getActivity()) {
          @Override
          public void onSuccess(FollowingUsersResponse response) {
            // The response list replaces the local list object, so the clear above only empties
            // the old list.
            followingUsers = response.users;
            for (FollowingUser user : followingUsers) {
              if (user != null) {
                if (user.id == followingUserId) {
                  followingUser = user;
                  break;
                }
              }
            }
            getSmartButtons();
          }

          @Override
          public void onFailure(Call<FollowingUsersResponse> call, Throwable t) {
            super.onFailure(call, t);
            t.printStackTrace();
          }

        });
  }

  private void getSmartButtons() {
    if (smartButtonModels.size() > 0) {
      smartButtonModels.clear();
    }
    ApiClient.getClient().create(ApiInterface.class)
        .getSmartButtons("User", "")
        .enqueue(new ApiCallback<SmartButtonModel>((FragmentActivity) getActivity()) {
          @Override
          public void onSuccess(SmartButtonModel response) {
            // The toggle button is built locally and gets a title only when a match was found and
            // the fragment is still attached; otherwise it is added with no title.
            SmartButtonModel.SmartButton smartButton = new SmartButtonModel().new SmartButton();
            if (followingUser != null && getContext() != null) {
              if (followingUser.isFollowed) {
                smartButton.setTitle(getResources().getString(R.string.str_unfollow_neighbor));
              } else {
                smartButton.setTitle(getResources().getString(R.string.str_follow_neighbors));
              }
            }
            // Inserting at index 0 keeps the follow or unfollow action first, ahead of the server
            // buttons.
            smartButtonModels.add(0, smartButton);
            if (response.getSmartButtons() != null) {
              smartButtonModels.addAll(response.getSmartButtons());
              // The adapter is refilled only when the server returns a button list.
              smartbuttonAdapter.fillList(smartButtonModels);
            }
          }

          @Override
          public void onFailure(Call<SmartButtonModel> call, Throwable t) {
            super.onFailure(call, t);
          }
        });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_neighbor_detail,
        container, false);
    unbinder = ButterKnife.bind(this, view);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The screen name string is what the analytics tracker records for this view.
    RanchLifeApplication.getInstance().trackScreen(getActivity(), "Neighbors Detail View");
    rvSmartbutton = view.findViewById(R.id.rvSmartbutton);
    // Horizontal, non-reversed layout, so the buttons scroll sideways in one row.
    LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext(),
        LinearLayoutManager.HORIZONTAL, false);
    rvSmartbutton.setLayoutManager(layoutManager1);
    smartbuttonAdapter = new SmartbuttonAdapter(this);
    // Starts the adapter on the shared list, which is still empty here, so later fills pass the
    // same list object.
    smartbuttonAdapter.fillList(smartButtonModels);
    rvSmartbutton.setAdapter(smartbuttonAdapter);
    getUserData();
  }

  private void getUserData() {
    // The host is taken as MainActivity or otherwise DetailActivity, and its loading indicator
    // brackets the request.
    final FragmentActivity parentActivity = (getActivity() instanceof MainActivity) ? (MainActivity) getActivity() : (DetailActivity) getActivity();
    parentActivity
        .startIndicator();
    ApiClient.getClient().create(ApiInterface.class).getUserDetail(String.valueOf(followingUserId))
        .enqueue(new ApiCallback<UserResponse>((FragmentActivity) getActivity()) {
          @Override
          public void onSuccess(UserResponse response) {
            try {
              // The indicator is stopped first so it clears even if filling the views throws.
              // userResponse is assigned only after setUserData returns, so a failure there leaves
              // it null.
              parentActivity.stopIndicator();
              setUserData(response);
              userResponse = response;
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onFailure(Call<UserResponse> call, Throwable t) {
            super.onFailure(call, t);
            parentActivity.stopIndicator();
          }
        });
  }

  /**
   * Empty first or last names leave those views as inflated. An empty phone, email or address
   * hides both the value and its label.
   */
  private void setUserData(UserResponse response) {
    if (!TextUtils.isEmpty(response.users.firstName)) {
      txtFirstName.setText(response.users.firstName);
    }
    if (!TextUtils.isEmpty(response.users.lastName)) {
      txtLastName.setText(response.users.lastName);
    }
    if (!TextUtils.isEmpty(response.users.phone)) {
      txtPhone.setText(response.users.phone);
    } else {
      txtPhone.setVisibility(View.GONE);
      txtPhoneLable.setVisibility(View.GONE);
    }
    if (!TextUtils.isEmpty(response.users.email)) {
      txtEmail.setText(response.users.email);
    } else {
      txtEmail.setVisibility(View.GONE);
      txtEmailLable.setVisibility(View.GONE);
    }
    if (!TextUtils.isEmpty(response.users.address)) {
      txtAddress.setText(response.users.address);
    } else {
      txtAddress.setVisibility(View.GONE);
      txtAddressLable.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(response.users.picture)) {
      // onlyScaleDown shrinks images larger than 512 by 512 to fit and leaves smaller ones at
      // their size; the launcher icon shows until loading ends.
      Picasso.get()
          .load(String.format("%s", response.users.picture))
          .resize(512, 512).onlyScaleDown().placeholder(R.mipmap.ic_launcher)
          .into(imageView3);
    }
    // Continues the chain; the following list and buttons load only after the profile has been
    // shown.
    getFollowingUsers();

  }

  @Override
  public void onStart() {
    super.onStart();
    setTitle(getResources().getString(R.string.str_title_neighbor_detail));
    ((FragmentActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the bound view fields, so callbacks that arrive after this point must not touch them.
    unbinder.unbind();
  }

  @OnClick({R.id.txtPhone, R.id.txtEmail, R.id.txtAddress})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.txtPhone:
        callNumber();
        break;
      case R.id.txtEmail:
        break;
      case R.id.txtAddress:
        try {
          // Uri.encode percent-escapes the address, so "12 Main St" becomes "12%20Main%20St" in
          // the maps query.
          String url = "http://maps.google.co.in/maps?q=" + Uri.encode(userResponse.users.address);
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          getActivity().startActivity(i);
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
    }
  }

  /**
   * Posts an empty JSON body to a path built from the id, for example 42 gives
   * "users/42/toggle_following". On success it pops this fragment instead of refreshing the
   * button.
   */
  private void doFollowUnfollow(String id) {
    final FragmentActivity parentActivity = (getActivity() instanceof MainActivity) ? (MainActivity) getActivity() : (DetailActivity) getActivity();
    parentActivity.startIndicator();
    ApiClient.getClient().create(ApiInterface.class)
        .toggleUserFollowing(String.format("users/%s/toggle_following", id), new JsonObject())
        .enqueue(new ApiCallback<CommonResponse>((FragmentActivity) getActivity()) {
          @Override
          public void onSuccess(CommonResponse response) {
            popFragment();
          }
        });
  }

  private void callNumber() {
    try {
      // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
      Intent callIntent = new Intent(Intent.ACTION_DIAL);
      callIntent.setData(Uri.parse("tel:" + userResponse.users.phone));
      startActivity(callIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onSmartButtonClick(SmartButtonModel.SmartButton smartButton) {
    // The toggle is recognised by its title, compared without regard to case against both the
    // follow and the unfollow strings, and only when a matching user was found. Every other button
    // goes to SmartButtonEventHandler, tagged with this class's simple name.
    if (smartButton != null && followingUser != null && (smartButton.getTitle().equalsIgnoreCase(getContext().getResources().getString(R.string.str_follow_neighbors)) || smartButton.getTitle().equalsIgnoreCase(getContext().getResources().getString(R.string.str_unfollow_neighbor)))) {
      doFollowUnfollow(String.valueOf(followingUser.getId()));
    } else {
      new SmartButtonEventHandler(NeighborDetailFragment.class.getSimpleName(), getActivity(), smartButton, this).handleEvents();
    }
  }
}
