/*
 * Shows a list of followed users handed in by the caller, lets the user pick one, and sends the
 * pick back to the fragment that opened this screen. getInstance stores the list in the arguments
 * bundle, onCreate reads it back, and onViewCreated feeds it to the adapter. A tap in the adapter
 * calls onBtnEditClicked, which wraps the user in an Intent and passes it to the target fragment's
 * onActivityResult before popping this fragment. The caller must set a target fragment, because
 * the result goes straight to it.
 */
package com.quadazo.spanishpeaks.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.adapter.FollowingUsersAdapter;
import com.quadazo.spanishpeaks.app.RanchLifeApplication;
import com.quadazo.spanishpeaks.model.FollowingUser;
import com.quadazo.spanishpeaks.utils.CommonUtils;

import java.util.ArrayList;

public class UnFollowFragment extends BaseFragment
        implements FollowingUsersAdapter.Listener {

    /**
     * Bundle key for the user list. getInstance writes it and onCreate reads it.
     */
    private static final String ARG_PARAM1 = "param1";

    private FollowingUsersAdapter followingUsersAdapter;
    private EditText searchEditText;
    private ListView usersListView;
    /**
     * Starts empty, but onCreate replaces it with whatever the arguments hold. That can be null
     * when the key is absent, which is why onViewCreated checks it before use.
     */
    private ArrayList<FollowingUser> unFollowingUsers = new ArrayList<>();

    public UnFollowFragment() {
    }

    /**
     * The list is passed through arguments instead of a field so that it is restored when the
     * system recreates the fragment.
     */
    public static UnFollowFragment getInstance(ArrayList<FollowingUser> followingUsers) {
        UnFollowFragment fragment = new UnFollowFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, followingUsers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            unFollowingUsers = getArguments().getParcelableArrayList(ARG_PARAM1);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_un_follow, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the title and replaces the up arrow with a close icon. The cast assumes the host
        // is a FragmentActivity.
        setTitle("");
        ((FragmentActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RanchLifeApplication.getInstance().trackScreen(getActivity(), "Neighbors Search View");
        followingUsersAdapter = new FollowingUsersAdapter(getContext(), this);
        searchEditText = view.findViewById(R.id.fragment_search_pa_edt_search);
        usersListView = view.findViewById(R.id.fragment_un_follow_listview);
        usersListView.setAdapter(followingUsersAdapter);
        if (unFollowingUsers != null) {
            // The adapter is created fresh for each view, so the list is added again whenever the
            // view is rebuilt.
            followingUsersAdapter.addUnFollowUsers(unFollowingUsers);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any keyboard left open by the search field when the fragment is destroyed.
        CommonUtils.dismissKeyboard(getActivity());

    }


    @Override
    public void onBtnEditClicked(FollowingUser followingUser, boolean openDetail) {
        goToTargetFragment(followingUser);
    }

    private void goToTargetFragment(FollowingUser followingUser) {
        CommonUtils.dismissKeyboard(getActivity());
        Intent intent = new Intent();
        // The receiving fragment reads the chosen user from the "search" extra.
        intent.putExtra("search", followingUser);
        Fragment target = getTargetFragment();
        // Calls the target directly, with the request code set when the target was assigned, so
        // the result is delivered synchronously before this fragment is removed.
        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                intent);
        // Popping after delivery brings the target back with the result already applied.
        popFragment();
    }
}
