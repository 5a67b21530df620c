/*
 * Shows the images passed in through the fragment arguments as a two-column grid, and opens a
 * full-page pager on the tapped image. newInstance packs the image list and a title into a Bundle.
 * onCreateView clears the MainActivity toolbar background, inflates the layout and calls Init,
 * which reads those arguments and binds a grid adapter with this fragment as its click listener. A
 * tap reaches onbtnClick, which adjusts the toolbar and pushes an ImageSliderFragment. The home
 * item resets CommonUtils.loadChat and pops back.
 */
package com.quadazo.spanishpeaks.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.DetailActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.adapter.ImageGalleryGridAdapter;
import com.quadazo.spanishpeaks.model.SmartButtonModel;
import com.quadazo.spanishpeaks.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageGalleryFragment extends BaseFragment implements ImageGalleryGridAdapter.onBtnClicked{

    /**
     * Same key string as ImageSliderFragment's constant of the same name; both hold the serialized
     * image list.
     */
    public static final String ARGS_IMAGEGALLERYLIST = "image_gallery_list";
    private static final String ARGS_TITLE = "title";

    private RecyclerView recycler_view;
    /**
     * Starts empty so the adapter still gets a non-null list when no arguments were set.
     */
    List<SmartButtonModel.ImageGallery> listImages = new ArrayList<>();

    public static ImageGalleryFragment newInstance( List<SmartButtonModel.ImageGallery> listImages,String title) {
        ImageGalleryFragment fragment = new ImageGalleryFragment();
        Bundle args = new Bundle();
        // The cast succeeds only for lists that implement Serializable, such as ArrayList; other
        // List types throw ClassCastException here.
        args.putSerializable(ARGS_IMAGEGALLERYLIST, (Serializable) listImages);
        args.putString(ARGS_TITLE,title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only a MainActivity host gets a transparent toolbar; other hosts keep their own toolbar.
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).toolbarLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        View view = inflater.inflate(R.layout.fragment_imagegallery, container, false);

        Init(view);

        return view;
    }

    /**
     * Must run after inflation because it looks up recycler_view in the new view; without
     * arguments the list stays empty and no title is set.
     */
    private void Init(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            listImages = (List<SmartButtonModel.ImageGallery>) bundle.getSerializable(ARGS_IMAGEGALLERYLIST);
           setTitle(bundle.getString(ARGS_TITLE));
        }

        recycler_view = view.findViewById(R.id.recycler_view);
        // Two columns, so five images lay out as rows of 2, 2 and 1.
        GridLayoutManager gridlayoutManager = new GridLayoutManager(getContext(),2);
        recycler_view.setLayoutManager(gridlayoutManager);
        // Passing this routes grid taps to onbtnClick.
        ImageGalleryGridAdapter imageGalleryGridAdapter = new ImageGalleryGridAdapter(getContext(), listImages,this);
        recycler_view.setAdapter(imageGalleryGridAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            // Only the home (Up) item is handled here; other items, and any exception thrown while
            // popping, fall through to the base class.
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


    /**
     * Shows the toolbar and hides the logo title before the slider appears. The push is wrapped in
     * a Runnable and handed to post rather than run inside the click callback.
     */
    @Override
    public void onbtnClick(List<SmartButtonModel.ImageGallery> listImages, int position) {
        showLogoTitle(false);
        showtoolbar(true);
        final Fragment imageSliderFragment = ImageSliderFragment.newInstance(listImages,position);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ImageGalleryFragment.this.pushFragment(imageSliderFragment);
            }
        };
        post(r);

    }

    /**
     * Any host that is not a DetailActivity is cast to MainActivity; a DetailActivity host is left
     * unchanged.
     */
    private void showLogoTitle(boolean isShow) {
        if (!(getActivity() instanceof DetailActivity)) {
            ((MainActivity) getActivity()).showLogoTitle(isShow);
        }
    }

    private void showtoolbar(boolean isShow) {
        if (!(getActivity() instanceof DetailActivity)) {
            ((MainActivity) getActivity()).showHideToolBar(isShow);
        }
    }

    /**
     * Re-applies the toolbar state each time the fragment resumes, for example after the slider is
     * popped.
     */
    @Override
    public void onResume() {
        super.onResume();
        showtoolbar(true);
        showLogoTitle(false);
    }
}
