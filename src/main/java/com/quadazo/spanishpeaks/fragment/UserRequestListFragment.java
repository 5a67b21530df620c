/*
 * Loads the current user's requests from the REST API and lists them in a RecyclerView; a
 * smart-button tap in a row is passed to SmartButtonEventHandler. onViewCreated sets up the list
 * and calls retrieveDataall, which shows a progress indicator and enqueues the call. On a non-null
 * response it builds a new adapter and attaches it. Both onResume and retrieveDataall expect the
 * host to be a MainActivity or a DetailActivity.
 */
package com.quadazo.spanishpeaks.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.estimote.coresdk.common.config.EstimoteSDK;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.adapter.UserRequestAdapter;
import com.quadazo.spanishpeaks.model.UserRequestModel;
import com.quadazo.spanishpeaks.rest.ApiCallback;
import com.quadazo.spanishpeaks.rest.ApiClient;
import com.quadazo.spanishpeaks.rest.ApiInterface;
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;

import retrofit2.Call;

@SuppressWarnings("WeakerAccess")
public class UserRequestListFragment extends BaseFragment implements UserRequestAdapter.OnSmartButtonClick {

    private RecyclerView recyclerView;
    private UserRequestAdapter userRequestAdapter;
    /**
     * Holds the latest successful response. It is replaced only in onSuccess.
     */
    private UserRequestModel userRequestModel;

    public static UserRequestListFragment newInstance() {
        return new UserRequestListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is made transparent only under MainActivity; under DetailActivity it keeps
        // its colour.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).toolbarLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        recyclerView = view.findViewById(R.id.recycler_view);
        // reverseLayout is true, so items stack from the bottom: the first item appears at the
        // bottom and the list grows upward.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(EstimoteSDK.getApplicationContext(), LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // On the first view creation the adapter field is still null, so the list stays empty
        // until the API response arrives.
        recyclerView.setAdapter(userRequestAdapter);
        retrieveDataall();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_request, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks whichever of the two supported hosts is present; any other activity type makes the
        // cast throw ClassCastException.
        com.quadazo.spanishpeaks.activity.FragmentActivity activity = (getActivity() instanceof MainActivity ?
                (MainActivity) getActivity() : (DetailActivity) getActivity());
        activity.showLogoTitle(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, not only home, pops back to the root fragment before the default
        // handling runs.
        popToRootFragment();
        return super.onOptionsItemSelected(item);
    }

    private void retrieveDataall() {
        com.quadazo.spanishpeaks.activity.FragmentActivity activity = (getActivity() instanceof MainActivity ?
                (MainActivity) getActivity() : (DetailActivity) getActivity());
        // The indicator started here is stopped in onSuccess.
        activity.startIndicator();
        final ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<UserRequestModel> call = apiService.getUserRequests();

        call.enqueue(new ApiCallback<UserRequestModel>(activity) {
            @Override
            public void onSuccess(UserRequestModel responseModel) {
                activity.stopIndicator();
                // A null response leaves the current model and adapter as they are.
                if (responseModel != null) {

                    userRequestModel = responseModel;
                    // A new adapter is built for each response rather than updating the existing
                    // one, and this fragment is passed in as the click listener.
                    userRequestAdapter = new UserRequestAdapter(getActivity(), userRequestModel, UserRequestListFragment.this);
                    recyclerView.setAdapter(userRequestAdapter);
                }

            }
        });
    }

    @Override
    public void onSmartButtonClick(String tagName, UserRequestModel.UserRequest userRequest) {
        // The handler is given the request's own user button, the host activity and this fragment.
        // The tag string passed is PADetailsFragment's class name.
        new SmartButtonEventHandler(PADetailsFragment.class.getSimpleName(), getActivity(), userRequest.getUserButton(), this).handleEvents();
    }
}
