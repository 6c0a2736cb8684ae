package com.jalnorio.splitpic.newproject.logic.opengl.renders.filters;

import android.opengl.GLES20;
import android.view.MotionEvent;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Editor filter that blends photos along movable lines. Each frame fetches the locations once
 * (initParameters), binds the photos (doDraw), draws the frame and then the lines (onDrawLine).
 */
public abstract class BaseFilter extends GPUImageFilter {

    protected boolean mParamsInitialized = false;
    /**
     * One over the output size, so a touch in pixels times these is a fraction of the view.
     */
    protected float mPixelWidth;
    protected float mPixelHeight;

    public BaseFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public abstract void initParameters();

    public abstract void doDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer);

    public abstract void onDrawLine(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer);

    public abstract void setLineVisible(boolean visible);

    public abstract void setBlur(float blur);

    public abstract void setLinePositions(float[] positions);

    public abstract float[] getLinePositions();

    public abstract void setDesiredTextureSize(int width, int height);

    protected abstract boolean onSingleTouch(MotionEvent ev);

    protected abstract boolean onMultiTouch(MotionEvent ev);

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        mPixelWidth = 1f / width;
        mPixelHeight = 1f / height;
    }

    public boolean onTouch(MotionEvent ev) {
        return ev.getPointerCount() == 1 ? onSingleTouch(ev) : onMultiTouch(ev);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mGLProgId);
        if (!mParamsInitialized) {
            initParameters();
        }
        doDraw(textureId, cubeBuffer, textureBuffer);
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        onDrawLine(textureId, cubeBuffer, textureBuffer);
    }
}
