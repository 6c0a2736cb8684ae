/*
 * Draws a vertical divider bitmap in an ordinary View and lets the user drag it sideways. Every
 * layout pass measures the view and rebuilds the bitmap and line rectangle through makeLines,
 * which also puts the line back in the center. Touch moves the rectangle and calls invalidate so
 * onDraw repaints it.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jalnorio.splitpic.newproject.R;

public class LineRender extends View {


	private Bitmap mLine;
	private Rect mRect;
	private Rect mRectLine;
	int mDelta;
	int leftEdge,rightEdge;
	private Paint mPaint;
	boolean onView= false;
	private int mWidth;
	private int mHeight;

    public LineRender(Context context) {
		super(context);
	}

	public LineRender(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public LineRender(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    private void makeLines() {

        mLine = BitmapFactory.decodeResource(getResources(), R.drawable.div_vert);
        mRect = new Rect(0,0,mLine.getWidth(),mLine.getHeight());
        // The destination rectangle is as wide as the bitmap and as tall as the view, so onDraw
        // stretches the bitmap vertically.
        mRectLine = new Rect(0,0,mLine.getWidth(),mHeight);
        mPaint = new Paint();
        mPaint.setShader(new BitmapShader(mLine, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        // Keeps the line a tenth of the width from each side; with width 1000 it can move between
        // x = 100 and x = 900.
        mDelta = mWidth/10;
        leftEdge = mDelta;
        rightEdge =mWidth - mDelta;
        setLineToCenter();
    }


    private void setLineToCenter() {
        mRectLine.left+=(mWidth/2);
        mRectLine.right+=(mWidth/2);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d("LINE","DRAW");
		canvas.drawBitmap(mLine,mRect,mRectLine,mPaint);
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		mWidth = right - left;
		mHeight = bottom - top;

		Log.d("LINE","Screen "+mWidth+" x "+mHeight);
		makeLines();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float eventX = event.getX();		
		switch (event.getAction()){
			// A drag starts only when the press lands within two bitmap widths of either side of
			// the line.
			case MotionEvent.ACTION_DOWN: 	if(eventX > (mRectLine.left - mLine.getWidth()*2)&& eventX<(mRectLine.right +mLine.getWidth()*2)) onView = true; break;
			case MotionEvent.ACTION_UP: onView = false;  break;
			case MotionEvent.ACTION_MOVE: {
				if(onView) {
					if(eventX >= leftEdge && eventX <= rightEdge) {
						mRectLine.left = (int) eventX;
						mRectLine.right = (int) (mLine.getWidth() + eventX);
                        invalidate();
					}
				}
			}break;
		} 
		Log.d("LINE","onView? = "+onView);
        // Returns true for every event, so the view keeps receiving the gesture even when the
        // press missed the line.
        return true;
	}

}
