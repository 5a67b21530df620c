/*
 * Shows a list of images as a swipeable pager that opens on a chosen index. newInstance stores the
 * list and the start index in the arguments. onCreateView inflates the layout and calls Init,
 * which reads them, clears the title, binds an ImageSliderPagerAdapter and moves to that index.
 * The home item resets CommonUtils.loadChat and pops back.
 */
package com.quadazo.spanishpeaks.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.adapter.ImageSliderPagerAdapter;
import com.quadazo.spanishpeaks.model.SmartButtonModel;
import com.quadazo.spanishpeaks.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageSliderFragment extends BaseFragment {

    public static final String ARGS_IMAGEGALLERYLIST = "image_gallery_list";
    /**
     * The key string reads "title" but holds the int start index; only this class writes and reads
     * it.
     */
    private static final String ARGS_POS = "title";

    private ViewPager vpGalleryPager;
    List<SmartButtonModel.ImageGallery> listImages = new ArrayList<>();
    /**
     * Stays 0, the first page, when there are no arguments.
     */
    private int position=0;

    public static ImageSliderFragment newInstance( List<SmartButtonModel.ImageGallery> listImages,int position) {
        ImageSliderFragment fragment = new ImageSliderFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_IMAGEGALLERYLIST, (Serializable) listImages);
        args.putInt(ARGS_POS,position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_imageslider, container, false);

        Init(view);

        return view;
    }

    private void Init(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            listImages = (List<SmartButtonModel.ImageGallery>) bundle.getSerializable(ARGS_IMAGEGALLERYLIST);
            position=bundle.getInt(ARGS_POS);
            // The title is cleared so that only the pager shows.
            setTitle("");
        }
        vpGalleryPager = view.findViewById(R.id.vpImageSlider);
        ImageSliderPagerAdapter imageSliderPagerAdapter = new ImageSliderPagerAdapter(listImages);
        vpGalleryPager.setAdapter(imageSliderPagerAdapter);
        // Called after setAdapter so the pager has pages to move to; position 2 opens the third
        // image.
        vpGalleryPager.setCurrentItem(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            // Only the home item is handled; other items and any exception fall through to the
            // base class.
            if (android.R.id.home == menuItem.getItemId()) {
                CommonUtils.loadChat=false;
                popFragment();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
