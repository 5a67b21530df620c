/*
 * Shows the items of a ZendeskActionModel as chat rows. Items that carry a smart button become
 * tappable buttons, and other items show their text. getItemViewType, onCreateViewHolder and
 * MyViewHolder must agree on the type codes: CHAT_SMART_BUTTON inflates raw_chat_smartbutton and
 * binds only txtTitle, while other types bind the message, image and loading-dot views.
 * Smart-button taps go to OnSmartButtonClick with TAG_SMART_BUTTON. The item list is taken from
 * the model at construction and stays empty when the model or its items are null.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.eyalbira.loadingdots.LoadingDots;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.model.ChatModel;
import com.quadazo.spanishpeaks.model.ZendeskActionModel;
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ZendeskAdapter extends RecyclerView.Adapter<ZendeskAdapter.MyViewHolder> {

    private static final String TAG = ZendeskAdapter.class.getSimpleName();

    /**
     * Starts empty, so a null model gives zero rows instead of a null list.
     */
    private List<ZendeskActionModel.Items> messageList = new ArrayList<>();
    private boolean isShowProgress = false;

    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and MyViewHolder;
     * getItemViewType returns only CHAT_SMART_BUTTON or CHAT_USER_TYPE_USER.
     */
    private int CHAT_USER_TYPE_ADMIN = 0;
    private int CHAT_USER_TYPE_USER = 1;
    private int CHAT_SMART_BUTTON = 2;

    private Context mContext;
    private OnSmartButtonClick onSmartButtonClick;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView chatMessage;
        private LoadingDots loadingDots;
        private ImageView imgUpload;
        private TextView txtTitle;

        /**
         * The view type decides which ids are looked up. A smart-button holder has null
         * chatMessage, imgUpload and loadingDots, and a chat holder has a null txtTitle.
         * onBindViewHolder uses the same smart-button test, so it touches only the fields that
         * were set.
         */
        public MyViewHolder(View view, int viewType) {
            super(view);
            if (viewType == CHAT_SMART_BUTTON) {
                txtTitle = view.findViewById(R.id.txtTitle);
            } else {
                chatMessage = view.findViewById(R.id.txtChatMessage);
                imgUpload = view.findViewById(R.id.imgUpload);
                loadingDots = view.findViewById(R.id.loadingDots);
            }
        }

    }

    public ZendeskAdapter(Context context, ZendeskActionModel chatActionModel, OnSmartButtonClick onSmartButtonClick) {
        this.mContext = context;
        this.onSmartButtonClick = onSmartButtonClick;
        // When present, the model's own item list is kept by reference, not copied.
        if (chatActionModel != null && chatActionModel.getItems() != null) {
            messageList = chatActionModel.getItems();
        }
    }

    /**
     * Shows the loading dots on this holder and hides them 1000 ms later. new Handler() binds to
     * the calling thread's Looper, so this must run on a thread that has one, normally the main
     * thread.
     */
    private void addProgressObject(final MyViewHolder holder) {
        holder.loadingDots.setVisibility(View.VISIBLE);
        Runnable r = new Runnable() {
            public void run() {
                holder.loadingDots.setVisibility(View.GONE);
            }
        };

        Handler h = new Handler();
        h.postDelayed(r, 1000); // delay in milliseconds

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // CHAT_USER_TYPE_ADMIN selects raw_chat_admin, CHAT_SMART_BUTTON selects
        // raw_chat_smartbutton, and any other code uses raw_chat_user.
        if (viewType == CHAT_USER_TYPE_ADMIN) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_chat_admin, parent, false);
        }else if (viewType == CHAT_SMART_BUTTON) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_chat_smartbutton, parent, false);
        }
        else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_chat_user, parent, false);
        }

        return new MyViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final ZendeskActionModel.Items messageModel = messageList.get(position);

        // This is the same test that getItemViewType uses, so only holders built with txtTitle
        // reach this branch.
        if (messageModel!=null && messageModel.getSmartButton()!=null) {
            holder.txtTitle.setText(messageModel.getSmartButton().getTitle());
            // The cast requires txtTitle's parent in raw_chat_smartbutton to be a RelativeLayout;
            // the added rule pins the button to the parent's right edge.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.txtTitle.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.txtTitle.setLayoutParams(layoutParams);
            holder.txtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSmartButtonClick.onSmartButtonClick(SmartButtonEventHandler.TAG_SMART_BUTTON, messageModel);
                }
            });
        } else {
            // Only non-empty text switches the row to the text view and hides the image.
            // loadingDots is null-checked because findViewById returns null when the inflated
            // layout lacks that id.
            if (!TextUtils.isEmpty(messageModel.getText())) {
                holder.chatMessage.setVisibility(View.VISIBLE);
                holder.imgUpload.setVisibility(View.GONE);
                holder.chatMessage.setText(messageModel.getText());
                if (holder.loadingDots != null) {
                    holder.loadingDots.setVisibility(View.GONE);
                }
            }

            holder.chatMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * An item with a smart button gets CHAT_SMART_BUTTON; every other item, including a null
     * entry, gets CHAT_USER_TYPE_USER.
     */
    @Override
    public int getItemViewType(int position) {
        ZendeskActionModel.Items message = messageList.get(position);
        if (message!=null && message.getSmartButton()!=null) {
            return CHAT_SMART_BUTTON;
        } else {
            return CHAT_USER_TYPE_USER;
        }
    }

    /**
     * Formats the ChatModel message's coordinates with Locale.US and six decimals each into a maps
     * query, then starts an ACTION_VIEW intent; any exception is printed and reported with a long
     * toast.
     */
    public void openGoogleMap(ChatModel.Message message) {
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
     * The host implements this to receive smart-button taps, with the action tag and the tapped
     * item.
     */
    public interface OnSmartButtonClick {
        void onSmartButtonClick(String action, ZendeskActionModel.Items message);
    }
}
