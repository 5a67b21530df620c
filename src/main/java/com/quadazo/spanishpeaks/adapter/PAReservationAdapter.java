/*
 * Lists the time slots of one reservation date as buttons, choosing each button's label, style and
 * enabled state from the slot's state and its reservation. Tapping a button sends the park id, the
 * date and the slot's time to Reserveparkbydate to reserve or cancel, or shows a toast when
 * cancelling is not allowed. setListner must be called before any tap, since the click handler
 * calls the listener with no null check.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.model.ReservationModel;
import com.quadazo.spanishpeaks.model.TimeSlot;

import java.util.List;

public class PAReservationAdapter extends RecyclerView.Adapter<PAReservationAdapter.ViewHolder> {
    Context mContext;
    List<TimeSlot> model;
    ReservationModel reservationModel;
    Reserveparkbydate reserveparkbydate;
    String parkid;

    public PAReservationAdapter(Context context, ReservationModel model,String parkid) {
        mContext = context;
        this.reservationModel = model;
        // The slot list is read once here; the date for every slot comes from the one
        // ReservationModel.
        this.model = model.getTimeSlots();
        this.parkid = parkid;
    }
    public void setListner(Reserveparkbydate reserveparkbydate) {
        this.reserveparkbydate = reserveparkbydate;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_smartbutton_reservationdate_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // "available" gives "Reserve X", enabled. "booked" with no reservation gives plain "X",
        // disabled at 40% opacity; with a pending reservation it gives "Cancel X", enabled; with
        // an approved one it gives "Approved X", disabled, unless cancelable, in which case it
        // gives "Cancel X". Any other state sets nothing here.
        switch (model.get(position).getState()) {
            case "available": {
                holder.title.setText("Reserve " + model.get(position).getDesc());
                holder.title.setBackground(mContext.getResources().getDrawable(R.drawable.bg_button_smart_button));
                holder.title.setTextColor(mContext.getResources().getColor(R.color.smartbuttoncolor));
                holder.title.setEnabled(true);
                holder.title.setAlpha(1f);
                break;
            }
            case "booked": {
                // Text and colours are set before the reservation checks, so a pending reservation
                // keeps "Cancel X" and the branches below change only what differs.
                holder.title.setText("Cancel " + model.get(position).getDesc());
                holder.title.setBackground(mContext.getResources().getDrawable(R.drawable.bg_button_enable_smart));
                holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
                if (model.get(position).getReservation() == null) {
                    holder.title.setEnabled(false);
                    holder.title.setAlpha(0.4f);
                    holder.title.setText(model.get(position).getDesc());
                } else if (model.get(position).getReservation().getState().equalsIgnoreCase("pending")) {
                    holder.title.setEnabled(true);
                    holder.title.setAlpha(1f);
                } else if (model.get(position).getReservation().getState().equalsIgnoreCase("approved")) {
                    if (!model.get(position).getReservation().isCancelable()) {
                        holder.title.setEnabled(false);
                        holder.title.setAlpha(0.4f);
                        holder.title.setText("Approved " + model.get(position).getDesc());
                    } else {
                        holder.title.setEnabled(true);
                        holder.title.setAlpha(1f);
                        holder.title.setText("Cancel " + model.get(position).getDesc());
                    }
                }
            }
        }

        // Repeats the decision made during binding: an available slot is reserved, a pending or
        // cancelable approved reservation is cancelled, and the remaining booked cases show a
        // toast.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (model.get(position).getState()) {
                    case "available": {
                        // Sends the parent model's date and this slot's time, e.g. reserving the
                        // slot at one time on the listed date for parkid.
                        reserveparkbydate.reserveParkbydate(parkid, reservationModel.getDate(), model.get(position).getTime());
                        break;
                    }
                    case "booked": {
                        if (model.get(position).getReservation() == null) {
                            Toast.makeText(mContext, "You cannot cancel this reservation", Toast.LENGTH_SHORT).show();
                        } else if (model.get(position).getReservation().getState().equalsIgnoreCase("pending")) {
                            reserveparkbydate.CancelReservationofPark(parkid, reservationModel.getDate(), model.get(position).getTime());
                        } else if (model.get(position).getReservation().getState().equalsIgnoreCase("approved")) {
                            if (!model.get(position).getReservation().isCancelable()) {
                                Toast.makeText(mContext, "You cannot cancel this reservation", Toast.LENGTH_SHORT).show();
                            } else
                                reserveparkbydate.CancelReservationofPark(parkid, reservationModel.getDate(), model.get(position).getTime());
                        }
                        break;
                    }


                }
            }
        });

    }

    @Override

    public int getItemCount() {
        return model.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txtTitle);


        }
    }

    /**
     * Callbacks for reserving and cancelling a slot; replacefragment is declared here but is not
     * called by this adapter.
     */
    public interface Reserveparkbydate {
        public void reserveParkbydate(String parkid, String reservationdate, String timeslots);
        public void CancelReservationofPark(String parkid, String reservationdate, String timeslots);
        public void replacefragment();

    }
}
