package com.quadazo.spanishpeaks.adapter;

import com.quadazo.spanishpeaks.model.Event;

/**
 * Home feed items: what a feed row reports back to the screen that shows it
 */
public class FeedAdapter {

    public interface Listener {
        void onBtnEditClicked(Event event);
    }
}
