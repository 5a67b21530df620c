/*
 * Displays the items of a ZendeskActionModel as a list, with an optional text bar; both sent text
 * and item taps are turned into smart-button events. newInstance packs the model, smart-button
 * type, two flags and a title into arguments, and onCreate unpacks them into fields. onViewCreated
 * builds the list, then decides whether the input bar is shown: the model's placeholder decides
 * first, and showHideTextArea may override that for certain types. The home button's destination
 * also depends on the type and on isShowBack.
 */
package com.quadazo.spanishpeaks.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.estimote.coresdk.common.config.EstimoteSDK;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.adapter.ZendeskAdapter;
import com.quadazo.spanishpeaks.model.SmartButtonModel;
import com.quadazo.spanishpeaks.model.ZendeskActionModel;
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;

public class ZendeskFragment extends BaseFragment implements ZendeskAdapter.OnSmartButtonClick {

    private static String ARG_SMARTBUTTON = "SMART_BUTTON";
    private static final String ARG_PARAM4 = "SmartButtonType";
    private static final String ARG_PARAM5 = "isRespondable";
    private static final String ARG_PARAM6 = "isShowBack";
    private static String ARG_PARAM7 = "getUserRequests";
    private static final String ARG_PARAM8 = "title";

    ZendeskAdapter zendeskAdapter;
    private RecyclerView recyclerView;
    ZendeskActionModel model;
    private String smartButtonType;
    private LinearLayout lnrAddAditionalinfo;
    private EditText edtChatText;
    private ImageView imgSend;
    /**
     * For admin-request, form-request and menu-search types, this decides whether the input bar is
     * visible.
     */
    private boolean isRespondable;
    /**
     * When the home button is pressed for an admin or form request, true pushes the request list;
     * false pops to the root.
     */
    private boolean isShowBack;
    private String toolbarTitle;

    /**
     * The model is stored as a Serializable, so ZendeskActionModel must be serializable for the
     * arguments to be saved.
     */
    public static ZendeskFragment newInstance(ZendeskActionModel param1, String smartButtonType, boolean isRespondable, boolean isShowBack, String title) {
        ZendeskFragment fragment = new ZendeskFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SMARTBUTTON, param1);
        args.putString(ARG_PARAM4, smartButtonType);
        args.putBoolean(ARG_PARAM5, isRespondable);
        args.putBoolean(ARG_PARAM6, isShowBack);
        args.putString(ARG_PARAM8, title);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The state-hidden flag stops the keyboard from opening on entry. Adjust-pan moves the
        // window instead of resizing it, which keeps the reversed list's layout unchanged when the
        // keyboard appears.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return inflater.inflate(R.layout.fragment_zendesk, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        // Each argument is read separately, so a missing entry leaves its field at the default:
        // null for strings and the model, false for the flags.
        if (getArguments() != null && getArguments().getSerializable(ARG_SMARTBUTTON) != null) {
            model = (ZendeskActionModel) getArguments().getSerializable(ARG_SMARTBUTTON);
        }
        if (getArguments() != null && getArguments().getString(ARG_PARAM4) != null) {
            smartButtonType = getArguments().getString(ARG_PARAM4);
        }

        if (getArguments() != null) {
            isRespondable = getArguments().getBoolean(ARG_PARAM5, false);
            isShowBack = getArguments().getBoolean(ARG_PARAM6, false);
        }
        if (getArguments() != null && getArguments().getString(ARG_PARAM8) != null) {
            toolbarTitle = getArguments().getString(ARG_PARAM8);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).toolbarLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        ((TextView)view.findViewById(R.id.header_name)).setText(toolbarTitle);
        recyclerView = view.findViewById(R.id.recycler_view);
        lnrAddAditionalinfo = view.findViewById(R.id.lnrAddAditionalinfo);
        edtChatText = view.findViewById(R.id.edtChatText);
        imgSend = view.findViewById(R.id.imgSend);
        // Without a model, no layout manager or adapter is set and the list shows nothing.
        if (model != null) {
            // Reverse layout, so the first item appears at the bottom, as in a chat.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(EstimoteSDK.getApplicationContext(), LinearLayoutManager.VERTICAL, true);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            zendeskAdapter = new ZendeskAdapter(getActivity(), model, this);
            recyclerView.setAdapter(zendeskAdapter);
            // The toolbar title comes from the model, while header_name shows the title passed in
            // the arguments.
            setTitle(model.getUi_title());
        }
        // The input bar is shown only when the model supplies a placeholder, which also becomes
        // the field's hint.
        if (model != null && model.getInput_placeholder() != null) {
            lnrAddAditionalinfo.setVisibility(View.VISIBLE);
            edtChatText.setHint(model.getInput_placeholder());
        } else {
            lnrAddAditionalinfo.setVisibility(View.GONE);
        }
        // Runs after the placeholder check, so it can override it. For example, type
        // TAG_ADMIN_REQUEST with isRespondable false hides the bar even when a placeholder exists;
        // other types keep the placeholder decision.
        showHideTextArea(smartButtonType);
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending an empty field does nothing.
                if (!TextUtils.isEmpty(edtChatText.getText().toString())) {
                    // Writes the typed text into the params of the model's own smart button, so
                    // that same object carries the message to the handler.
                    SmartButtonModel.SmartButton smartButton = model.getSmartButton();
                    smartButton.getParams().setText(edtChatText.getText().toString());
                    // The field is cleared and the keyboard hidden before dispatch, so the screen
                    // is already reset when the handler acts.
                    edtChatText.setText("");
                    hideKeyboard();
                    new SmartButtonEventHandler(ZendeskFragment.class.getSimpleName(), getActivity(), smartButton, ZendeskFragment.this).handleEvents();

                }
            }
        });
    }

    private void showHideTextArea(String typeTag) {
        // A null or empty type leaves the visibility set earlier unchanged.
        if (typeTag != null && !typeTag.equals("")) {
            if (typeTag.equalsIgnoreCase(SmartButtonEventHandler.TAG_ADMIN_REQUEST) || typeTag.equalsIgnoreCase(SmartButtonEventHandler.TAG_FORM_REQUEST) || typeTag.equalsIgnoreCase(SmartButtonEventHandler.TAG_MENU_SEARCH)) {
                if (isRespondable) {
                    lnrAddAditionalinfo.setVisibility(View.VISIBLE);
                } else {
                    lnrAddAditionalinfo.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Only the home button is handled here; other items go straight to the default
            // handling.
            if (android.R.id.home == (item.getItemId())) {
                if (smartButtonType != null && !smartButtonType.equals("")) {
                    // Admin and form requests return either to a fresh request list or to the
                    // root. Any other type, or no type at all, pops one level.
                    if (smartButtonType.equalsIgnoreCase(SmartButtonEventHandler.TAG_ADMIN_REQUEST) || smartButtonType.equalsIgnoreCase(SmartButtonEventHandler.TAG_FORM_REQUEST)) {
                        if(isShowBack){
                            pushFragment(UserRequestListFragment.newInstance());
                        }else {
                            popToRootFragment();
                        }
                     } else {
                        popFragment();
                    }
                } else {
                    popFragment();
                }
                // Returning true consumes the home event so the default handling does not also
                // run.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSmartButtonClick(String type, ZendeskActionModel.Items items) {
        // Each item carries its own smart button, which is what gets dispatched.
        new SmartButtonEventHandler(ZendeskFragment.class.getSimpleName(), getActivity(), items.getSmartButton(), this).handleEvents();
    }

    private void hideKeyboard() {
        try {
            // Uses this fragment's view window token. If the activity or view is absent, the
            // exception is caught and printed.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
