package com.jalnorio.splitpic.newproject.logic.opengl.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Marks the last hit-test point of SplitGlPicView with a dot. It lies over the GL view and takes
 * no touches.
 */
public class TouchDebug extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mX = -1;
    private float mY = -1;

    public TouchDebug(Context context) {
        super(context);
        mPaint.setColor(Color.RED);
    }

    public void debugPoint(double x, double y) {
        mX = (float) x;
        mY = (float) y;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mX >= 0 && mY >= 0) {
            canvas.drawCircle(mX, mY, 10, mPaint);
        }
    }
}
