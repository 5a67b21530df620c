/*
 * Builds one pager page per OPA, showing its title, its first image and, for parks, an open or
 * closed label. Tapping a page opens PADetailsFragment for that OPA through MainActivity, which
 * means the context passed in must be a MainActivity. Each OPA's isFromWhich value is compared
 * with the parks and clubs string resources, both to pick the label and to pick the destination.
 * Because getItemPosition returns POSITION_NONE, every page is rebuilt whenever the data set
 * changes.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.fragment.PADetailsFragment;
import com.quadazo.spanishpeaks.model.OPA;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewBold;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ParkAndAmenitiesPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<OPA> opalist = new ArrayList<>();
    private LayoutInflater mLayoutInflater;

    public ParkAndAmenitiesPagerAdapter(Context context, List<OPA> list) {
        mContext = context;
        // Keeps the caller's list itself, so changes the caller makes to it show up after
        // notifyDataSetChanged.
        opalist = list;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(collection.getContext());

        final View layout = inflater.inflate(R.layout.view_pa_item, collection, false);

        final TextViewBold title = layout.findViewById(R.id.view_pa_item_tv_title);
        final TextViewBold status = layout.findViewById(R.id.view_pa_item_tv_state);
        final ImageView iv = layout.findViewById(R.id.view_pa_item_iv);

        final OPA opa = opalist.get(position);

        title.setText((opa.name));

        // Only the first resource's file is used; with no resources, or an empty file path, the
        // bundled placeholder is shown instead.
        if (opa.resources != null && !opa.resources.isEmpty() && !TextUtils.isEmpty(opa.resources.get(0).file)) {
            // onlyScaleDown shrinks images larger than 1024x720 to fit, but leaves smaller ones at
            // their own size.
            Picasso.get().load(String.format("%s", opa.resources.get(0).file))
                    .resize(1024, 720).onlyScaleDown().placeholder(R.drawable.placeholder)
                    .into(iv);
        }
        else {
            Picasso.get().load(R.drawable.placeholder)
                    .resize(1024, 720).onlyScaleDown().into(iv);
        }

        // The status label is managed only for the parks and clubs categories; for any other value
        // it keeps the visibility set in the layout.
        if (opa.isFromWhich.equalsIgnoreCase(mContext.getString(R.string.parks_amp_amenities))) {
            // Parks show a status only when their ui features include "opening"; isOpenNow then
            // picks the text and its colour.
            if (opa.getUi_features().contains("opening")) {
                status.setVisibility(View.VISIBLE);
                if(opa.isOpenNow){
                    status.setText("Open Now");
                    status.setTextColor(mContext.getResources().getColor(R.color.opennowcolor));
                }
                else {
                    status.setText("Closed");
                    status.setTextColor(mContext.getResources().getColor(R.color.closedcolor));
                }
            }
            else {
                status.setVisibility(View.GONE);
            }
        }
        else if (opa.isFromWhich.equalsIgnoreCase(mContext.getString(R.string.clubs))) {
            status.setVisibility(View.GONE);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opa.isFromWhich.equalsIgnoreCase(mContext.getString(R.string.parks_amp_amenities))) {
                    // The id is turned into a String here and parsed back to an int in gotoPark
                    // and gotoClub.
                    gotoPark(String.valueOf(opa.id));
                }
                else if (opa.isFromWhich.equalsIgnoreCase(mContext.getString(R.string.clubs))) {
                    gotoClub(String.valueOf(opa.id));
                }
            }
        });
        collection.addView(layout);
        // The inflated page itself is the key object that ViewPager hands back to isViewFromObject
        // and destroyItem.
        return layout;
    }

    /**
     * Clubs open their details with the toolbar hidden, while parks (gotoPark) keep it shown; both
     * pass their category string so the fragment knows the kind of item.
     */
    private void gotoClub(String id) {
        final MainActivity mainActivity = (MainActivity) mContext;
        mainActivity.showLogoTitle(true);
        mainActivity.showHideToolBar(false);
        mainActivity.replaceFragment(PADetailsFragment.newInstance(Integer.parseInt(id), mContext.getString(R.string.clubs)), true);
    }

    private void gotoPark(String id) {
        final MainActivity mainActivity = (MainActivity) mContext;
        mainActivity.showLogoTitle(true);
        mainActivity.showHideToolBar(true);
        mainActivity.replaceFragment(PADetailsFragment.newInstance(Integer.parseInt(id), mContext.getString(R.string.parks_amp_amenities)), true);
    }


    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return opalist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (LinearLayout) object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces ViewPager to drop and re-create every page on notifyDataSetChanged, so changed
        // OPA data is always redrawn.
        return POSITION_NONE;
    }

}
