/*
 * Shows a list of announcements as swipeable pages in a ViewPager, one page per entry with its
 * title, text and an optional action button. instantiateItem builds each page and attaches it, and
 * destroyItem detaches it. getItemPosition makes every page rebuild when the data changes. Button
 * taps go back through the onAnnouncementButtonClick callback given at construction.
 */
package com.quadazo.spanishpeaks.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.model.AnnouncementModel;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewBold;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewRegular;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * The constructor replaces this default with the caller's list, so pages read the caller's
     * list directly.
     */
    private List<AnnouncementModel> announcementModels = new ArrayList<>();
    private onAnnouncementButtonClick click;
    public AnnouncementAdapter(Context mContext, List<AnnouncementModel> announcementModels, onAnnouncementButtonClick click) {
        this.mContext = mContext;
        this.announcementModels = announcementModels;
        this.click = click;
    }

    /**
     * Receives the announcement whose button was tapped.
     */
    public interface onAnnouncementButtonClick {
        void onButtonClick(AnnouncementModel model);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.raw_announcement_list, container, false);

        TextViewBold tvAnnouncementTitle = view.findViewById(R.id.tvAnnouncementTitle);
        TextViewRegular tvAnnouncementDescription = view.findViewById(R.id.tvAnnouncementDescription);
        TextViewBold txtButton = view.findViewById(R.id.txtButton);

        tvAnnouncementTitle.setText(announcementModels.get(position).getTitle());
        tvAnnouncementDescription.setText(announcementModels.get(position).getText());
        // The button shows only when the target name is non-empty, and that name is also its
        // label; otherwise GONE removes it from the layout.
        if(!TextUtils.isEmpty(announcementModels.get(position).getTargetName())){
            txtButton.setText(announcementModels.get(position).getTargetName());
            txtButton.setVisibility(View.VISIBLE);
        }else {
            txtButton.setVisibility(View.GONE);
        }

        txtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the page is built, so the tap reads whatever entry
                // sits at that index at tap time.
                click.onButtonClick(announcementModels.get(position));
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return announcementModels.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as changed makes the ViewPager destroy and re-create all pages on
        // notifyDataSetChanged, so edited text appears.
        return POSITION_NONE;
    }
}
