/* Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout, not served by the registry): only the members this app calls. */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row with two children: the first (secondary) sits at the right edge behind the last (main); dragging the main
 * view to the left reveals the secondary one. It reads no XML attributes.
 */
public class SwipeRevealLayout extends FrameLayout {

    private final int touchSlop;
    private boolean lockDrag;
    private boolean dragging;
    private float downX;
    private float downY;
    private float downTranslation;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Stops (true) or allows (false) opening and closing the row by dragging. */
    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    /** Slides the main view back over the secondary one, animated or at once. */
    public void close(boolean animation) {
        View main = getMainView();
        if (main == null) {
            return;
        }
        main.animate().cancel();
        if (animation) {
            main.animate().translationX(0f);
        } else {
            main.setTranslationX(0f);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View secondary = getSecondaryView();
        if (secondary != null) {
            int end = getWidth() - getPaddingRight();
            secondary.layout(end - secondary.getMeasuredWidth(), secondary.getTop(), end, secondary.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (lockDrag || getSecondaryView() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(event);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag || getSecondaryView() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkDragStart(event)) {
                    float maxOffset = getSecondaryView().getWidth();
                    float translation = downTranslation + event.getX() - downX;
                    getMainView().setTranslationX(Math.max(-maxOffset, Math.min(0f, translation)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    View main = getMainView();
                    float maxOffset = getSecondaryView().getWidth();
                    // In this stub, release opens or closes the row only by whether the main view
                    // passed half the secondary width; the library's ViewDragHelper release also
                    // opens or closes on a fast enough fling.
                    main.animate().translationX(main.getTranslationX() < -maxOffset / 2f ? -maxOffset : 0f);
                }
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downTranslation = getMainView().getTranslationX();
        dragging = false;
        getMainView().animate().cancel();
    }

    private boolean checkDragStart(MotionEvent event) {
        if (!dragging) {
            float dx = Math.abs(event.getX() - downX);
            float dy = Math.abs(event.getY() - downY);
            if (dx > touchSlop && dx > dy) {
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return dragging;
    }

    private View getMainView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getSecondaryView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }
}
