package com.quadazo.spanishpeaks.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quadazo.spanishpeaks.R;

/**
 * One event row of the community list: image, title, subtitle, time and status tags.
 */
public class CommunityListItemView extends FrameLayout {

    public CommunityListItemView(Context context) {
        this(context, null);
    }

    public CommunityListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_community_item, this, true);
    }
}
