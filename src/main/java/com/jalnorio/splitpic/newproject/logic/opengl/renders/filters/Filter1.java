/*
 * Renders two photos split by one horizontal line that the user can move, and routes touches to
 * either the line or one of the photos. The constructor builds both Texture objects and a Line1.
 * doDraw creates each texture on first use, binds it to its own texture unit and loads the line
 * position and blur into the shader. The fragment shader then cross-fades the photos around that
 * line. Touches go to the line only while it is visible; otherwise the touch position picks which
 * photo is dragged or scaled, so isLineVisible decides which half of the touch logic runs.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.renders.filters;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.Line1;
import com.jalnorio.splitpic.newproject.utils.openglutils.Texture;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class Filter1 extends BaseFilter {

    /**
     * Passes position and texture coordinates straight through, and copies the line uniforms into
     * varyings so the fragment stage can read them for every pixel.
     */
    public static final String FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;" +
            "attribute vec4 inputTextureCoordinate;" +
            "attribute vec4 aPhotoCoord0;" +
            "attribute vec4 aPhotoCoord1;" +
            "uniform vec2 uLinePosition;" +
            "uniform float uLineBlur;" +
            "varying vec2 textureCoordinate;" +
            "varying vec2 vPhotoCoord0;" +
            "varying vec2 vPhotoCoord1;" +
            "varying vec2 vLinePosition;" +
            "varying float vLineBlur;" +
            "void main() {" +
            "\tvLinePosition = uLinePosition;" +
            "\tvLineBlur = uLineBlur; " +
            "  gl_Position = position; " +
            "  textureCoordinate = inputTextureCoordinate.xy; " +
            "  vPhotoCoord0 = aPhotoCoord0.xy; " +
            "  vPhotoCoord1 = aPhotoCoord1.xy;" +
            "}";


    /**
     * Blends the two photos along textureCoordinate.y. With the line at 0.25 and blur 0.05, pixels
     * below 0.2 show only photoColor0, pixels above 0.3 show only photoColor1, and the band
     * between them mixes the two smoothly.
     */
    public static final String FILTER_FRAGMENT_SHADER = "precision mediump float;" +
            "" +
            "varying vec2 textureCoordinate;" +
            "" +
            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D photoTexture0;" +
            "uniform sampler2D photoTexture1;" +
            "varying vec2 vLinePosition;" +
            "" +
            "varying vec2 vPhotoCoord0;" +
            "varying vec2 vPhotoCoord1;" +
            "varying float vLineBlur;" +
            "" +
            "void main() {" +
            "\tvec4 photoColor0 = texture2D(photoTexture0, vPhotoCoord0);" +
            "\tvec4 photoColor1 = texture2D(photoTexture1, vPhotoCoord1); " +
            "  float alpha = smoothstep(vLinePosition.y - vLineBlur, vLinePosition.y + vLineBlur, textureCoordinate.y); " +
            "  float oneMinusAlpha = 1.0 - alpha;" +
            "\tgl_FragColor = (photoColor0 * oneMinusAlpha) + (photoColor1 * alpha);" +
            "}";

    /**
     * texture0 is drawn where y is below the line and texture1 where it is above; the touch
     * handlers use the same split to choose a photo.
     */
    private Texture texture0;
    private Texture texture1;

    /**
     * These uniform and attribute locations are only valid once initParameters has run against
     * mGLProgId.
     */
    private int mGLuTexture0;
    private int mGLuTextureCoord0;

    private int mGLuTexture1;
    private int mGLuTextureCoord1;

    private int mGLuPosition;
    private int mGLuBlur;

    /**
     * Photo currently being dragged with one finger or scaled with two. Each is set on the down
     * event and cleared on up, so a null value means no gesture is in progress.
     */
    private Texture movingTexture;
    private Texture scalingTexture;

    private Line1 line;

    /**
     * Half-width of the blend band in shader texture units (0 to 1), sent unchanged as uLineBlur.
     */
    private float mLineBlur;
    private boolean isLineVisible = false;

    private Context mContext;

    /**
     * src must hold at least two paths and linePositions at least one value. That value is the
     * line's start position, in the same [-1,1] range that touchToScreen returns.
     */
    public Filter1(Context context, ArrayList<String> src, float[] linePositions) {
        super(FILTER_VERTEX_SHADER, FILTER_FRAGMENT_SHADER);
        this.mContext = context;
        // Only the Texture objects are built here; their init call waits until doDraw.
        texture0 = new Texture(src.get(0));
        texture1 = new Texture(src.get(1));
        line = new Line1(linePositions[0]);
    }

    /**
     * Resets state for a fresh program: parameters must be looked up again, the line is hidden,
     * and both textures are deleted so doDraw can rebuild them.
     */
    public void onInit() {
        super.onInit();
        mParamsInitialized = false;
        isLineVisible = false;
        texture0.delete();
        texture1.delete();
    }


    @Override
    public void onInitialized() {
        // The line overlay needs the Context to initialise, so it is set up only after the filter
        // itself.
        line.init(mContext);
    }

    @Override
    public void onOutputSizeChanged(int w, int h) {
        super.onOutputSizeChanged(w, h);
        // Keeps the line overlay the same size as the output.
        line.setSize(w, h);
    }

    @Override
    public void initParameters() {
        // Looks up every location this filter writes in doDraw and then sets mParamsInitialized,
        // which onInit clears again.
        mGLuPosition = GLES20.glGetUniformLocation(mGLProgId, "uLinePosition");
        mGLuBlur = GLES20.glGetUniformLocation(mGLProgId, "uLineBlur");

        mGLuTexture0 = GLES20.glGetUniformLocation(mGLProgId, "photoTexture0");
        mGLuTextureCoord0 = GLES20.glGetAttribLocation(mGLProgId, "aPhotoCoord0");

        mGLuTexture1 = GLES20.glGetUniformLocation(mGLProgId, "photoTexture1");
        mGLuTextureCoord1 = GLES20.glGetAttribLocation(mGLProgId, "aPhotoCoord1");

        mParamsInitialized = true;
    }

    @Override
    public void doDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {

        // A negative name means the texture has not been created yet, so it is initialised here on
        // first draw.
        if (texture0 != null) {
            if (texture0.getName() < 0) {
                int[] temp = new int[1];
                // Queries the device's maximum texture dimension and passes it to init.
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, temp, 0);
                texture0.init(temp[0]);
            }
            // texture0 uses unit 1 and texture1 uses unit 2. The sampler uniform is given the unit
            // index, not the texture name.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture0.getName());
            GLES20.glUniform1i(mGLuTexture0, 1);
            texture0.setTextureCoords(mGLuTextureCoord0);
        }

        if (texture1 != null) {
            if (texture1.getName() < 0) {
                int[] temp = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, temp, 0);
                texture1.init(temp[0]);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture1.getName());
            GLES20.glUniform1i(mGLuTexture1, 2);
            texture1.setTextureCoords(mGLuTextureCoord1);
        }

        // Maps the line position from the [-1,1] range to the shader's [0,1] range, so -0.5
        // becomes 0.25. Only the y component is read by the fragment shader.
        GLES20.glUniform2f(mGLuPosition, 0, (1 + line.getPosition()) / 2F);
        GLES20.glUniform1f(mGLuBlur, mLineBlur);
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawLine(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (isLineVisible) {
            line.draw();
        }
    }

    public void setLineVisible(boolean visibility) {
        isLineVisible = visibility;
    }

    @Override
    public void setBlur(float blur) {
        mLineBlur = blur;
    }

    @Override
    public void setLinePositions(float[] lines) {
        line.setPosition(lines[0]);
    }

    @Override
    public float[] getLinePositions() {
        return new float[]{line.getPosition()};
    }


    @Override
    public void setDesiredTextureSize(int width, int height) {
        texture0.setDesiredSize(width, height);
        texture1.setDesiredSize(width, height);
    }

    @Override
    protected boolean onMultiTouch(MotionEvent ev) {

        // Photos can be scaled only while the line is hidden; while it is visible, multi-touch is
        // declined.
        if (!isLineVisible) {

            // The mask strips the pointer index bits so that POINTER_DOWN and POINTER_UP match for
            // any finger.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Dropping the drag target stops a one-finger drag once a second finger lands.
                    movingTexture = null;
                    float y0 = touchToScreen(ev.getY(0));
                    float y1 = touchToScreen(ev.getY(1));
                    float linePosition = line.getPosition();
                    // Both fingers must be on the same side of the line. If they straddle it or
                    // one lies exactly on it, no photo is scaled and false is returned.
                    if (y0 < linePosition && y1 < linePosition) {
                        scalingTexture = texture0;
                        scalingTexture.onMultiTouchStart(ev);
                    } else if (y0 > linePosition && y1 > linePosition) {
                        scalingTexture = texture1;
                        scalingTexture.onMultiTouchStart(ev);
                    } else {
                        return false;
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (scalingTexture != null) {
                        scalingTexture.onMultiTouchMove(ev);
                    } else {
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if (scalingTexture != null) {
                        scalingTexture.onMultiTouchEnd(ev);
                    }
                    // Any finger lifting ends the scaling gesture.
                    scalingTexture = null;
                    break;
                default:
                    return false;
            }

        } else {
            return false;
        }

        return true;
    }

    @Override
    protected boolean onSingleTouch(MotionEvent ev) {

        boolean handled = true;

        if (isLineVisible) {
            // While the line is visible, every single-touch event goes to the line with its y
            // converted to [-1,1], and the line's answer becomes the result.
            handled = line.onTouch(ev.getAction(), touchToScreen(ev));
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float y0 = touchToScreen(ev.getY());
                    float linePosition = line.getPosition();
                    // A touch exactly on the line selects neither photo and returns false.
                    if (y0 < linePosition) {
                        movingTexture = texture0;
                        movingTexture.onSingleTouchStart(touchToScreen(ev.getX()), touchToScreen(ev.getY()));
                    } else if (y0 > linePosition) {
                        movingTexture = texture1;
                        movingTexture.onSingleTouchStart(touchToScreen(ev.getX()), touchToScreen(ev.getY()));
                    } else {
                        return false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    movingTexture = null;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (movingTexture != null) {
                        // Moves the drag target with both coordinates converted through
                        // touchToScreen.
                        movingTexture.onSingleTouch(touchToScreen(ev.getX()), touchToScreen(ev.getY()));
                    } else {
                        return false;
                    }
                    break;
            }


        }
        // Actions not listed above, such as ACTION_CANCEL, leave movingTexture unchanged and still
        // report true.
        return handled;
    }

    private float touchToScreen(float y) {
        // Converts a touch coordinate to [-1,1] and clamps the result. If mPixelHeight * y is
        // 0.75, pos is 0.5; if the product is 0 or less, pos is -1.
        float pos = mPixelHeight * y * 2 - 1;
        if (pos >= 1) pos = 1;
        if (pos <= -1) pos = -1;
        return pos;
    }

    private float touchToScreen(MotionEvent ev) {
        return touchToScreen(ev.getY());
    }
}
