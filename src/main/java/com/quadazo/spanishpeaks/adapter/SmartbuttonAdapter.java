/*
 * Shows smart buttons in a RecyclerView as tappable text rows and passes each tap to the
 * SmartButtonClickHandler given at construction. fillList supplies the data and must be called
 * before the list is laid out, because buttonList starts null and getItemCount reads its size
 * directly. The isForRight flag picks one of two row layouts through getItemViewType.
 * onBindViewHolder styles each row by its type or action. mContext is captured in
 * onCreateViewHolder and then used during binding to load resources.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.interfaces.SmartButtonClickHandler;
import com.quadazo.spanishpeaks.model.SmartButtonModel;
import com.quadazo.spanishpeaks.utils.SmartButtonEventHandler;

import java.util.List;

public class SmartbuttonAdapter extends RecyclerView.Adapter<SmartbuttonAdapter.MyViewHolder> {

    private List<SmartButtonModel.SmartButton> buttonList;
    Context mContext;
    private SmartButtonClickHandler smartButtonClickHandler;
    /**
     * Set only by the constructor, so it holds for the adapter's whole life: false selects
     * raw_smartbutton_list and true selects raw_smartbutton_list_right.
     */
    private boolean isForRight=false;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txtTitle);
        }
    }
    public SmartbuttonAdapter(SmartButtonClickHandler dialogHandler) {
        this.smartButtonClickHandler = dialogHandler;
    }
    public SmartbuttonAdapter(SmartButtonClickHandler dialogHandler,boolean isForRight) {
        this.smartButtonClickHandler = dialogHandler;
        this.isForRight=isForRight;
    }
    public void fillList(List<SmartButtonModel.SmartButton> buttonModelList) {
        // The caller's list reference is stored as it is, and notifyDataSetChanged makes every
        // visible row rebind.
        buttonList=buttonModelList;
        notifyDataSetChanged();
    }
    @Override
    public SmartbuttonAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // Stored here so onBindViewHolder can load drawables and colors; a holder is always
        // created before it is bound, so the context is set in time.
        mContext = parent.getContext();
        // Type 1 comes from getItemViewType when isForRight is false; any other value, here 2,
        // inflates the right-hand layout.
        if(viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_smartbutton_list, parent, false);
            return new MyViewHolder(itemView);
        }else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raw_smartbutton_list_right, parent, false);
            return new MyViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so one adapter never mixes the two layouts.
        if(!isForRight){
            return 1;
        }else{
            return 2;
        }
    }
    @Override
    public void onBindViewHolder(final SmartbuttonAdapter.MyViewHolder holder, int position) {
        final SmartButtonModel.SmartButton smartButton = buttonList.get(position);
        holder.title.setText(smartButton.getTitle());

        // A type equal to TAG_AR or an action equal to TAG_SIGN_UP_FOLLOW (case ignored) gets the
        // white-background drawable and white text; every other row gets the default drawable and
        // smartbuttoncolor text. Each branch sets both background and text color, so a recycled
        // holder does not keep the previous row's style.
        if(smartButton!=null && smartButton.getType()!=null && smartButton.getType().equalsIgnoreCase(SmartButtonEventHandler.TAG_AR)){
            holder.title.setBackground(mContext.getResources().getDrawable(R.drawable.bg_button_smart_button_white_bg));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
        }else if(smartButton.getAction()!=null && smartButton.getAction().equalsIgnoreCase(SmartButtonEventHandler.TAG_SIGN_UP_FOLLOW)){
            holder.title.setBackground(mContext.getResources().getDrawable(R.drawable.bg_button_smart_button_white_bg));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
        }else{
            holder.title.setBackground(mContext.getResources().getDrawable(R.drawable.bg_button_smart_button));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.smartbuttoncolor));
        }


        // The listener captures the item bound at this position, and rebinding a recycled holder
        // replaces it with the new row's button.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smartButtonClickHandler.onSmartButtonClick(smartButton);
            }
        });
    }
    @Override
    public int getItemCount() {
        return buttonList.size();
    }

}
