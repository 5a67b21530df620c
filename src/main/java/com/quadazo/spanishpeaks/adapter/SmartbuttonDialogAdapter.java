/*
 * Lists smart buttons inside a dialog. Tapping a row closes that dialog and then passes the tapped
 * button to the SmartButtonDialogClickHandler. The dialog and the handler come from the
 * constructor. fillList supplies the rows and must run before RecyclerView asks for the item
 * count, because buttonList starts null. All rows share one layout.
 */
package com.quadazo.spanishpeaks.adapter;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.interfaces.SmartButtonDialogClickHandler;
import com.quadazo.spanishpeaks.model.SmartButtonModel;

import java.util.List;

public class SmartbuttonDialogAdapter extends RecyclerView.Adapter<SmartbuttonDialogAdapter.MyViewHolder> {

    private List<SmartButtonModel.SmartButton> buttonList;
    private SmartButtonDialogClickHandler smartButtonClickHandler;
    /**
     * The dialog that contains this list; it is dismissed on any row tap.
     */
    private Dialog pd;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txtTitle);
        }
    }
    public SmartbuttonDialogAdapter(SmartButtonDialogClickHandler dialogHandler,Dialog pd) {
        this.smartButtonClickHandler = dialogHandler;
        this.pd=pd;
    }
    /**
     * Keeps the caller's list reference, so later edits to that list appear only after another
     * notifyDataSetChanged.
     */
    public void fillList(List<SmartButtonModel.SmartButton> buttonModelList) {
        buttonList=buttonModelList;
        notifyDataSetChanged();
    }
    @Override
    public SmartbuttonDialogAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_smartbuttondialog_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SmartbuttonDialogAdapter.MyViewHolder holder, int position) {
        // The button is captured per bind, so each row's listener reports its own item even after
        // its holder is recycled.
        final SmartButtonModel.SmartButton smartButton = buttonList.get(position);
        holder.title.setText(smartButton.getTitle());
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and only then does the handler receive the tapped
                // button.
                pd.dismiss();
                smartButtonClickHandler.SmartButtonDialogClick(smartButton);
            }
        });
    }
    @Override
    public int getItemCount() {
        return buttonList.size();
    }

}
