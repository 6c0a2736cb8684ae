/*
 * Renders three photos side by side, separated by two vertical lines that the user can move, and
 * routes touches to either the lines or one photo. The constructor builds three Texture objects
 * and a Line2 holding both line positions. Each doDraw creates any missing texture, binds the
 * three textures to units 1 to 3 and loads both line positions and the shared blur. The fragment
 * shader blends photo 0 into photo 1 at the first line, then blends that result into photo 2 at
 * the second. While the lines are hidden, the horizontal touch position picks which photo a drag
 * or pinch acts on. While they are visible, single touches go to Line2 instead. Touch and draw
 * therefore both depend on the two positions returned by line.getPosition().
 */
package com.jalnorio.splitpic.newproject.logic.opengl.renders.filters;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.Line2;
import com.jalnorio.splitpic.newproject.utils.openglutils.Texture;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class Filter2 extends BaseFilter {

    /**
     * Passes position and texture coordinates through unchanged, and copies both line positions
     * and the blur into varyings for the fragment stage.
     */
    public static final String FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;" +
            "attribute vec4 inputTextureCoordinate;" +
            "attribute vec4 aPhotoCoord0;" +
            "attribute vec4 aPhotoCoord1;" +
            "attribute vec4 aPhotoCoord2;" +
            "uniform vec2 uLinePosition0;" +
            "uniform vec2 uLinePosition1;" +
            "uniform float uLineBlur;" +
            "varying vec2 textureCoordinate;" +
            "varying vec2 vPhotoCoord0;" +
            "varying vec2 vPhotoCoord1;" +
            "varying vec2 vPhotoCoord2;" +
            "varying vec2 vLinePosition0;" +
            "varying vec2 vLinePosition1;" +
            "varying float vLineBlur;" +
            "" +
            "void main() {" +
            "\tvLinePosition0 = uLinePosition0;" +
            "\tvLinePosition1 = uLinePosition1;" +
            "\tvLineBlur = uLineBlur; " +
            "  gl_Position = position; " +
            "  textureCoordinate = inputTextureCoordinate.xy; " +
            "  vPhotoCoord0 = aPhotoCoord0.xy; " +
            "  vPhotoCoord1 = aPhotoCoord1.xy; " +
            "  vPhotoCoord2 = aPhotoCoord2.xy;" +
            "}";



    /**
     * Composites along textureCoordinate.x in two steps. With the lines at 0.25 and 0.75 and a
     * small blur, a pixel at x 0.5 gets alpha0 1 and alpha1 0, so it shows photo 1. A pixel at x
     * 0.9 gets alpha1 1, so it shows photo 2. The second line is blended over the result of the
     * first.
     */
    public static final String FILTER_FRAGMENT_SHADER = "precision mediump float;" +
            "" +
            "varying vec2 textureCoordinate;" +
            "" +
            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D photoTexture0;" +
            "uniform sampler2D photoTexture1;" +
            "uniform sampler2D photoTexture2;" +
            "varying vec2 vLinePosition0;" +
            "varying vec2 vLinePosition1;" +
            "" +
            "varying vec2 vPhotoCoord0;" +
            "varying vec2 vPhotoCoord1;" +
            "varying vec2 vPhotoCoord2;" +
            "varying float vLineBlur;" +
            "" +
            "void main() {" +
            "\tvec4 photoColor0 = texture2D(photoTexture0, vPhotoCoord0);" +
            "\tvec4 photoColor1 = texture2D(photoTexture1, vPhotoCoord1);" +
            "\tvec4 photoColor2 = texture2D(photoTexture2, vPhotoCoord2); " +
            "  float alpha0 = smoothstep(vLinePosition0.x - vLineBlur, vLinePosition0.x + vLineBlur, textureCoordinate.x); " +
            "  float oneMinusAlpha0 = 1.0 - alpha0; " +
            "  float alpha1 = smoothstep(vLinePosition1.x - vLineBlur, vLinePosition1.x + vLineBlur, textureCoordinate.x); " +
            "  float oneMinusAlpha1 = 1.0 - alpha1;" +
            "\tgl_FragColor = (photoColor0 * oneMinusAlpha0) + (photoColor1 * alpha0);" +
            "\tgl_FragColor = (gl_FragColor * oneMinusAlpha1) + (photoColor2 * alpha1);" +
            "}";

    /**
     * Left to right, these are the photos shown before the first line, between the two lines, and
     * after the second line.
     */
    private Texture texture0;
    private Texture texture1;
    private Texture texture2;

    /**
     * All of these are filled by initParameters and are meaningful only for the current mGLProgId.
     */
    private int mGLuTexture0;
    private int mGLuTextureCoord0;

    private int mGLuTexture1;
    private int mGLuTextureCoord1;

    private int mGLuTexture2;
    private int mGLuTextureCoord2;

    private int mGLuPosition0;
    private int mGLuPosition1;
    private int mGLuBlur;

    /**
     * Current one-finger drag target and two-finger scale target; null when no gesture is in
     * progress.
     */
    private Texture movingTexture;
    private Texture scalingTexture;


    private Context mContext;

    private Line2 line;

    /**
     * Half-width of both blend bands in shader texture units, shared by the two lines.
     */
    private float mLineBlur;
    private boolean isLineVisible = false;

    /**
     * src needs at least three paths, in left-to-right order. The position array is passed to
     * Line2 unchanged.
     */
    public Filter2(Context context, ArrayList<String> src, float[] position) {
        super(FILTER_VERTEX_SHADER, FILTER_FRAGMENT_SHADER);
        this.mContext = context;
        texture0 = new Texture(src.get(0));
        texture1 = new Texture(src.get(1));
        texture2 = new Texture(src.get(2));
        line = new Line2(position);
    }

    /**
     * Prepares a fresh program: the locations must be looked up again, the lines are hidden, and
     * all three textures are deleted so that doDraw re-creates them.
     */
    public void onInit() {
        super.onInit();
        mParamsInitialized = false;
        isLineVisible = false;
        texture0.delete();
        texture1.delete();
        texture2.delete();
    }


    @Override
    public void onInitialized() {
        // Line2 needs the Context, so it is set up after the filter has initialised.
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
        // Looks up each location doDraw writes, then marks the parameters as ready.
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

        // Rewinds both buffers so that any read from them starts at the first element.
        cubeBuffer.position(0);
        textureBuffer.position(0);

        if (texture0 != null) {
            // A negative name means the texture has not been created yet. It is created here with
            // the device's maximum texture size as the limit.
            if (texture0.getName() < 0) {
                int[] temp = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, temp, 0);
                texture0.init(temp[0]);
            }
            // Each photo gets its own unit, 1, 2 or 3. The sampler uniform takes that unit index,
            // not the texture name.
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

        if (texture2 != null) {
            if (texture2.getName() < 0) {
                int[] temp = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, temp, 0);
                texture2.init(temp[0]);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2.getName());
            GLES20.glUniform1i(mGLuTexture2, 3);
            texture2.setTextureCoords(mGLuTextureCoord2);
        }

        // Converts each line position from [-1,1] to [0,1] in the x component, for example 0.5
        // becomes 0.75. The fragment shader reads only .x.
        GLES20.glUniform2f(mGLuPosition0, (1 + line.getPosition()[0]) / 2F, 0);
        GLES20.glUniform2f(mGLuPosition1, (1 + line.getPosition()[1]) / 2F, 0);
        GLES20.glUniform1f(mGLuBlur, mLineBlur);
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawLine(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The line overlay is drawn only while the lines are shown.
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
        this.line.setPosition(lines);
    }

    @Override
    public float[] getLinePositions() {
        return this.line.getPosition();
    }


    @Override
    public void setDesiredTextureSize(int width, int height) {
        texture0.setDesiredSize(width, height);
        texture1.setDesiredSize(width, height);
        texture2.setDesiredSize(width, height);
    }


    @Override
    protected boolean onMultiTouch(MotionEvent ev) {
            // Photos can be scaled only while the lines are hidden.
            if (isLineVisible) {
                return false;
            }
            // The mask removes the pointer index so the pointer actions match whichever finger
            // triggered them.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Stops any one-finger drag as soon as a second finger arrives.
                    movingTexture = null;
                    float x0 = 0, x1 = 0;
                    // getX(1) throws IllegalArgumentException if the event holds fewer than two
                    // pointers. The gesture is then declined.
                    try {
                        x0 = touchToScreen(ev.getX(0));
                        x1 = touchToScreen(ev.getX(1));
                    }
                    catch(IllegalArgumentException e){
                        e.printStackTrace();
                        isLineVisible = false;
                        return false;
                    }
                    float linePosition0 = line.getPosition()[0];
                    float linePosition1 = line.getPosition()[1];

                    if (x0 < linePosition0 && x1 < linePosition0) {
                        scalingTexture = texture0;
                        scalingTexture.onMultiTouchStart(ev);
                    } else if (x0 > linePosition0 && x1 > linePosition0 && x0 < linePosition1 && x1 < linePosition1) {
                        scalingTexture = texture1;
                        scalingTexture.onMultiTouchStart(ev);
                    } else if (x0 > linePosition1 && x1 > linePosition1) {
                        scalingTexture = texture2;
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
                    // Lifting any finger ends the scaling gesture.
                    scalingTexture = null;
                    break;
                default:
                    return false;
            }

        return true;
    }

    @Override
    protected boolean onSingleTouch(MotionEvent ev) {

        boolean handled = true;

        if (isLineVisible) {
            // While the lines are visible, the action and the x converted to [-1,1] go to Line2,
            // and its answer is returned.
            handled = line.onTouch(ev.getAction(), touchToScreen(ev));
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float x = touchToScreen(ev.getX());
                    float linePosition0 = line.getPosition()[0];
                    float linePosition1 = line.getPosition()[1];
                    // The same regions as multi-touch apply, tested on a single x. A touch exactly
                    // on either line selects nothing and returns false.
                    if (x < linePosition0) {
                        movingTexture = texture0;
                        movingTexture.onSingleTouchStart(touchToScreen(ev.getX()), touchToScreen(ev.getY()));
                    } else if (x > linePosition0 && x < linePosition1) {
                        movingTexture = texture1;
                        movingTexture.onSingleTouchStart(touchToScreen(ev.getX()), touchToScreen(ev.getY()));
                    } else if (x > linePosition1) {
                        movingTexture = texture2;
                        movingTexture.onSingleTouchStart(touchToScreen(ev.getX()), touchToScreen(ev.getY()));
                    } else {
                        return false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Lifting the finger ends the drag.
                    movingTexture = null;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (movingTexture != null) {
                        // Moves the drag target with both coordinates converted to [-1,1].
                        movingTexture.onSingleTouch(touchToScreen(ev.getX()), touchToScreen(ev.getY()));
                    } else {
                        return false;
                    }
                    break;
            }
        }
        // Actions not matched above leave movingTexture unchanged and return true.
        return handled;
    }

    private float touchToScreen(float y) {
        // Scales by mPixelWidth, so x maps to [-1,1] with clamping. For example, if mPixelWidth *
        // y is 0.25, pos is -0.5; a product of 1 or more gives 1.
        float pos = mPixelWidth * y * 2 - 1;
        if (pos >= 1) pos = 1;
        if (pos <= -1) pos = -1;
        return pos;
    }

    private float touchToScreen(MotionEvent ev) {
        // Line2 and the region tests use only the horizontal coordinate, so only getX is converted
        // here.
        return touchToScreen(ev.getX());
    }
}
