/*
 * Displays chat messages in a RecyclerView, turning each message into one of three row layouts:
 * admin, user, or smart button. getItemViewType picks the row type and onCreateViewHolder inflates
 * the matching layout. onBindViewHolder then fills in title, text, location, image or loading
 * dots. Taps on rows go through handleOnclick, which either opens a map for shared coordinates or
 * hands smart button actions to the OnSmartButtonClick callback with the stored userRequest. The
 * adapter, its binding code and the view-type lookup all read the same messageList, so a position
 * means the same message in each of them.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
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
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

    private static final String TAG = ChatAdapter.class.getSimpleName();
    /**
     * Starts empty so getItemCount returns 0 when the constructor gets no model, no user request
     * or no message list.
     */
    private List<ChatModel.Message> messageList = new ArrayList<>();
    private Context mContext;
    private OnSmartButtonClick onSmartButtonClick;
    private boolean isShowProgress = false;
    /**
     * These values flow from getItemViewType into onCreateViewHolder and MyViewHolder, so all
     * three places must agree on them.
     */
    private int CHAT_USER_TYPE_ADMIN = 0;
    private int CHAT_USER_TYPE_USER = 1;
    private int CHAT_SMART_BUTTON = 2;

    /**
     * Passed unchanged as the third argument of every smart button callback.
     */
    private ChatModel.UserRequest userRequest;

    public ChatAdapter(final Context mContext, ChatModel chatModel, OnSmartButtonClick onSmartButtonClick,
            ChatModel.UserRequest userRequest) {
        this.mContext = mContext;
        this.onSmartButtonClick = onSmartButtonClick;
        this.userRequest = userRequest;
        // Each link in the chain is null-checked so a partial model leaves the default empty list
        // in place instead of throwing.
        if (chatModel != null && chatModel.getUserRequest() != null && chatModel.getUserRequest().getMessages() !=
                null) {
            this.messageList = chatModel.getUserRequest().getMessages();
        }
    }

    /**
     * Inserts a message with only showProgress set at the top of the list; getItemViewType maps it
     * to the admin layout, and onBindViewHolder falls through to its final branches because it has
     * no coordinates, upload or text.
     */
    private void addProgressObject() {
        ChatModel.Message loaderInstance = new ChatModel.Message();
        loaderInstance.setShowProgress(true);
        messageList.add(0, loaderInstance);
    }

    /**
     * Holds the views of one chat row; smart button rows only have a title.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView chatMessage;
        private TextView txtTitle;
        private ImageView imgUpload;
        private LoadingDots loadingDots;

        /**
         * Looks up only the views of the given row type; on smart button rows chatMessage,
         * imgUpload and loadingDots stay null, and on other rows txtTitle stays null, so binding
         * must follow the same type split.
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

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // Any view type other than admin or smart button, in practice CHAT_USER_TYPE_USER,
        // inflates the user layout.
        if (viewType == CHAT_USER_TYPE_ADMIN) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_chat_admin, parent, false);
        } else if (viewType == CHAT_SMART_BUTTON) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_chat_smartbutton, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_chat_user, parent, false);
        }
        return new MyViewHolder(itemView, viewType);
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ChatModel.Message chatMessageModel = messageList.get(position);

        if (chatMessageModel != null && chatMessageModel.getSmartButton() != null) {

            holder.txtTitle.setText(chatMessageModel.getSmartButton().getTitle());

            // User-sent buttons are pinned right and all other senders left.
            if (chatMessageModel.getSender().equalsIgnoreCase("user")) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.txtTitle
                        .getLayoutParams();
                // Held views are recycled, so the opposite rule from an earlier bind must be
                // removed or both alignment rules would apply at once.
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.txtTitle.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.txtTitle
                        .getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                holder.txtTitle.setLayoutParams(layoutParams);
            }

            holder.txtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleOnclick(chatMessageModel);
                }
            });

        } else {
            // Only the first match is shown, in this order: coordinates, then upload, then text,
            // then processing, then nothing.
            if (chatMessageModel != null && chatMessageModel.getCoords() != null) {
                holder.chatMessage.setVisibility(View.VISIBLE);
                holder.imgUpload.setVisibility(View.GONE);
                holder.chatMessage.setText(Html.fromHtml("<b>Location</b> shared"));
                // findViewById returns null when the inflated row layout has no loading dots view,
                // so this guard skips hiding it in that case.
                if (holder.loadingDots != null) {
                    holder.loadingDots.setVisibility(View.GONE);
                }
            } else if (chatMessageModel != null && chatMessageModel.getUpload() != null) {
                holder.chatMessage.setVisibility(View.GONE);
                holder.imgUpload.setVisibility(View.VISIBLE);
                // The image is scaled down to fit 1024 by 720 but never enlarged; the placeholder
                // shows while the image loads.
                if (TextUtils.isEmpty(chatMessageModel.getUpload().getPreviewurl()) == false) {
                    Picasso.get().load(chatMessageModel.getUpload().getPreviewurl()).resize(1024, 720)
                            .onlyScaleDown()
                            .placeholder(R.drawable.placeholder).into(holder.imgUpload);
                }
                if (holder.loadingDots != null) {
                    holder.loadingDots.setVisibility(View.GONE);
                }
            } else if (TextUtils.isEmpty(chatMessageModel.getText()) == false) {
                holder.chatMessage.setVisibility(View.VISIBLE);
                holder.imgUpload.setVisibility(View.GONE);
                holder.chatMessage.setText(chatMessageModel.getText());
                if (holder.loadingDots != null) {
                    holder.loadingDots.setVisibility(View.GONE);
                }
            } else if (chatMessageModel != null && chatMessageModel.isProcessing()) {
                // show the chat loader while the message is processing
                holder.chatMessage.setVisibility(View.GONE);
                holder.imgUpload.setVisibility(View.GONE);
                holder.loadingDots.setVisibility(View.VISIBLE);
            } else {
                // A message with no content and not processing hides every view, leaving an empty
                // row.
                holder.chatMessage.setVisibility(View.GONE);
                holder.imgUpload.setVisibility(View.GONE);
                holder.loadingDots.setVisibility(View.GONE);
            }
            // Set in every branch, so tapping a text bubble also goes through handleOnclick, where
            // coordinates take priority.
            holder.chatMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    handleOnclick(chatMessageModel);
                }
            });

        }
    }

    /**
     * Dispatches a tap on coordinates first, then smart buttons; plain text only logs, and a smart
     * button with no matching action and no type does nothing.
     */
    private void handleOnclick(ChatModel.Message chatMessageModel) {
        if (chatMessageModel != null && chatMessageModel.getCoords() != null) {
            openGoogleMap(chatMessageModel);
        } else if (chatMessageModel != null && chatMessageModel.getSmartButton() != null) {

            // Actions are compared ignoring case, but the callback always receives the lowercase
            // string.
            if (chatMessageModel.getSmartButton().getAction() != null && chatMessageModel.getSmartButton().getAction
                    ().equalsIgnoreCase("location:share")) {
                onSmartButtonClick.onSmartButtonClick("location:share",
                        chatMessageModel, userRequest);
            } else if (chatMessageModel.getSmartButton().getAction() != null && chatMessageModel.getSmartButton()
                    .getAction().equalsIgnoreCase("image:upload")) {
                onSmartButtonClick.onSmartButtonClick("image:upload",
                        chatMessageModel, userRequest);
            } else if (chatMessageModel.getSmartButton().getType() != null) {
                // Any typed smart button whose action is not one of the two above is reported
                // under the shared smart button tag.
                onSmartButtonClick.onSmartButtonClick(SmartButtonEventHandler.TAG_SMART_BUTTON, chatMessageModel,
                        userRequest);
            }
        } else if (TextUtils.isEmpty(chatMessageModel.getText()) == false) {
            // Text messages have no tap action beyond this log line.
            Log.i(TAG, "handleOnclick: textmessage");
        }
    }

    /**
     * Return the size of the messageList
     */
    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks a smart button before the progress flag, so a loader entry that also carries a
        // smart button would render as a button.
        ChatModel.Message chatMessageModel = messageList.get(position);

        if (chatMessageModel != null && chatMessageModel.getSmartButton() != null) {
            return CHAT_SMART_BUTTON;
        } else if (chatMessageModel != null && chatMessageModel.isShowProgress()) {
            // A progress placeholder has no sender, so it is sent to the admin layout before the
            // sender is read.
            return CHAT_USER_TYPE_ADMIN;
        } else if (chatMessageModel != null && chatMessageModel.getSender().equalsIgnoreCase("user")) {
            return CHAT_USER_TYPE_USER;
        } else if (chatMessageModel != null && chatMessageModel.getSender().equalsIgnoreCase("admin")) {
            return CHAT_USER_TYPE_ADMIN;
        }
        // Messages whose sender is neither user nor admin, as well as null entries, use the admin
        // layout.
        return CHAT_USER_TYPE_ADMIN;
    }

    /**
     * Implemented by the screen that owns the adapter; actionType is either location:share,
     * image:upload or SmartButtonEventHandler.TAG_SMART_BUTTON.
     */
    public interface OnSmartButtonClick {
        void onSmartButtonClick(String actionType, ChatModel.Message message,
                ChatModel.UserRequest userRequest);
    }

    public void openGoogleMap(ChatModel.Message chatMessageModel) {
        try {
            // Locale.US keeps a dot as the decimal separator and %f gives six decimals, so lat
            // 37.5 and lng -105.25 produce ?q=37.500000,-105.250000.
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US,
                    "https://www.google.com/maps/" +
                            "?q=%f,%f",
                    Double.valueOf(chatMessageModel.getCoords().getLat()),
                    Double.valueOf(chatMessageModel.getCoords().getLng()))));
            mContext.startActivity(mapIntent);
        } catch (Exception e) {
            // Catches both a coordinate value that cannot be parsed and the case where
            // startActivity finds no app to handle the view intent; either way the user sees a
            // toast instead of a crash.
            e.printStackTrace();
            Toast.makeText(mContext, "No Application found to open direction", Toast.LENGTH_LONG).show();
        }
    }

}
