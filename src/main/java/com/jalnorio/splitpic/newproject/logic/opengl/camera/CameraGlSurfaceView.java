/*
 * Sizes an OpenGL ES 2.0 surface so a camera preview fills the screen without distortion. setSize
 * takes the preview size and the display size, scales the preview to fit, and writes the result
 * into the view's FrameLayout params, centred. It then applies those params after a delay.
 * onSizeChanged reports that fitted size, not the raw one, to the listener and to the superclass.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.widget.FrameLayout;

public class CameraGlSurfaceView extends GLSurfaceView {

    /**
     * Holds the display size until setSize finishes, then the fitted size; zero means no size is
     * known yet.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * The view's own LayoutParams object, changed in place by setSize; it stays null until a fit
     * is computed, and the cast requires a FrameLayout parent.
     */
    private FrameLayout.LayoutParams mParams;
    private Camera.Size mSize;
    private SizeChangeListener mSizeListener;

    public interface SizeChangeListener {
        void onSizeChanged(int width, int height);
    }

    public CameraGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    public CameraGlSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    public void setOnSizeChangeListener(SizeChangeListener sizeListener) {
        mSizeListener = sizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // On the first size change no size is known yet, so the preview size stored earlier is
        // fitted now.
        if (mWidth <= 0 || mHeight <= 0) {
            mWidth = w;
            mHeight = h;
            setSize(mSize);
        }
        // Until a fit exists, the size the layout gives is used unchanged.
        if (mParams == null) {
            super.onSizeChanged(w, h, oldw, oldh);
            return;
        }
        if (mSizeListener != null) {
            mSizeListener.onSizeChanged(mParams.width, mParams.height);
        }
        // The surface is told the fitted size in place of w and h.
        super.onSizeChanged(mParams.width, mParams.height, oldw, oldh);
    }

    public void resetProperSize() {
        setSize(mSize);
    }

    public void setSize(final Camera.Size previewSize) {
        mSize = previewSize;
        if (getContext() != null && ((Activity) getContext()).getWindowManager() != null) {
            Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            mWidth = outMetrics.widthPixels;
            mHeight = outMetrics.heightPixels;
        }
        if (mSize == null || mWidth <= 0 || mHeight <= 0 || getLayoutParams() == null)
            return;
        mParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Preview sizes are reported in landscape, so width and height are swapped here
        int imgH;
        int imgW;
        imgH = mSize.width;
        imgW = mSize.height;
        // The preview fits inside the display, so it is scaled up along the smaller gap; for
        // example, a 1280x720 preview on a 1080x1920 display gives imgW=720, imgH=1280, diffW=360
        // and diffH=640, so the width becomes 1080 and the height 1080*1280/720=1920 (integer
        // division truncates).
        if (imgH <= mHeight && imgW <= mWidth) {
            int diffW = mWidth - imgW;
            int diffH = mHeight - imgH;
            if (diffH < diffW) {
                mParams.height = mHeight;
        		mParams.width = mHeight * imgW / imgH;
            } else {
                mParams.width = mWidth;
            	mParams.height = mWidth * imgH / imgW;
            }
        } else {
            // The preview is larger than the display, so it is scaled down along the larger
            // excess; for example, 3840x2160 on 1080x1920 gives a height of 1920 and a width of
            // 1920*2160/3840=1080.
            int diffW = imgW - mWidth;
            int diffH = imgH - mHeight;
            if (diffH > diffW) {
                mParams.height = mHeight;
        		mParams.width = mHeight * imgW / imgH;
            } else {
                mParams.width = mWidth;
            	mParams.height = mWidth * imgH / imgW;
            }
        }
        mHeight = mParams.height;
        mWidth = mParams.width;
        mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // The params are already changed in place; setLayoutParams, run 500 ms later on the UI
        // thread, makes the view lay itself out again.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setLayoutParams(mParams);
            }
        }, 500);
    }
}
