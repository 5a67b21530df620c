/*
 * Shows a swipeable set of images, one page per Resource, whose files are loaded with Picasso.
 * setItems replaces the list and notifies the pager, and getItemPosition returning POSITION_NONE
 * makes every page get rebuilt after that. Each page fades its image in only when the load
 * finishes after instantiateItem has returned. The static setAlphaAnimation fades any view in and
 * is separate from the pager.
 */
package com.quadazo.spanishpeaks.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.model.Resource;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SlideImageViewAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Empty until setItems is called, which keeps the caller's list rather than copying it.
     */
    private List<Resource> urls = new ArrayList<>();

    public SlideImageViewAdapter(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(List<Resource> items) {
        urls = items;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        // Inflate a new layout from our resources
        View view = mLayoutInflater.inflate(R.layout.pager_item, collection, false);
        final ImageView imageView = view.findViewById(R.id.imageView);
        // Add the newly created View to the ViewPager
        collection.addView(view);

        // Only fade in images that were not delivered synchronously from the cache
        final AtomicBoolean playAnimation = new AtomicBoolean();
        // The flag stays false while into() runs, so an onSuccess delivered during that call skips
        // the fade; setting it to true at the end enables the fade for loads that finish later.
        playAnimation.set(false);

        Picasso.get().load(String.format("%s", urls.get(position).file))
                .resize(1024, 720).onlyScaleDown()
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (playAnimation.get()) {
                            // Fades from 10% to full opacity over 500 ms, starting slowly and
                            // speeding up.
                            Animation animation = new AlphaAnimation(0.1f, 1.0f);
                            animation.setInterpolator(new AccelerateInterpolator());
                            animation.setDuration(500);
                            imageView.startAnimation(animation);
                        }
                    }
                    @Override
                    public void onError(Exception e) {

                    }
                });
        playAnimation.set(true);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);

    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view returned by instantiateItem is its own key, so the match is by identity.
        return view == (LinearLayout) object;
    }

    /**
     * Animates the view's alpha property from 0.1 to 1 over 2200 ms, using a set that holds just
     * that one animator.
     */
    public static void setAlphaAnimation(View view) {

                ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.1f, 1.0f});
                alphaAnimation.setDuration(2200);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(alphaAnimation);
                animatorSet.start();
            }
    @Override
    public int getItemPosition(Object object) {
        // Makes ViewPager re-create every page on notifyDataSetChanged, so a new list from
        // setItems is fully redrawn.
        return POSITION_NONE;
    }

}
