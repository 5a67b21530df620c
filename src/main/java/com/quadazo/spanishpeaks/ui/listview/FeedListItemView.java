package com.quadazo.spanishpeaks.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quadazo.spanishpeaks.R;

/**
 * One row of the ranch life feed: a top spacer shown on the first row and a container the adapter fills with the
 * day's event cards.
 */
public class FeedListItemView extends FrameLayout {

    public FeedListItemView(Context context) {
        this(context, null);
    }

    public FeedListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_feed_item, this, true);
    }
}
