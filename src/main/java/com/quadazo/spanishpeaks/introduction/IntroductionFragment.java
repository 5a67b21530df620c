/*
 * Shows one introduction page. It inflates a shared layout and gives the top section a background
 * chosen by the page index that the activity's adapter passes in the "count" argument. Indices 0
 * to 3 each map to their own drawable.
 */
package com.quadazo.spanishpeaks.introduction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewBold;
import com.quadazo.spanishpeaks.ui.CustomFonts.TextViewRegular;

public class IntroductionFragment extends Fragment {

    /**
     * Stays 0 when no arguments are set, so such a page shows the first background.
     */
    private int count = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_introduction_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = view.findViewById(R.id.fragment_introduction_iv);
        TextViewBold titleTextView = view.findViewById(R.id.fragment_introduction_tv_title);
        TextViewRegular descTextView = view.findViewById(R.id.fragment_introduction_tv_desc);
        LinearLayout linearLayoutBottom = view.findViewById(R.id.fragment_introduction_ll_bottom);
        LinearLayout linearLayoutTop = view.findViewById(R.id.fragment_introduction_ll_top);


        // A missing "count" key also yields 0 through the getInt default.
        if (getArguments() != null) count = getArguments().getInt("count", 0);

        // An index outside 0 to 3 matches no case; for example, 4 sets nothing and the layout
        // keeps its own background.
        switch (count) {
            case 0:
            linearLayoutTop.setBackgroundResource(R.drawable.background1);
                break;
            case 1:
                linearLayoutTop.setBackgroundResource(R.drawable.background2);
                break;

            case 2:
                linearLayoutTop.setBackgroundResource(R.drawable.background3);
                break;

            case 3:
                linearLayoutTop.setBackgroundResource(R.drawable.background4);
                break;
        }
    }
}
