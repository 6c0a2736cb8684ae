/*
 * Blends three photos into one frame split by two horizontal lines, with a soft seam at each line
 * whose width is the blur value. The constructor loads three textures from paths and builds a
 * Line3 from the start positions. doDraw creates any texture not yet built, binds the three to
 * texture units 1–3, and uploads the line positions in texture space, using the locations fetched
 * in initParameters. Touches either move the line (when it is visible) or pan and pinch the photo
 * in the band where the touch landed. movingTexture and scalingTexture carry the photo being
 * dragged or pinched from one event to the next.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.renders.filters;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.Line3;
import com.jalnorio.splitpic.newproject.utils.openglutils.Texture;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class Filter3 extends BaseFilter {
    /**
     * Passes the two line uniforms and the blur through unchanged as varyings, leaves the position
     * as given, and forwards one coordinate pair per photo so each photo can be panned or scaled
     * on its own.
     */
    public static final String FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;"
            + "attribute vec4 inputTextureCoordinate;"

            + "attribute vec4 aPhotoCoord0;"
            + "attribute vec4 aPhotoCoord1;"
            + "attribute vec4 aPhotoCoord2;"

            + "uniform vec2 uLinePosition0;"
            + "uniform vec2 uLinePosition1;"
            + "uniform float uLineBlur;"

            + "varying vec2 textureCoordinate;"
            + "varying vec2 vPhotoCoord0;"
            + "varying vec2 vPhotoCoord1;"
            + "varying vec2 vPhotoCoord2;"

            + "varying vec2 vLinePosition0;"
            + "varying vec2 vLinePosition1;"
            + "varying float vLineBlur;"

            + "void main() {"
                + "\tvLinePosition0 = uLinePosition0;"
                + "\tvLinePosition1 = uLinePosition1;"
                + "\tvLineBlur = uLineBlur;"
                + "   gl_Position = position;"
                + "   textureCoordinate = inputTextureCoordinate.xy;"
                + "   vPhotoCoord0 = aPhotoCoord0.xy;"
                + "   vPhotoCoord1 = aPhotoCoord1.xy;"
                + "   vPhotoCoord2 = aPhotoCoord2.xy;"
            + "}";

    public static final String FILTER_FRAGMENT_SHADER = ""
            + "precision mediump float;"
            + "varying vec2 textureCoordinate;"

            + "uniform sampler2D inputImageTexture;"
            + "uniform sampler2D photoTexture0;"
            + "uniform sampler2D photoTexture1;"
            + "uniform sampler2D photoTexture2;"

            + "varying vec2 vLinePosition0;"
            + "varying vec2 vLinePosition1;"
            + "varying vec2 vPhotoCoord0;"
            + "varying vec2 vPhotoCoord1;"
            + "varying vec2 vPhotoCoord2;"
            + "varying float vLineBlur;"

            + "void main() {"
                + "\tvec4 photoColor0 = texture2D(photoTexture0, vPhotoCoord0);"
                + "\tvec4 photoColor1 = texture2D(photoTexture1, vPhotoCoord1);"
                + "\tvec4 photoColor2 = texture2D(photoTexture2, vPhotoCoord2);"
            + "   float alpha0 = smoothstep(vLinePosition0.y - vLineBlur, vLinePosition0.y + vLineBlur, textureCoordinate.y);"
            + "   float oneMinusAlpha0 = 1.0 - alpha0;"
            + "   float alpha1 = smoothstep(vLinePosition1.y - vLineBlur, vLinePosition1.y + vLineBlur, textureCoordinate.y);"
            + "   float oneMinusAlpha1 = 1.0 - alpha1;"
             + "\tgl_FragColor = (photoColor0 * oneMinusAlpha0) + (photoColor1 * alpha0);"
             + "\tgl_FragColor = (gl_FragColor * oneMinusAlpha1) + (photoColor2 * alpha1);"
            + "}";

    private Context mContext;

    /**
     * Uniform locations for the two line heights and the blur, filled by initParameters.
     */
    private int mGLuPosition0;
    private int mGLuPosition1;
    private int mGLuBlur;

    private Texture texture0;
    private Texture texture1;
    private Texture texture2;
    /**
     * Sampler uniform locations; the Coord fields below hold attribute locations, not uniforms.
     */
    private int mGLuTexture0;
    private int mGLuTexture1;
    private int mGLuTexture2;
    private int mGLuTextureCoord0;
    private int mGLuTextureCoord1;
    private int mGLuTextureCoord2;

    private Line3 line;
    private float mLineBlur;
    /**
     * When true, the line is drawn and single touches move it, while multi-touch is ignored; when
     * false, touches pan or pinch photos.
     */
    private boolean isLineVisible = false;
    /**
     * Photo being dragged by one finger, set on ACTION_DOWN and cleared on ACTION_UP or when a
     * pinch starts.
     */
    private Texture movingTexture;
    /**
     * Photo being pinched, set on ACTION_POINTER_DOWN and cleared on ACTION_POINTER_UP.
     */
    private Texture scalingTexture;

    /**
     * paths needs at least three entries, or get throws IndexOutOfBoundsException; any entries
     * past the third are ignored.
     */
    public Filter3(Context context, ArrayList<String> paths, float[] startLinePositions) {
        super(FILTER_VERTEX_SHADER, FILTER_FRAGMENT_SHADER);
        this.mContext = context;

        texture0 = new Texture(paths.get(0));
        texture1 = new Texture(paths.get(1));
        texture2 = new Texture(paths.get(2));

        line = new Line3(startLinePositions);
    }

    @Override
    public void onInit() {
        super.onInit();

        // Clears the flag so the locations are fetched again, and hides the line after a re-init.
        mParamsInitialized = false;
        isLineVisible = false;

        // doDraw re-initializes any texture whose getName() is negative, so the GL textures are
        // rebuilt on the next frame.
        texture0.delete();
        texture1.delete();
        texture2.delete();
    }

    @Override
    public void onInitialized() {
        line.init(mContext);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);

        // The line overlay needs the output size to draw and hit-test itself.
        line.setSize(width, height);
    }

    @Override
    public void initParameters() {
        mGLuPosition0 = GLES20.glGetUniformLocation(mGLProgId, "uLinePosition0");
        mGLuPosition1 = GLES20.glGetUniformLocation(mGLProgId, "uLinePosition1");
        mGLuBlur = GLES20.glGetUniformLocation(mGLProgId, "uLineBlur");

        mGLuTexture0 = GLES20.glGetUniformLocation(mGLProgId, "photoTexture0");
        mGLuTextureCoord0 = GLES20.glGetAttribLocation(mGLProgId, "aPhotoCoord0");

        mGLuTexture1 = GLES20.glGetUniformLocation(mGLProgId, "photoTexture1");
        mGLuTextureCoord1 = GLES20.glGetAttribLocation(mGLProgId, "aPhotoCoord1");

        mGLuTexture2 = GLES20.glGetUniformLocation(mGLProgId, "photoTexture2");
        mGLuTextureCoord2 = GLES20.glGetAttribLocation(mGLProgId, "aPhotoCoord2");

        mParamsInitialized = true;
    }

    @Override
    public void doDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {

        if (texture0 != null) {
            // Textures are created inside the draw call, where a GL context is current, with the
            // device's maximum texture size as the limit.
            if (texture0.getName() < 0) {
                int[] maxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
                texture0.init(maxTextureSize[0]);
            }

            // Each photo gets its own unit, 1 to 3. The integer given to glUniform1i must match
            // the unit chosen by glActiveTexture.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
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

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 2);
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

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2.getName());
            GLES20.glUniform1i(mGLuTexture2, 3);
            texture2.setTextureCoords(mGLuTextureCoord2);
        }

        // Index 0 is the boundary between photo 0 and photo 1, and index 1 is the boundary between
        // photo 1 and photo 2, matching the band tests in the touch handlers.
        float[] position = line.getPosition();

        // Line positions are mapped from [-1, 1] to texture space [0, 1]
        GLES20.glUniform2f(mGLuPosition0, 0.0f, (position[0] + 1.0f) / 2.0f);
        // For example, a line at -1 maps to 0.0, a line at 0 to 0.5, and a line at 1 to 1.0.
        GLES20.glUniform2f(mGLuPosition1, 0.0f, (position[1] + 1.0f) / 2.0f);
        // mLineBlur stays 0.0 until setBlur is called.
        GLES20.glUniform1f(mGLuBlur, mLineBlur);
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        // Only delegates; the uniforms are set in doDraw.
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawLine(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The line overlay is drawn only while it is visible.
        if (isLineVisible) {
            line.draw();
        }
    }

    @Override
    public void setLineVisible(boolean visible) {
        isLineVisible = visible;
    }

    @Override
    public void setBlur(float blur) {
        mLineBlur = blur;
    }

    @Override
    public void setLinePositions(float[] position) {
        // The line keeps the positions, and doDraw reads them back every frame, so a change shows
        // on the next draw.
        line.setPosition(position);
    }

    @Override
    public float[] getLinePositions() {
        return line.getPosition();
    }

    @Override
    public void setDesiredTextureSize(int width, int height) {
        // All three photos get the same desired size.
        texture0.setDesiredSize(width, height);
        texture1.setDesiredSize(width, height);
        texture2.setDesiredSize(width, height);
    }

    @Override
    protected boolean onMultiTouch(MotionEvent event) {
        // While the line is shown, pinches are not handled and the event is reported as
        // unconsumed.
        if (isLineVisible) {
            return false;
        }

        // ACTION_MASK strips the pointer-index bits so pointer down and up events match their
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch cancels any one-finger drag in progress.
                movingTexture = null;

                float y1, y2;
                try {
                    // getY(1) throws IllegalArgumentException if the second pointer index is
                    // missing; the pinch is then dropped and the line is hidden.
                    y1 = touchToScreen(event.getY(0));
                    y2 = touchToScreen(event.getY(1));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    isLineVisible = false;
                    return false;
                }

                float linePosition0 = line.getPosition()[0];
                float linePosition1 = line.getPosition()[1];

                // Both fingers must lie strictly inside the same band. For example, with lines at
                // -0.3 and 0.4, fingers at -0.5 and -0.8 pinch photo 0. Fingers on opposite sides
                // of a line, or exactly on one, start no pinch.
                if (y1 < linePosition0 && y2 < linePosition0) {
                    scalingTexture = texture0;
                    scalingTexture.onMultiTouchStart(event);
                } else
                    if (y1 > linePosition0 && y2 > linePosition0 && y1 < linePosition1 && y2 < linePosition1) {
                        scalingTexture = texture1;
                        scalingTexture.onMultiTouchStart(event);
                    } else
                        if (y1 > linePosition1 && y2 > linePosition1) {
                            scalingTexture = texture2;
                            scalingTexture.onMultiTouchStart(event);
                        } else {
                            return false;
                        }

                break;

            case MotionEvent.ACTION_MOVE:
                // Moves without an active pinch are reported as unconsumed.
                if (scalingTexture != null) {
                    scalingTexture.onMultiTouchMove(event);
                } else {
                    return false;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (scalingTexture != null) {
                    scalingTexture.onMultiTouchEnd(event);
                }

                // Cleared even if no pinch was active, so the next ACTION_MOVE finds no pinch.
                scalingTexture = null;
                break;

            default:
                return false;
        }

        return true;
    }

    @Override
    protected boolean onSingleTouch(MotionEvent event) {
        // The touch's vertical position is converted to screen space before it is handed to the
        // line.
        if (isLineVisible) {
            return line.onTouch(event.getAction(), touchToScreen(event));
        }

       switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float curY = touchToScreen(event.getY());
                float linePosition0 = line.getPosition()[0];
                float linePosition1 = line.getPosition()[1];
                // The same bands as for pinching, tested with the finger's vertical position. A
                // touch exactly on a line starts no drag.
                if (curY < linePosition0) {
                    movingTexture = texture0;
                    movingTexture.onSingleTouchStart(touchToScreen(event.getX()), touchToScreen(event.getY()));
                } else if (curY > linePosition0 && curY < linePosition1) {
                    movingTexture = texture1;
                    movingTexture.onSingleTouchStart(touchToScreen(event.getX()), touchToScreen(event.getY()));
                } else if (curY > linePosition1) {
                    movingTexture = texture2;
                    movingTexture.onSingleTouchStart(touchToScreen(event.getX()), touchToScreen(event.getY()));
                } else {
                    return false;
                }

                break;

            case MotionEvent.ACTION_UP:
                // Ending the drag makes later moves unconsumed until the next ACTION_DOWN.
                movingTexture = null;
                break;

            case MotionEvent.ACTION_MOVE:
                if (movingTexture != null) {
                    // Each move passes the converted position to the photo picked on ACTION_DOWN.
                    movingTexture.onSingleTouch(touchToScreen(event.getX()), touchToScreen(event.getY()));
                } else {
                    return false;
                }

                break;

            default:
                // Other actions are consumed without effect.
                break;
        }

        return true;
    }

    // Converts a touch coordinate to screen space, clamped to [-1, 1]
    private float touchToScreen(float y) {
        // mPixelHeight comes from BaseFilter. For example, with mPixelHeight 0.001, an input of
        // 750 gives 0.5, and an input of 0 gives -1. Results beyond the range are clamped to -1 or
        // 1.
        y = y * mPixelHeight * 2 - 1;
        if (y >= 1) {
            y = 1;
        }

        if (y <= -1) {
            y = -1;
        }

        return y;
    }

    /**
     * Converts only the event's vertical coordinate.
     */
    private float touchToScreen(MotionEvent event) {
        return touchToScreen(event.getY());
    }
}
