/*
 * An image view with pinch zoom, one-finger panning and tap-to-click, all driven through one image
 * Matrix. onMeasure fits the drawable into the view and records the fitted size, which is the base
 * that every zoom is measured against. The touch listener passes each event to the
 * ScaleGestureDetector, whose listener calls scaleImage, and handles dragging and tapping itself.
 * After each scale or pan, constrainTranslation moves the image back within the bounds.
 */
package com.dranomex.cemat_russia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    ScaleGestureDetector scaleDetector;

    Context context;

    /**
     * Holds NONE, DRAG or ZOOM; a move pans the image only while this is DRAG.
     */
    int touchMode = NONE;
    int viewWidth;
    int viewHeight;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    float minZoom = 1.f;
    float maxZoom = 8.f;

    private float scaleFactor = 0.f;

    /**
     * Zoom relative to the fitted image, where 1 means the image as onMeasure placed it.
     */
    float currentScale = 1.f;

    int lastWidth;
    int lastHeight;

    Matrix matrix;

    PointF lastPoint = new PointF();
    PointF downPoint = new PointF();

    float[] matrixValues;

    /**
     * Size of the fitted image at scale 1, in view pixels; it stays zero until onMeasure sees a
     * drawable.
     */
    protected float imageWidth;
    protected float imageHeight;

    Float downX;
    Float downY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Multiplies the gesture factor into currentScale, clamps the result to minZoom..maxZoom and
     * recomputes the step that is actually applied. When either scaled side still fits the view,
     * it scales about the view centre; otherwise it scales about the pinch focus.
     */
    private void scaleImage(float scaleFactor, float focusX, float focusY) {
        this.scaleFactor = scaleFactor;

        float origScale = currentScale;
        currentScale *= scaleFactor;

        // For example, currentScale 7 with a factor of 1.5 would give 10.5, so the scale becomes 8
        // and the applied step becomes 8/7.
        if (currentScale > maxZoom) {
            currentScale = maxZoom;
            this.scaleFactor = maxZoom / origScale;
        }

        else if (currentScale < minZoom) {
            currentScale = minZoom;
            this.scaleFactor = minZoom / origScale;
        }

        if (imageWidth * currentScale <= viewWidth || imageHeight * currentScale <= viewHeight) {
            matrix.postScale(this.scaleFactor, this.scaleFactor, viewWidth / 2.f, viewHeight / 2.f);
        }

        else {
            matrix.postScale(this.scaleFactor, this.scaleFactor, focusX, focusY);
        }

        constrainTranslation();

    }

    private void init(Context context) {
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        // Returning true keeps the view receiving the rest of the gesture, including later move
        // and up events.
        setOnTouchListener((v, event) -> {

            // The scale detector sees every event first, so pinches are tracked alongside the
            // switch below.
            scaleDetector.onTouchEvent(event);

            PointF curr = new PointF(event.getX(), event.getY());

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();

                    invalidate();

                    lastPoint.set(curr);
                    downPoint.set(lastPoint);
                    // Each new touch starts as a drag, and onScaleBegin switches it to ZOOM once a
                    // pinch begins.
                    touchMode = DRAG;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (touchMode == DRAG) {
                        float deltaX = curr.x - lastPoint.x;
                        float deltaY = curr.y - lastPoint.y;

                        // On an axis where the scaled image is no larger than the view, the drag
                        // moves nothing.
                        float fixDeltaX = fixAxisDelta(deltaX, viewWidth, imageWidth * currentScale);
                        float fixDeltaY = fixAxisDelta(deltaY, viewHeight, imageHeight * currentScale);

                        matrix.postTranslate(fixDeltaX, fixDeltaY);
                        constrainTranslation();
                        lastPoint.set(curr.x, curr.y);
                    }
                    break;
                }

                // After one finger of a pinch lifts, the remaining finger does not pan until a new
                // touch starts.
                case MotionEvent.ACTION_POINTER_UP: {
                    touchMode = NONE;
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    touchMode = NONE;
                    // Total movement since the down point; under 3 pixels on both axes counts as a
                    // tap.
                    int velocityX = (int) Math.abs(curr.x - downPoint.x);
                    int velocityY = (int) Math.abs(curr.y - downPoint.y);
                    if (velocityX < 3 && velocityY < 3) {
                        performClick();
                    }
                    break;
                }
            }

            setImageMatrix(matrix);
            invalidate();

            return true;
        });
    }



    /**
     * Reads the current translation and shifts the matrix by whatever computeBoundsCorrection
     * finds out of range on each axis.
     */
    void constrainTranslation() {
        matrix.getValues(matrixValues);

        float deltaX = computeBoundsCorrection(matrixValues[Matrix.MTRANS_X], viewWidth,imageWidth * currentScale);
        float deltaY = computeBoundsCorrection(matrixValues[Matrix.MTRANS_Y], viewHeight, imageHeight * currentScale);

        if (deltaX != 0 || deltaY != 0)
            matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Returns delta unchanged, or 0 when the content fits within the view on this axis.
     */
    float fixAxisDelta(float delta, float viewSize, float contentSize) {
        float contentDelta = delta;
        if (contentSize <= viewSize)
            contentDelta = 0;

        return contentDelta;
    }

    /**
     * Content smaller than the view must lie inside it, so its edge stays in
     * 0..viewSize-contentSize; larger content must cover the view, so its edge stays in
     * viewSize-contentSize..0. For example, view 100, content 150 and pos 10 give the range -50..0
     * and a correction of -10.
     */
    float computeBoundsCorrection(float pos, float viewSize, float contentSize) {
        float correction = 0;

        float minEdge;
        float maxEdge;

        if (contentSize <= viewSize) {
            minEdge = 0;
            maxEdge = viewSize - contentSize;
        } else {

            minEdge = viewSize - contentSize;
            maxEdge = 0;
        }

        if (pos < minEdge)
            correction = -pos + minEdge;
        else if (pos > maxEdge)
            correction = -pos + maxEdge;

        return correction;
    }

    /**
     * Draws the background, or white when there is none, then the view into a new ARGB_8888 bitmap
     * of the current size. createBitmap throws if the width or height is zero.
     */
    public Bitmap getBitmapFromView() {
        Bitmap returnedBitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =getBackground();

        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        }

        else {
            canvas.drawColor(Color.WHITE);
        }

        draw(canvas);

        return returnedBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (lastHeight != viewWidth || lastHeight != viewHeight) {
            // A zero view size would make the fit scale 0, so fitting waits for a real size.
            if (viewWidth == 0 || viewHeight == 0)
                return;
            lastHeight = viewHeight;
            lastWidth = viewWidth;

            // Fitting runs only at scale 1, so a zoomed image keeps its matrix when the view is
            // measured again.
            if (currentScale == 1) {

                Drawable drawable = getDrawable();
                if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) return;
                int bmWidth = drawable.getIntrinsicWidth();
                int bmHeight = drawable.getIntrinsicHeight();
                Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);

                // The smaller ratio fits the whole drawable; for example, a 400x200 drawable in a
                // 200x200 view gets scale 0.5, becomes 200x100, and is shifted 50px down to centre
                // it.
                float scaleX = (float) viewWidth / (float) bmWidth;
                float scaleY = (float) viewHeight / (float) bmHeight;
                float scale = Math.min(scaleX, scaleY);
                matrix.setScale(scale, scale);

                float redundantYSpace = (float)viewHeight - (scale * (float)bmHeight);
                float redundantXSpace = (float)viewWidth - (scale * (float)bmWidth);
                redundantYSpace /= (float)2;
                redundantXSpace /= (float)2;

                matrix.postTranslate(redundantXSpace, redundantYSpace);

                imageWidth = viewWidth - 2 * redundantXSpace;
                imageHeight = viewHeight - 2 * redundantYSpace;
                setImageMatrix(matrix);

            }
            constrainTranslation();
        }
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            touchMode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // getScaleFactor is the change since the previous event, so scaleImage multiplies it
            // into the running scale.
            scaleImage(scaleGestureDetector.getScaleFactor(), scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());

            return true;
        }
    }
}
