package com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.jalnorio.splitpic.newproject.utils.openglutils.Texture;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Camera preview split by the layout's lines: the photos taken so far fill the first parts, in
 * order, and the live preview fills the rest, with the layout's line overlay drawn over them.
 */
public abstract class BaseCameraFilter extends GPUImageFilter {

    public static final String FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;" +
            "attribute vec4 inputTextureCoordinate;" +
            "attribute vec4 aPhotoCoord0;" +
            "attribute vec4 aPhotoCoord1;" +
            "attribute vec4 aPhotoCoord2;" +
            "varying vec2 textureCoordinate;" +
            "varying vec2 vPhotoCoord0;" +
            "varying vec2 vPhotoCoord1;" +
            "varying vec2 vPhotoCoord2;" +
            "void main() {" +
            "   gl_Position = position;" +
            "   textureCoordinate = inputTextureCoordinate.xy;" +
            "   vPhotoCoord0 = aPhotoCoord0.xy;" +
            "   vPhotoCoord1 = aPhotoCoord1.xy;" +
            "   vPhotoCoord2 = aPhotoCoord2.xy;" +
            "}";

    /**
     * The part under a fragment is the number of lines before it along the split axis, counted
     * from the top or the left (from the other end when reversed). Parts below the photo count show
     * their photo, the others the camera. Unused lines sit at 2.0, past the view.
     */
    public static final String FILTER_FRAGMENT_SHADER = "" +
            "precision mediump float;" +
            "varying vec2 textureCoordinate;" +
            "varying vec2 vPhotoCoord0;" +
            "varying vec2 vPhotoCoord1;" +
            "varying vec2 vPhotoCoord2;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D photoTexture0;" +
            "uniform sampler2D photoTexture1;" +
            "uniform sampler2D photoTexture2;" +
            "uniform vec2 uPixelSize;" +
            "uniform float uVertical;" +
            "uniform float uReversed;" +
            "uniform float uLineCount;" +
            "uniform float uPhotoCount;" +
            "uniform float uLinePosition0;" +
            "uniform float uLinePosition1;" +
            "uniform float uLinePosition2;" +
            "void main() {" +
            "   vec2 screen = vec2(gl_FragCoord.x * uPixelSize.x, 1.0 - gl_FragCoord.y * uPixelSize.y);" +
            "   float along = mix(screen.y, screen.x, uVertical);" +
            "   float part = step(uLinePosition0, along) + step(uLinePosition1, along) + step(uLinePosition2, along);" +
            "   part = mix(part, uLineCount - part, uReversed);" +
            "   gl_FragColor = texture2D(inputImageTexture, textureCoordinate);" +
            "   if (part < uPhotoCount) {" +
            "       if (part < 0.5) gl_FragColor = texture2D(photoTexture0, vPhotoCoord0);" +
            "       else if (part < 1.5) gl_FragColor = texture2D(photoTexture1, vPhotoCoord1);" +
            "       else gl_FragColor = texture2D(photoTexture2, vPhotoCoord2);" +
            "   }" +
            "}";

    private final Context mContext;
    private final CameraLine mLine;
    private final Texture[] mPhotos;
    private final boolean mVertical;
    private final boolean mReversed;
    private boolean mParamsInitialized = false;

    private int mGLuPixelSize;
    private int mGLuVertical;
    private int mGLuReversed;
    private int mGLuLineCount;
    private int mGLuPhotoCount;
    private final int[] mGLuLinePosition = new int[3];
    private final int[] mGLuTexture = new int[3];
    private final int[] mGLuTextureCoord = new int[3];

    /**
     * vertical: the lines are vertical and the parts run left to right, else top to bottom.
     * reversed: the first photo takes the last part.
     */
    protected BaseCameraFilter(Context context, CameraLine line, boolean vertical, boolean reversed,
                               String... photos) {
        super(FILTER_VERTEX_SHADER, FILTER_FRAGMENT_SHADER);
        mContext = context;
        mLine = line;
        mVertical = vertical;
        mReversed = reversed;
        mPhotos = new Texture[photos.length];
        for (int i = 0; i < photos.length; i++) {
            mPhotos[i] = new Texture(photos[i]);
        }
    }

    /**
     * Line positions in [-1, 1], from the top or the left.
     */
    public float[] getLineCoord() {
        return mLine.getPosition();
    }

    /**
     * Positions kept from another layout, with another count of lines, are not taken.
     */
    public void setLineCoord(float[] coords) {
        if (coords.length == getLineCoord().length) {
            mLine.setPosition(coords);
        }
    }

    /**
     * True when every part but the live one holds a photo.
     */
    public boolean isFinished() {
        return mPhotos.length == getLineCoord().length;
    }

    @Override
    public void onInit() {
        super.onInit();
        mParamsInitialized = false;
    }

    @Override
    public void onInitialized() {
        mLine.init(mContext);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        mLine.setSize(width, height);
        for (Texture photo : mPhotos) {
            photo.setDesiredSize(width, height);
        }
    }

    /**
     * Maps the touch into [-1, 1] along the split axis and hands it to the line.
     * @return true while the line takes the touch
     */
    public boolean onTouch(MotionEvent event) {
        float position = mVertical ? event.getX() / mOutputWidth : event.getY() / mOutputHeight;
        position = Math.max(-1f, Math.min(1f, position * 2 - 1));
        return mLine.onTouch(event.getAction(), position);
    }

    private void initParameters() {
        mGLuPixelSize = GLES20.glGetUniformLocation(mGLProgId, "uPixelSize");
        mGLuVertical = GLES20.glGetUniformLocation(mGLProgId, "uVertical");
        mGLuReversed = GLES20.glGetUniformLocation(mGLProgId, "uReversed");
        mGLuLineCount = GLES20.glGetUniformLocation(mGLProgId, "uLineCount");
        mGLuPhotoCount = GLES20.glGetUniformLocation(mGLProgId, "uPhotoCount");
        for (int i = 0; i < 3; i++) {
            mGLuLinePosition[i] = GLES20.glGetUniformLocation(mGLProgId, "uLinePosition" + i);
            mGLuTexture[i] = GLES20.glGetUniformLocation(mGLProgId, "photoTexture" + i);
            mGLuTextureCoord[i] = GLES20.glGetAttribLocation(mGLProgId, "aPhotoCoord" + i);
        }
        mParamsInitialized = true;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mGLProgId);
        if (!mParamsInitialized) initParameters();

        // Photos are created lazily here, on the GL thread, as the editor filters do. They use
        // texture units 1 to 3.
        for (int i = 0; i < mPhotos.length; i++) {
            if (mPhotos[i].getName() < 0) {
                int[] maxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
                mPhotos[i].init(maxTextureSize[0]);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mPhotos[i].getName());
            GLES20.glUniform1i(mGLuTexture[i], 1 + i);
            mPhotos[i].setTextureCoords(mGLuTextureCoord[i]);
        }

        // Line positions go from [-1, 1] to the shader's [0, 1].
        float[] lines = getLineCoord();
        for (int i = 0; i < 3; i++) {
            GLES20.glUniform1f(mGLuLinePosition[i], i < lines.length ? (lines[i] + 1f) / 2f : 2f);
        }
        GLES20.glUniform2f(mGLuPixelSize, 1f / mOutputWidth, 1f / mOutputHeight);
        GLES20.glUniform1f(mGLuVertical, mVertical ? 1f : 0f);
        GLES20.glUniform1f(mGLuReversed, mReversed ? 1f : 0f);
        GLES20.glUniform1f(mGLuLineCount, lines.length);
        GLES20.glUniform1f(mGLuPhotoCount, mPhotos.length);

        super.onDraw(textureId, cubeBuffer, textureBuffer);
        mLine.draw();
    }
}
