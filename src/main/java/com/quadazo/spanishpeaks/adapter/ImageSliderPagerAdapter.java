/*
 * Pages through full-size gallery images in a ViewPager, one zoomable image per page loaded by
 * Glide from getImageUrl. instantiateItem adds the inflated page to the container and returns that
 * same view as the page key, which destroyItem removes and isViewFromObject compares by identity.
 */
package com.quadazo.spanishpeaks.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.model.SmartButtonModel;
import com.quadazo.spanishpeaks.ui.ZoomageView;

import java.util.ArrayList;
import java.util.List;

public class ImageSliderPagerAdapter extends PagerAdapter {

    List<SmartButtonModel.ImageGallery> listImageGallery=new ArrayList<>();

    public ImageSliderPagerAdapter(List<SmartButtonModel.ImageGallery> listImageGallery) {

        this.listImageGallery=listImageGallery;

    }

    @Override
    public int getCount() {
        return listImageGallery.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        View view = layoutInflater.inflate(R.layout.raw_image_slider, container, false);
        ZoomageView zoomageView=view.findViewById(R.id.imageZomable);
        Glide.with(container.getContext()).load(listImageGallery.get(position).getImageUrl()).into(zoomageView);
        container.addView(view);
        return view;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast needs the root of raw_image_slider to be a LinearLayout, as instantiateItem
        // returns that root as the key.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == ((LinearLayout) object);
    }
}
