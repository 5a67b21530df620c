/*
 * Three matrices combine into what is drawn. baseMatrix fits the drawable, centred, inside the
 * padded view. zoomMatrix collects the user's scaling and panning in view coordinates. applyMatrix
 * sets drawMatrix to base followed by zoom, then shifts both zoom and draw so the image edges stay
 * in place. currentScale tracks the scale held in zoomMatrix and decides whether panning is
 * allowed. A new drawable or a new size refits the base and drops the zoom.
 */
package com.quadazo.spanishpeaks.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that shows its image fitted to the view and lets the user pinch to zoom (up to {@link #MAX_SCALE}),
 * drag the zoomed image within its edges and double-tap to go back to the fitted image.
 */
public class ZoomageView extends AppCompatImageView {

    private static final float MAX_SCALE = 5f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF imageBounds = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Total user zoom, kept between 1 and MAX_SCALE. It must change together with zoomMatrix, as
     * reset does.
     */
    private float currentScale = 1f;

    public ZoomageView(Context context) {
        this(context, null);
    }

    public ZoomageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The step applied is the ratio of the clamped scale to the old one. For example,
                // at 4.5 a gesture factor of 1.5 gives 6.75, which is clamped to 5, so zoomMatrix
                // scales by 5/4.5, about 1.11.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, currentScale * detector.getScaleFactor()));
                float factor = newScale / currentScale;
                currentScale = newScale;
                // Scaling about the focus point keeps the spot between the fingers fixed;
                // applyMatrix then pulls the edges back.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted size there is nothing to pan, so drags leave the image alone.
                if (currentScale <= 1f) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the image with the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                reset();
                return true;
            }
        });
    }

    /**
     * Shows the whole image fitted to the view again.
     */
    public void reset() {
        zoomMatrix.reset();
        currentScale = 1f;
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // also called from the ImageView constructor, before this class's fields exist
        if (baseMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // while zoomed in, drags move the image rather than the pager holding it
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(currentScale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // With no drawable, an intrinsic size of zero or less (a ColorDrawable reports -1), or a
        // view not yet laid out, baseMatrix stays the identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && width > 0 && height > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width,
                    getPaddingTop() + height);
            // CENTER scales uniformly to fit inside the area and centres the image. For example, a
            // 2000x1000 image in a 1000x1000 area scales by 0.5 to 1000x500 and is moved 250 down.
            baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        reset();
    }

    /**
     * Shows the fitted image with the user's zoom, moved so that it covers the view where it is larger than the
     * view and stays centred where it is smaller.
     */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            imageBounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(imageBounds);
            float dx = correction(imageBounds.left, imageBounds.right, getPaddingLeft(),
                    getWidth() - getPaddingRight());
            float dy = correction(imageBounds.top, imageBounds.bottom, getPaddingTop(),
                    getHeight() - getPaddingBottom());
            // The shift also goes into zoomMatrix, so the next gesture starts from the corrected
            // position instead of the uncorrected one.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * Gives the shift needed on one axis. An image no larger than the view is centred; a larger
     * one moves only if it leaves a gap at an edge. For example, with a view spanning 0..1000 and
     * an image at 100..1300, the size is 1200, which is more than 1000, and the start 100 is past
     * 0, so the shift is -100, giving 0..1200.
     */
    private static float correction(float start, float end, float viewStart, float viewEnd) {
        float size = end - start;
        float viewSize = viewEnd - viewStart;
        if (size <= viewSize) {
            return viewStart + (viewSize - size) / 2f - start;
        }
        if (start > viewStart) {
            return viewStart - start;
        }
        if (end < viewEnd) {
            return viewEnd - end;
        }
        return 0f;
    }
}
