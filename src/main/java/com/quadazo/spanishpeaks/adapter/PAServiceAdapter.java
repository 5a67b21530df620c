/*
 * Lists the services of one OPA as selectable rows, each showing the service's name, its duration
 * and its price. The constructor copies the OPA's services into the adapter's own list, and
 * onBindViewHolder formats each row from that list. Tapping a row's select view passes the OPA,
 * the service id, the raw amount in cents and the duration in minutes to the ServiceClicked
 * callback.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.model.OPA;
import com.quadazo.spanishpeaks.model.PAService;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewExtraBold;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewRegular;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PAServiceAdapter extends RecyclerView.Adapter<PAServiceAdapter.Viewholder>{

    public class Viewholder extends RecyclerView.ViewHolder {
        TextViewExtraBold name, amount;
        TextViewRegular btnSelect;
        TextViewRegular time;
        public Viewholder(View view) {
            super(view);

            name = view.findViewById(R.id.raw_pa_services_tv_title);
            amount = view.findViewById(R.id.raw_pa_services_tv_amount);
            time = view.findViewById(R.id.raw_pa_services_tv_time);
            btnSelect = view.findViewById(R.id.raw_pa_services_tv_select);
        }
    }

    Context mContext;
    OPA opa;
    ServiceClicked serviceClicked;

    /**
     * Filled once in the constructor, so services added to the OPA later do not appear unless a
     * new adapter is built.
     */
    List<PAService> list = new ArrayList<>();

    public PAServiceAdapter(Context context, OPA amenities, ServiceClicked serviceClicked) {
        this.mContext = context;
        this.opa = amenities;
        this.serviceClicked = serviceClicked;
        list.addAll(amenities.getServices());
    }

    @Override
    public PAServiceAdapter.Viewholder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new PAServiceAdapter.Viewholder(LayoutInflater.from(mContext).inflate(R.layout.raw_pa_services_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(PAServiceAdapter.Viewholder holder, final int position)
    {
        // Set Data
        holder.name.setText(list.get(position).getName());

        // Duration is in minutes: 90 gives "1.50 hours", 60 gives "1 hour" and 45 gives "45
        // Minutes"; 120 shows as "2.00 hours".
        int duration = list.get(position).getDuration();

        DecimalFormat df = new DecimalFormat("0.00");
        String formate = df.format(duration / 60.0);

        if(duration > 60) {
            holder.time.setText(formate + " hours");
        }
        else if (duration == 60) {
            holder.time.setText("1 hour");
        }
        else {
            holder.time.setText(duration + " Minutes");
        }

        // Only a null amount or the exact string "0" counts as free; any other value is parsed as
        // a number.
        if(list.get(position).getAmount() == null || list.get(position).getAmount().equalsIgnoreCase("0")) {
            holder.amount.setText("FREE");
        } else {
            // Amount is stored in cents
            Double amount =  Double.parseDouble(list.get(position).getAmount()) / 100;
            // For "50" cents the amount is 0.5, whose string "0.5" starts with "0.", so the text
            // becomes the dollor string plus " 0.50"; "1250" gives " 12.50".
            String amt = String.valueOf(amount);

            DecimalFormat df2 = new DecimalFormat("#.00");

            // "#.00" drops the leading zero for amounts below one
            if (amt.startsWith("0.")) {
                holder.amount.setText(mContext.getResources().getString(R.string.dollor)+" 0"+df2.format(amount));
            } else {
                holder.amount.setText(mContext.getResources().getString(R.string.dollor)+" "+df2.format(amount));
            }
        }

        //Set Click Event
        holder.btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = list.get(position).getAmount();
                // The callback receives the amount string parsed as whole cents, not the dollar
                // value shown in the row, and 0 when the amount is null.
                serviceClicked.onServiceClicked(opa,list.get(position).getId(),amount == null ? 0 : Integer.parseInt(amount),list.get(position).getDuration());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Implemented by the screen hosting the list, which decides what happens once a service is
     * picked.
     */
    public interface ServiceClicked{
        public void onServiceClicked(OPA opa, String productId,int amount,int duration);
    }
}
