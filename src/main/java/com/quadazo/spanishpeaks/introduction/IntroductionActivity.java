/*
 * Runs a four-page introduction with a ViewPager of IntroductionFragment pages, a hidden tab strip
 * kept in step with it, and left, right and done image buttons. Page changes and tab selections
 * drive each other, and onPageSelected decides which buttons show. Every exit path sets the
 * first-time preference to false, starts MainActivity and finishes this activity. On the last
 * page, the isSelected flag makes a further scroll callback act as leaving.
 */
package com.quadazo.spanishpeaks.introduction;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.activity.FragmentActivity;
import com.quadazo.spanishpeaks.activity.MainActivity;
import com.quadazo.spanishpeaks.app.UserPreferences;

public class IntroductionActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TabLayout.OnTabSelectedListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView leftImageView, rightImageView, doneImageView;
    private IntroductionFragmentAdapter introductionFragmentAdapter;
    /**
     * Set to true by onPageScrolled at the last page and reset by onPageSelected on the first or a
     * middle page. While it is true, any later scroll callback at the last position exits.
     */
    private boolean isSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        viewPager = findViewById(R.id.activity_introduction_vp);
        tabLayout = findViewById(R.id.activity_introduction_tab_layout);
        leftImageView = findViewById(R.id.activity_introduction_iv_left);
        rightImageView = findViewById(R.id.activity_introduction_iv_right);
        doneImageView = findViewById(R.id.activity_introduction_iv_done);

        viewPager.addOnPageChangeListener(this);
        tabLayout.addOnTabSelectedListener(this);
        // Tabs are still built and selected while hidden, because onPageSelected and onTabSelected
        // keep them in step with the pager.
        tabLayout.setVisibility(View.INVISIBLE);
        introductionFragmentAdapter = new IntroductionFragmentAdapter(getSupportFragmentManager());
        // Tabs are added before the adapter is attached, so getTabAt in onPageSelected finds a tab
        // for every page index.
        setTabLayout();
        viewPager.setAdapter(introductionFragmentAdapter);
        viewPager.setCurrentItem(0);
        leftImageView.setOnClickListener(this);
        rightImageView.setOnClickListener(this);
        doneImageView.setOnClickListener(this);
    }

    private void setTabLayout() {
        for (int i = 0; i < introductionFragmentAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = LayoutInflater.from(this).inflate(R.layout.row_introduction_tab_layout, null);
            ImageView imageView = view.findViewById(R.id.row_introduction_tab_layout_iv);


            // Every tab gets the same page_1 drawable, whatever its index.
            imageView.setImageResource(R.drawable.page_1);
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }
    }




    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With four pages, this branch runs for position 3. The first call arms isSelected; a
        // later call with the flag still set exits. The isFinishing check stops a second
        // MainActivity launch once finish() is pending.
        if (position == introductionFragmentAdapter.getCount() - 1) {
            rightImageView.setVisibility(View.VISIBLE);
            leftImageView.setVisibility(View.VISIBLE);
            if (isSelected && !isFinishing()) {
                UserPreferences.getInstance().setFirstTime(false);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
            isSelected = true;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the tab calls onTabSelected, which sets the pager to the position it already
        // holds.
        tabLayout.getTabAt(position).select();
        if (position == 0) {
            leftImageView.setVisibility(View.INVISIBLE);
            rightImageView.setVisibility(View.VISIBLE);
            doneImageView.setVisibility(View.GONE);
            isSelected = false;
        } else if (position == introductionFragmentAdapter.getCount() - 1) {
            rightImageView.setVisibility(View.VISIBLE);
            leftImageView.setVisibility(View.VISIBLE);
            doneImageView.setVisibility(View.VISIBLE);
        } else {
            leftImageView.setVisibility(View.VISIBLE);
            rightImageView.setVisibility(View.VISIBLE);
            doneImageView.setVisibility(View.GONE);
            isSelected = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_introduction_iv_done:
                UserPreferences.getInstance().setFirstTime(false);
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;

            case R.id.activity_introduction_iv_left:
                // Keeps the index at or above 0; for example, on page 0 nothing happens.
                if (viewPager.getCurrentItem() - 1 >= 0)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;

            case R.id.activity_introduction_iv_right:
                // With four pages, a current item of 0 to 2 advances one page; at item 3 the right
                // button exits the same way the done button does.
                if (viewPager.getCurrentItem() <= introductionFragmentAdapter.getCount() - 1) {
                    if (viewPager.getCurrentItem() < (introductionFragmentAdapter.getCount() - 1)) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } else if (viewPager.getCurrentItem() == (introductionFragmentAdapter.getCount() - 1)) {
                        UserPreferences.getInstance().setFirstTime(false);
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tapping a tab moves the pager, which then calls onPageSelected and updates the buttons.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Builds a new fragment for each requested position and passes the index as the "count"
     * argument. IntroductionFragment reads that argument to pick its background.
     */
    private class IntroductionFragmentAdapter extends FragmentStatePagerAdapter {

        public IntroductionFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            IntroductionFragment obj = new IntroductionFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("count", position);
            obj.setArguments(bundle);
            return obj;
        }

        @Override
        public int getCount() {
            // Fixed page count; the tab count, the last-page checks and IntroductionFragment's
            // cases 0 to 3 all depend on it.
            return 4;
        }
    }
}
