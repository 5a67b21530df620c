/*
 * Lists saved payment cards in a RecyclerView, one row per card showing a brand label, the last
 * four digits and a brand icon. onBindViewHolder picks the label and icon by matching the card's
 * lower-cased brand string. A primary card is styled with the accent color and a checkmark. Any
 * other card uses the normal control color and no checkmark. Taps and long presses on a row go to
 * the hosting Context, which must implement selectedcard, as a select or delete request for that
 * row's card.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.model.CardModel;

import java.util.ArrayList;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.Viewholder> {

    /**
     * The caller's list, used as is; its size is the row count, and both binding and the click
     * handlers index into it.
     */
    ArrayList<CardModel.cards> amodel;
    /**
     * Used to inflate rows and load colors and drawables. It is also cast to selectedcard when a
     * row is tapped or long-pressed, so it must implement that interface or the cast throws
     * ClassCastException.
     */
    Context context;

    /**
     * Viewholder calls SelectCard on a tap and DeleteCard on a long press, each time with the card
     * at the row's current adapter position.
     */
    public interface selectedcard {
        public void SelectCard(CardModel.cards  card);
        public void DeleteCard(CardModel.cards  card);
    }

    /**
     * The list is kept by reference, so the caller must call the notify methods after changing it
     * for rows to stay in step.
     */
    public CardListAdapter(Context context, ArrayList<CardModel.cards>  amodel) {
        this.context = context;
        this.amodel = amodel;
    }

    @Override

    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params
        // without adding it here; RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.raw_card_list_layout,parent,false);
        Viewholder viewholder = new Viewholder(v);

        return viewholder;
    }

    /**
     * Holders are reused across rows, so each branch sets the text, text color and icons again.
     * The non-primary branch also clears the checkmark, so nothing from a previous card carries
     * over for the listed brands.
     */
    @Override
    public void onBindViewHolder(CardListAdapter.Viewholder holder, int position) {



        CardModel.cards  card = amodel.get(position);

        // The primary path tints the text, card icon and checkmark with the accent color, which
        // marks this card out from the rest of the list.
        if(card.getIs_primary() == true) {

            // The brand is lower-cased before matching, so "Visa" and "VISA" both take the "visa"
            // case. A brand that matches no case sets nothing in this switch.
            switch (card.getBrand().toLowerCase()) {
                case "american_express":

                    // Html.fromHtml returns a Spanned, and joining it with + goes through
                    // toString(). The text set is therefore the plain string, for example "Amex
                    // ending in 4242" when getLast_4 returns 4242.
                    holder.iv_card_text.setText(Html.fromHtml("<b>Amex</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.accent_color_default));

                    Drawable img1 = context.getResources().getDrawable(
                            R.drawable.ic_amex_template_322 , holder.iv_card_icon.getContext().getTheme() );
                    // mutate() gives this drawable its own state, so setting a tint on it does not
                    // change other drawables loaded from the same resource.
                    Drawable wrapped = DrawableCompat.wrap(img1).mutate();
                    DrawableCompat.setTint(wrapped, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_card_icon.setImageDrawable(img1);

                    // Only primary cards get the checkmark, tinted with the same accent color as
                    // the brand icon.
                    Drawable img2 = context.getResources().getDrawable(
                            R.drawable.ic_checkmark , holder.iv_card_icon.getContext().getTheme() );
                    Drawable wrapped1 = DrawableCompat.wrap(img2).mutate();
                    DrawableCompat.setTint(wrapped1, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_check_icon.setImageDrawable(img2);

                    break;
                // Each later case repeats the Amex steps, changing only the label string and the
                // brand drawable.
                case "mastercard":

                    holder.iv_card_text.setText(Html.fromHtml("<b>MasterCard</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.accent_color_default));

                    Drawable img3 = context.getResources().getDrawable(
                            R.drawable.ic_mastercard_template_322,holder.iv_card_icon.getContext().getTheme() );
                    Drawable wrapped2 = DrawableCompat.wrap(img3).mutate();
                    DrawableCompat.setTint(wrapped2, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_card_icon.setImageDrawable(img3);

                    Drawable img4 = context.getResources().getDrawable(
                            R.drawable.ic_checkmark , holder.iv_card_icon.getContext().getTheme() );
                    Drawable wrapped3 = DrawableCompat.wrap(img4).mutate();
                    DrawableCompat.setTint(wrapped3, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_check_icon.setImageDrawable(img4);


                    break;
                // Label "Visa" with the visa icon; the checkmark steps match the other primary
                // cases.
                case "visa":

                    holder.iv_card_text.setText(Html.fromHtml("<b>Visa</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.accent_color_default));

                    Drawable img5 = context.getResources().getDrawable(
                            R.drawable.ic_visa_template_322,holder.iv_card_icon.getContext().getTheme());
                    Drawable wrapped4 = DrawableCompat.wrap(img5).mutate();
                    DrawableCompat.setTint(wrapped4, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_card_icon.setImageDrawable(img5);

                    Drawable img6 = context.getResources().getDrawable(
                            R.drawable.ic_checkmark , holder.iv_card_icon.getContext().getTheme() );
                    Drawable wrapped5 = DrawableCompat.wrap(img6).mutate();
                    DrawableCompat.setTint(wrapped5, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_check_icon.setImageDrawable(img6);


                    break;
                // Brand string "china_unionpay" is shown with the shortened label "China UP".
                case "china_unionpay":

                    holder.iv_card_text.setText(Html.fromHtml("<b>China UP</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.accent_color_default));

                    Drawable img7 = context.getResources().getDrawable(
                            R.drawable.ic_china_union_pay_template_322,holder.iv_card_icon.getContext().getTheme());
                    Drawable wrapped6 = DrawableCompat.wrap(img7).mutate();
                    DrawableCompat.setTint(wrapped6, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_card_icon.setImageDrawable(img7);

                    Drawable img8 = context.getResources().getDrawable(
                            R.drawable.ic_checkmark , holder.iv_card_icon.getContext().getTheme() );
                    Drawable wrapped7 = DrawableCompat.wrap(img8).mutate();
                    DrawableCompat.setTint(wrapped7, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_check_icon.setImageDrawable(img8);


                    break;
                case "discover":

                    holder.iv_card_text.setText(Html.fromHtml("<b>Discover</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.accent_color_default));

                    Drawable img9 = context.getResources().getDrawable(
                            R.drawable.ic_discover_template_322,holder.iv_card_icon.getContext().getTheme());
                    Drawable wrapped8 = DrawableCompat.wrap(img9).mutate();
                    DrawableCompat.setTint(wrapped8, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_card_icon.setImageDrawable(img9);

                    Drawable img10 = context.getResources().getDrawable(
                            R.drawable.ic_checkmark , holder.iv_card_icon.getContext().getTheme() );
                    Drawable wrapped9 = DrawableCompat.wrap(img10).mutate();
                    DrawableCompat.setTint(wrapped9, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_check_icon.setImageDrawable(img10);


                    break;
                // "discover_diners" is matched as its own brand, separate from "discover", with
                // the label DinnerClub and the diners icon.
                case "discover_diners":

                    holder.iv_card_text.setText(Html.fromHtml("<b>DinnerClub</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.accent_color_default));

                    Drawable img11 = context.getResources().getDrawable(
                            R.drawable.ic_diners_template_322,holder.iv_card_icon.getContext().getTheme());
                    Drawable wrapped10 = DrawableCompat.wrap(img11).mutate();
                    DrawableCompat.setTint(wrapped10, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_card_icon.setImageDrawable(img11);

                    Drawable img12 = context.getResources().getDrawable(
                            R.drawable.ic_checkmark , holder.iv_card_icon.getContext().getTheme() );
                    Drawable wrapped11 = DrawableCompat.wrap(img12).mutate();
                    DrawableCompat.setTint(wrapped11, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_check_icon.setImageDrawable(img12);


                    break;
                case "jcb":

                    holder.iv_card_text.setText(Html.fromHtml("<b>JCB</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.accent_color_default));

                    Drawable img13 = context.getResources().getDrawable(
                            R.drawable.ic_jcb_template_322,holder.iv_card_icon.getContext().getTheme());
                    Drawable wrapped12 = DrawableCompat.wrap(img13).mutate();
                    DrawableCompat.setTint(wrapped12, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_card_icon.setImageDrawable(img13);

                    Drawable img14 = context.getResources().getDrawable(
                            R.drawable.ic_checkmark , holder.iv_card_icon.getContext().getTheme() );
                    Drawable wrapped13 = DrawableCompat.wrap(img14).mutate();
                    DrawableCompat.setTint(wrapped13, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_check_icon.setImageDrawable(img14);


                    break;
                // "unknown" is an explicit brand value with its own label and icon. It differs
                // from a brand that matches no case, which sets nothing here.
                case "unknown":

                    holder.iv_card_text.setText(Html.fromHtml("<b>Unknown</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.accent_color_default));

                    Drawable img15 = context.getResources().getDrawable(
                            R.drawable.ic_unknown_322,holder.iv_card_icon.getContext().getTheme());
                    Drawable wrapped14 = DrawableCompat.wrap(img15).mutate();
                    DrawableCompat.setTint(wrapped14, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_card_icon.setImageDrawable(img15);

                    Drawable img16 = context.getResources().getDrawable(
                            R.drawable.ic_checkmark , holder.iv_card_icon.getContext().getTheme() );
                    Drawable wrapped15 = DrawableCompat.wrap(img16).mutate();
                    DrawableCompat.setTint(wrapped15, context.getResources().getColor(R.color.accent_color_default));
                    holder.iv_check_icon.setImageDrawable(img16);


                    break;

            }

        }else {
            // The checkmark is cleared before the switch, so a reused holder that last showed a
            // primary card loses it even if the brand matches no case.
            holder.iv_check_icon.setImageDrawable(null);
            // Same brand cases and labels as the primary branch, but the text and icon use
            // control_normal_color_default and no checkmark is set.
            switch (card.getBrand().toLowerCase()) {
                case "american_express":

                    holder.iv_card_text.setText(Html.fromHtml("<b>Amex</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    // The text color is set on every bind so a holder reused from a primary row
                    // does not keep the accent color.
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.control_normal_color_default));

                    Drawable img1 = context.getResources().getDrawable(
                            R.drawable.ic_amex_template_322,holder.iv_card_icon.getContext().getTheme());
                    Drawable wrapped16 = DrawableCompat.wrap(img1).mutate();
                    DrawableCompat.setTint(wrapped16, context.getResources().getColor(R.color.control_normal_color_default));
                    holder.iv_card_icon.setImageDrawable(img1);


                    break;
                case "mastercard":

                    holder.iv_card_text.setText(Html.fromHtml("<b>MasterCard</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.control_normal_color_default));

                    Drawable img2 = context.getResources().getDrawable(
                            R.drawable.ic_mastercard_template_322,holder.iv_card_icon.getContext().getTheme());
                    Drawable wrapped17 = DrawableCompat.wrap(img2).mutate();
                    DrawableCompat.setTint(wrapped17, context.getResources().getColor(R.color.control_normal_color_default));
                    holder.iv_card_icon.setImageDrawable(img2);


                    break;
                case "visa":

                    holder.iv_card_text.setText(Html.fromHtml("<b>Visa</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.control_normal_color_default));

                    Drawable img3 = context.getResources().getDrawable(
                            R.drawable.ic_visa_template_322,holder.iv_card_icon.getContext().getTheme());
                    Drawable wrapped18 = DrawableCompat.wrap(img3).mutate();
                    DrawableCompat.setTint(wrapped18, context.getResources().getColor(R.color.control_normal_color_default));
                    holder.iv_card_icon.setImageDrawable(img3);


                    break;
                case "china_unionpay":

                    holder.iv_card_text.setText(Html.fromHtml("<b>China UP</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.control_normal_color_default));

                    Drawable img4 = context.getResources().getDrawable(
                            R.drawable.ic_china_union_pay_template_322,holder.iv_card_icon.getContext().getTheme());
                    Drawable wrapped19 = DrawableCompat.wrap(img4).mutate();
                    DrawableCompat.setTint(wrapped19, context.getResources().getColor(R.color.control_normal_color_default));
                    holder.iv_card_icon.setImageDrawable(img4);


                    break;
                // Same steps as the other non-primary cases, with the Discover label and icon.
                case "discover":

                    holder.iv_card_text.setText(Html.fromHtml("<b>Discover</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.control_normal_color_default));

                    Drawable img5 = context.getResources().getDrawable(
                            R.drawable.ic_discover_template_322,holder.iv_card_icon.getContext().getTheme());
                    Drawable wrapped20 = DrawableCompat.wrap(img5).mutate();
                    DrawableCompat.setTint(wrapped20, context.getResources().getColor(R.color.control_normal_color_default));
                    holder.iv_card_icon.setImageDrawable(img5);


                    break;
                case "discover_diners":

                    holder.iv_card_text.setText(Html.fromHtml("<b>DinnerClub</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.control_normal_color_default));

                    Drawable img6 = context.getResources().getDrawable(
                            R.drawable.ic_diners_template_322,holder.iv_card_icon.getContext().getTheme());
                    Drawable wrapped21 = DrawableCompat.wrap(img6).mutate();
                    DrawableCompat.setTint(wrapped21, context.getResources().getColor(R.color.control_normal_color_default));
                    holder.iv_card_icon.setImageDrawable(img6);


                    break;
                case "jcb":

                    holder.iv_card_text.setText(Html.fromHtml("<b>JCB</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.control_normal_color_default));

                    Drawable img7 = context.getResources().getDrawable(
                            R.drawable.ic_jcb_template_322,holder.iv_card_icon.getContext().getTheme());
                    Drawable wrapped22 = DrawableCompat.wrap(img7).mutate();
                    DrawableCompat.setTint(wrapped22, context.getResources().getColor(R.color.control_normal_color_default));
                    holder.iv_card_icon.setImageDrawable(img7);


                    break;
                // The non-primary "unknown" case pairs the Unknown label with ic_unknown_322, as
                // in the primary branch.
                case "unknown":

                    holder.iv_card_text.setText(Html.fromHtml("<b>Unknown</b>") +
                            " ending in " + Html.fromHtml("<b>" + card.getLast_4() + "</b>"));
                    holder.iv_card_text.setTextColor(context.getResources().getColor(R.color.control_normal_color_default));

                    Drawable img8 = context.getResources().getDrawable(
                            R.drawable.ic_unknown_322,holder.iv_card_icon.getContext().getTheme());
                    Drawable wrapped23 = DrawableCompat.wrap(img8).mutate();
                    DrawableCompat.setTint(wrapped23, context.getResources().getColor(R.color.control_normal_color_default));
                    holder.iv_card_icon.setImageDrawable(img8);


                    break;

            }

        }



    }

    @Override
    public int getItemCount() {
        // One row per card, so an empty list shows no rows.
        return amodel.size();
    }

    /**
     * Finds the row's three views once. It also attaches click listeners here rather than in
     * onBindViewHolder, so each listener looks up its card from the adapter position when it
     * fires.
     */
    public class Viewholder extends RecyclerView.ViewHolder{

        ImageView iv_card_icon,iv_check_icon;
        TextView iv_card_text;


        public Viewholder(View itemView) {
            super(itemView);

            // These ids must exist in raw_card_list_layout; onBindViewHolder uses all three
            // without null checks.
            iv_card_icon = itemView.findViewById(R.id.iv_card_icon);
            iv_check_icon = itemView.findViewById(R.id.iv_check_icon);
            iv_card_text = itemView.findViewById(R.id.iv_card_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION when the row has been removed or a
                    // data change has not yet been laid out. The check skips the call in that
                    // case, because amodel.get would have no valid index.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        ((selectedcard)context).SelectCard(amodel.get(getAdapterPosition()));
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Same position check as the tap handler; this one forwards to DeleteCard.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        ((selectedcard)context).DeleteCard(amodel.get(getAdapterPosition()));
                    }

                    // Returning true consumes the long press, so the normal click listener does
                    // not also fire when the finger lifts.
                    return true;
                }
            });
        }
    }
}
