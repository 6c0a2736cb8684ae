/*
 * Composites four photos into horizontal bands split by three movable lines, with a blurred seam
 * at each line, and routes touches either to those lines or to the photo under the finger. The
 * constructor wraps four image paths in Texture objects and creates the Line5 overlay.
 * initParameters looks up the shader locations, doDraw loads textures lazily and uploads uniforms,
 * and onDrawLine draws the overlay only while it is visible. The visibility flag decides touch
 * routing: when it is set, single touches drag lines and multi-touch is refused; otherwise one
 * finger pans and two fingers scale the photo in the touched band.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.renders.filters;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.Line5;
import com.jalnorio.splitpic.newproject.utils.openglutils.Texture;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class Filter5 extends BaseFilter {

    /**
     * Half-width of the blended seam in texture-coordinate units, uploaded as uLineBlur on every
     * doDraw.
     */
    private float mLineBlur;

    /**
     * Holds the three line positions in the [-1, 1] range; touch routing compares them against
     * touchToScreen results, and doDraw maps them to [0, 1].
     */
    private Line5 line;
    private Texture texture0, texture1, texture2, texture3;
    /**
     * Texture being panned by the current one-finger gesture, or null when none is active;
     * multi-touch clears it so a pinch stops the pan.
     */
    private Texture movingTexture;
    /**
     * Texture being scaled by the current two-finger gesture, or null after ACTION_POINTER_UP.
     */
    private Texture scalingTexture;
    private boolean isLineVisible = false;

    /**
     * Each smoothstep gives 0 below line minus blur and 1 above line plus blur, and the three
     * mixes are chained in order. For example, with line0 at 0.25 and blur 0.05, y=0.2 shows
     * photo0, y=0.3 shows photo1 and y=0.25 is half of each; later lines then overwrite the result
     * above their own positions.
     */
    public static final String FILTER_FRAGMENT_SHADER = "" +
            "precision mediump float;" +
            "varying vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +

            "uniform sampler2D photoTexture0;" +
            "uniform sampler2D photoTexture1;" +
            "uniform sampler2D photoTexture2;" +
            "uniform sampler2D photoTexture3;" +

            "varying vec2 vLinePosition0;" +
            "varying vec2 vLinePosition1;" +
            "varying vec2 vLinePosition2;" +

            "varying vec2 vPhotoCoord0;" +
            "varying vec2 vPhotoCoord1;" +
            "varying vec2 vPhotoCoord2;" +
            "varying vec2 vPhotoCoord3;" +

            "varying float vLineBlur;" +

            "void main() {" +
            "	vec4 photoColor0 = texture2D(photoTexture0, vPhotoCoord0);" +
            "	vec4 photoColor1 = texture2D(photoTexture1, vPhotoCoord1);" +
            "	vec4 photoColor2 = texture2D(photoTexture2, vPhotoCoord2);" +
            "	vec4 photoColor3 = texture2D(photoTexture3, vPhotoCoord3);" +

            "   float alpha0 = smoothstep(vLinePosition0.y - vLineBlur, vLinePosition0.y + vLineBlur, textureCoordinate.y);" +
            "   float oneMinusAlpha0 = 1.0 - alpha0;" +

            "   float alpha1 = smoothstep(vLinePosition1.y - vLineBlur, vLinePosition1.y + vLineBlur, textureCoordinate.y);" +
            "   float oneMinusAlpha1 = 1.0 - alpha1;" +

            "   float alpha2 = smoothstep(vLinePosition2.y - vLineBlur, vLinePosition2.y + vLineBlur, textureCoordinate.y);" +
            "   float oneMinusAlpha2 = 1.0 - alpha2;" +

            "	gl_FragColor = (photoColor0 * oneMinusAlpha0) + (photoColor1 * alpha0);" +
            "	gl_FragColor = (gl_FragColor * oneMinusAlpha1) + (photoColor2 * alpha1);" +
            "	gl_FragColor = (gl_FragColor * oneMinusAlpha2) + (photoColor3 * alpha2);" +
            "}";

    /**
     * Passes the line and blur uniforms through as varyings unchanged; each aPhotoCoordN attribute
     * carries that photo's own coordinates, fed by Texture.setTextureCoords, so each photo can be
     * panned or scaled independently of the quad.
     */
    public static final String FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;" +
            "attribute vec4 inputTextureCoordinate;" +

            "attribute vec4 aPhotoCoord0;" +
            "attribute vec4 aPhotoCoord1;" +
            "attribute vec4 aPhotoCoord2;" +
            "attribute vec4 aPhotoCoord3;" +

            "uniform vec2 uLinePosition0;" +
            "uniform vec2 uLinePosition1;" +
            "uniform vec2 uLinePosition2;" +

            "uniform float uLineBlur;" +

            "varying vec2 textureCoordinate;" +

            "varying vec2 vPhotoCoord0;" +
            "varying vec2 vPhotoCoord1;" +
            "varying vec2 vPhotoCoord2;" +
            "varying vec2 vPhotoCoord3;" +

            "varying vec2 vLinePosition0;" +
            "varying vec2 vLinePosition1;" +
            "varying vec2 vLinePosition2;" +

            "varying float vLineBlur;" +

            "void main() {" +
            "	vLinePosition0 = uLinePosition0;" +
            "	vLinePosition1 = uLinePosition1;" +
            "	vLinePosition2 = uLinePosition2;" +
            "	vLineBlur = uLineBlur;" +
            "   gl_Position = position;" +
            "   textureCoordinate = inputTextureCoordinate.xy;" +
            "   vPhotoCoord0 = aPhotoCoord0.xy;" +
            "   vPhotoCoord1 = aPhotoCoord1.xy;" +
            "   vPhotoCoord2 = aPhotoCoord2.xy;" +
            "   vPhotoCoord3 = aPhotoCoord3.xy;" +
            "}";

    /**
     * Uniform and attribute locations, valid only after initParameters has run against the current
     * mGLProgId.
     */
    private int mGLuPosition0;
    private int mGLuPosition1;
    private int mGLuPosition2;
    private int mGLuBlur;

    private int mGLuTexture0;
    private int mGLuTexture1;
    private int mGLuTexture2;
    private int mGLuTexture3;

    private int mGLuTextureCoord0;
    private int mGLuTextureCoord1;
    private int mGLuTextureCoord2;
    private int mGLuTextureCoord3;

    private Context mContext;

    /**
     * path must hold at least four entries; indices 0 to 3 become the bands from top line downward
     * in touch order, and a shorter list throws IndexOutOfBoundsException.
     */
    public Filter5(Context context, ArrayList<String> path, float[] startPosition) {
        super(FILTER_VERTEX_SHADER, FILTER_FRAGMENT_SHADER);
        mContext = context;
        texture0 = new Texture(path.get(0));
        texture1 = new Texture(path.get(1));
        texture2 = new Texture(path.get(2));
        texture3 = new Texture(path.get(3));
        line = new Line5(startPosition);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Clearing the flag marks the locations as stale for the new program, and initParameters
        // sets it back to true.
        mParamsInitialized = false;
        isLineVisible = false;

        // Drops the GL textures on re-init; doDraw re-creates any texture whose getName() is
        // negative on its next frame.
        texture0.delete();
        texture1.delete();
        texture2.delete();
        texture3.delete();
    }

    @Override
    public void onInitialized() {
        line.init(mContext);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Keeps the line overlay sized to the same output as the filter.
        line.setSize(width, height);
    }

    @Override
    public void initParameters() {
        mGLuPosition0 = GLES20.glGetUniformLocation(mGLProgId, "uLinePosition0");
        mGLuPosition1 = GLES20.glGetUniformLocation(mGLProgId, "uLinePosition1");
        mGLuPosition2 = GLES20.glGetUniformLocation(mGLProgId, "uLinePosition2");

        mGLuBlur = GLES20.glGetUniformLocation(mGLProgId, "uLineBlur");

        mGLuTexture0 = GLES20.glGetUniformLocation(mGLProgId, "photoTexture0");
        mGLuTextureCoord0 = GLES20.glGetAttribLocation(mGLProgId, "aPhotoCoord0");

        mGLuTexture1 = GLES20.glGetUniformLocation(mGLProgId, "photoTexture1");
        mGLuTextureCoord1 = GLES20.glGetAttribLocation(mGLProgId, "aPhotoCoord1");

        mGLuTexture2 = GLES20.glGetUniformLocation(mGLProgId, "photoTexture2");
        mGLuTextureCoord2 = GLES20.glGetAttribLocation(mGLProgId, "aPhotoCoord2");

        mGLuTexture3 = GLES20.glGetUniformLocation(mGLProgId, "photoTexture3");
        mGLuTextureCoord3 = GLES20.glGetAttribLocation(mGLProgId, "aPhotoCoord3");

        mParamsInitialized = true;
    }

    @Override
    public void doDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Each block follows the same pattern: lazy load capped at GL_MAX_TEXTURE_SIZE, bind to
        // its own unit (1 to 4), point the sampler at that unit, then feed its coordinate
        // attribute. The units must stay distinct, or two samplers would read the same image.
        if (texture0 != null) {
            if (texture0.getName() < 0) {
                int[] maxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
                texture0.init(maxTextureSize[0]);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture0.getName());
            GLES20.glUniform1i(mGLuTexture0, 1);
            texture0.setTextureCoords(mGLuTextureCoord0);
        }

        if (texture1 != null) {
            if (texture1.getName() < 0) {
                int[] maxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
                texture1.init(maxTextureSize[0]);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture1.getName());
            GLES20.glUniform1i(mGLuTexture1, 2);
            texture1.setTextureCoords(mGLuTextureCoord1);
        }

        if (texture2 != null) {
            if (texture2.getName() < 0) {
                int[] maxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
                texture2.init(maxTextureSize[0]);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2.getName());
            GLES20.glUniform1i(mGLuTexture2, 3);
            texture2.setTextureCoords(mGLuTextureCoord2);
        }

        if (texture3 != null) {
            if (texture3.getName() < 0) {
                int[] maxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
                texture3.init(maxTextureSize[0]);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture3.getName());
            GLES20.glUniform1i(mGLuTexture3, 4);
            texture3.setTextureCoords(mGLuTextureCoord3);
        }

        // Converts line positions from [-1, 1] to texture space [0, 1] to match
        // textureCoordinate.y; for example -0.5 becomes (−0.5+1)/2 = 0.25. Only the y component is
        // used by the shader, so x is sent as 0.
        GLES20.glUniform2f(mGLuPosition0, 0f, (line.getPosition()[0] + 1f) / 2f);
        GLES20.glUniform2f(mGLuPosition1, 0f, (line.getPosition()[1] + 1f) / 2f);
        GLES20.glUniform2f(mGLuPosition2, 0f, (line.getPosition()[2] + 1f) / 2f);

        GLES20.glUniform1f(mGLuBlur, mLineBlur);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {

        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawLine(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The overlay is drawn only in line-editing mode, which also switches touch handling to
        // the lines.
        if (isLineVisible)
            line.draw();
    }

    @Override
    public void setLineVisible(boolean isVisible) {
        isLineVisible = isVisible;
    }

    @Override
    public void setBlur(final float blur) {
        mLineBlur = blur;
    }

    @Override
    public void setLinePositions(float[] linePositions) {
        line.setPosition(linePositions);
    }

    @Override
    public float[] getLinePositions() {
        return line.getPosition();
    }

    /**
     * The same target size goes to all four photos.
     */
    @Override
    public void setDesiredTextureSize(int w, int h) {
        texture0.setDesiredSize(w, h);
        texture1.setDesiredSize(w, h);
        texture2.setDesiredSize(w, h);
        texture3.setDesiredSize(w, h);
    }

    /**
     * Returns false in line-editing mode so two-finger gestures never scale photos while lines are
     * being dragged.
     */
    @Override
    protected boolean onMultiTouch(MotionEvent ev) {
        if (isLineVisible) return false;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                movingTexture = null;

                float y1;
                float y2;
                // getY(1) needs a second pointer index; an invalid index makes MotionEvent throw
                // IllegalArgumentException, which ends the gesture here.
                try {
                    y1 = touchToScreen(ev.getY(0));
                    y2 = touchToScreen(ev.getY(1));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    isLineVisible = false;
                    return false;
                }
                float pos0 = line.getPosition()[0];
                float pos1 = line.getPosition()[1];
                float pos2 = line.getPosition()[2];

                // Scaling starts only when both fingers lie strictly inside the same band; a pinch
                // that straddles a line, or a finger exactly on a line, is not handled. For
                // example, with lines at -0.5, 0 and 0.5, fingers at -0.2 and -0.1 pick texture1.
                if (y1 < pos0 && y2 < pos0) {
                    scalingTexture = texture0;
                } else if (y1 > pos0 && y2 > pos0 && y1 < pos1 && y2 < pos1) {
                    scalingTexture = texture1;
                } else if (y1 > pos1 && y2 > pos1 && y1 < pos2 && y2 < pos2) {
                    scalingTexture = texture2;
                } else if (y1 > pos2 && y2 > pos2) {
                    scalingTexture = texture3;
                } else return false;
                scalingTexture.onMultiTouchStart(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (scalingTexture != null)
                    scalingTexture.onMultiTouchEnd(ev);
                scalingTexture = null;
                break;
            // Moves are forwarded only if a pointer-down picked a texture; otherwise the event is
            // reported unhandled.
            case MotionEvent.ACTION_MOVE:
                if (scalingTexture != null)
                    scalingTexture.onMultiTouchMove(ev);
                else return false;
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected boolean onSingleTouch(MotionEvent ev) {
        boolean result = false;
        // In line-editing mode the line receives the raw action and the y coordinate mapped to
        // [-1, 1], and its return value decides whether the event is consumed.
        if (isLineVisible) {
            result = line.onTouch(ev.getAction(), touchToScreen(ev));
        } else {

            // getAction() is compared without masking here, so pointer actions fall into the
            // default branch and are consumed without effect.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    result = true;
                    float shift = touchToScreen(ev.getY());
                    float pos0 = line.getPosition()[0];
                    float pos1 = line.getPosition()[1];
                    float pos2 = line.getPosition()[2];

                    // Comparisons are strict, so a touch landing exactly on a line position
                    // selects no texture and returns false.
                    if (shift < pos0) {
                        movingTexture = texture0;
                        // The x coordinate goes through the same touchToScreen mapping as y, so it
                        // is scaled by mPixelHeight as well.
                        movingTexture.onSingleTouchStart(touchToScreen(ev.getX()), touchToScreen(ev.getY()));
                    } else if (shift > pos0 && shift < pos1) {
                        movingTexture = texture1;
                        movingTexture.onSingleTouchStart(touchToScreen(ev.getX()), touchToScreen(ev.getY()));
                    } else if (shift > pos1 && shift < pos2) {
                        movingTexture = texture2;
                        movingTexture.onSingleTouchStart(touchToScreen(ev.getX()), touchToScreen(ev.getY()));
                    } else if (shift > pos2) {
                        movingTexture = texture3;
                        movingTexture.onSingleTouchStart(touchToScreen(ev.getX()), touchToScreen(ev.getY()));
                    } else result = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    if (movingTexture != null) {
                        movingTexture.onSingleTouch(touchToScreen(ev.getX()), touchToScreen(ev.getY()));
                        result = true;
                    }
                    break;
                // Clearing the texture here ends the pan, so later moves are ignored until the
                // next ACTION_DOWN.
                case MotionEvent.ACTION_UP:
                    result = true;
                    movingTexture = null;
                    break;
                default:
                    result = true;
                    break;
            }
        }
        return result;
    }

    // Maps a touch coordinate into the [-1, 1] range.
    private float touchToScreen(float current){
        float step = 2f;
        // Doubles the scaled coordinate and shifts it down by one, then clamps it. For example, if
        // current times mPixelHeight is 0.25, the result is 0.5 − 1 = −0.5; values at or past
        // either end become exactly −1 or 1.
        float result = current * mPixelHeight * step - 1f;
        if (result >= 1f) result = 1f;
        if (result <= -1f) result = -1f;
        return result;
    }

    /**
     * Uses only the event's y coordinate, because the lines split the image vertically.
     */
    private float touchToScreen(MotionEvent ev) {
        return touchToScreen(ev.getY());
    }
}
