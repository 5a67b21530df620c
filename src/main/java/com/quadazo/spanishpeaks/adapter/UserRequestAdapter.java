/*
 * Shows each UserRequest of a UserRequestModel as a tappable button titled by its user button.
 * Each tap is reported through OnSmartButtonClick with the TAG_SMART_BUTTON action. The model is
 * fixed at construction and read again in getItemCount and onBindViewHolder, so getUserRequest
 * must return a non-null list. openGoogleMap is a separate helper that opens a map at a message's
 * coordinates using the context passed in.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.model.UserRequestModel;
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;

import java.util.Locale;

public class UserRequestAdapter extends RecyclerView.Adapter<UserRequestAdapter.MyViewHolder> {

    private static final String TAG = UserRequestAdapter.class.getSimpleName();

    UserRequestModel userRequestModel;

    private boolean isShowProgress = false;

    private Context mContext;
    private OnSmartButtonClick onSmartButtonClick;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        public MyViewHolder(View view,int viewType) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
        }
    }

    /**
     * The context is kept for openGoogleMap, which needs it to start an activity and show a toast.
     */
    public UserRequestAdapter(Context context, UserRequestModel userRequest, OnSmartButtonClick onSmartButtonClick) {
        this.mContext = context;
        this.userRequestModel = userRequest;
        this.onSmartButtonClick = onSmartButtonClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_userrequest_smartbutton, parent, false);
        return new MyViewHolder(itemView,viewType);
    }

    @Override
    public void onBindViewHolder(final UserRequestAdapter.MyViewHolder holder, int position) {
        // Positions index straight into getUserRequest(), so the rows follow that list's order and
        // its current length.
        final UserRequestModel.UserRequest u = userRequestModel.getUserRequest().get(position);
        holder.txtTitle.setText(u.getUserButton().getTitle());
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the request bound to this row, and the action string is
                // always TAG_SMART_BUTTON.
                onSmartButtonClick.onSmartButtonClick(SmartButtonEventHandler.TAG_SMART_BUTTON, u);
            }
        });
    }

    @Override
    public int getItemCount() {
        return userRequestModel.getUserRequest().size();
    }

    /**
     * Builds a map query from the message's latitude and longitude. Locale.US keeps a dot as the
     * decimal separator, and %f prints six decimals, so 12.5 and -3.25 become
     * q=12.500000,-3.250000.
     */
    public void openGoogleMap(UserRequestModel.Message message) {
        try {
            String mapUrl = String.format(Locale.US, "https://www.google.com/maps/?q=%f,%f", Double.valueOf(message.getCoords().getLat()), Double.valueOf(message.getCoords().getLng()));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
            mContext.startActivity(mapIntent);
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(mContext, "No Application found to open direction", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The host implements this; action names the kind of event and message is the tapped request.
     */
    public interface OnSmartButtonClick {
        void onSmartButtonClick(String action, UserRequestModel.UserRequest message);
    }
}
