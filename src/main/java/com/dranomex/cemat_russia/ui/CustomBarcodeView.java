/*
 * A view that draws one red horizontal line, 1dp thick, across its whole width at half its height.
 * The paints are prepared once in the constructor, and onDraw uses only linePaint.
 */
package com.dranomex.cemat_russia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CustomBarcodeView extends View {


    /**
     * Twenty density-independent pixels converted to pixels for this screen, with the fraction
     * dropped by intValue.
     */
    int sizePx = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())).intValue();

    Paint linePaint = new Paint();

    private Path barPath = new Path();

    private Paint gapPaint;


    public CustomBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        linePaint.setColor(Color.RED);
        // The width is given in dp and converted to pixels, so the line has the same physical
        // thickness at any screen density.
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        linePaint.setAlpha(240);

        gapPaint = new Paint();
        gapPaint.setColor(Color.TRANSPARENT);
        gapPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, linePaint);
    }

}
