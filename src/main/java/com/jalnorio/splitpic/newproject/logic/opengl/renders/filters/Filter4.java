/*
 * Composites four photos side by side as vertical strips divided by three movable lines, blending
 * across each line over a blur width. The fragment shader samples each photo at its own
 * coordinates and layers the photos left to right with smoothstep weights. Line positions are held
 * by Line4 in the [-1, 1] range and mapped to [0, 1] in doDraw before upload. While the line
 * overlay is visible, touches go to it; otherwise they go to the strip under the finger, whose
 * Texture is panned by one finger or scaled by two. onInit deletes the textures, and doDraw
 * re-creates any texture whose name is negative.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.renders.filters;

import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.Line4;
import com.jalnorio.splitpic.newproject.utils.openglutils.Texture;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class Filter4 extends BaseFilter {

    /**
     * The line and blur uniforms are copied unchanged into varyings, so every fragment in a draw
     * sees the same three positions and blur; the shader reads only the x of each position.
     */
    public static final String FILTER_VERTEX_SHADER =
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
                    "\tvLinePosition0 = uLinePosition0;" +
                    "\tvLinePosition1 = uLinePosition1;" +
                    "\tvLinePosition2 = uLinePosition2;" +
                    "\tvLineBlur = uLineBlur;" +
                    "   gl_Position = position;" +
                    "   textureCoordinate = inputTextureCoordinate.xy;" +
                    "   vPhotoCoord0 = aPhotoCoord0.xy;" +
                    "   vPhotoCoord1 = aPhotoCoord1.xy;" +
                    "   vPhotoCoord2 = aPhotoCoord2.xy;" +
                    "   vPhotoCoord3 = aPhotoCoord3.xy;" +
                    "}";

    /**
     * Each alpha is 0 left of its line and 1 right of it, ramping over twice the blur width. Each
     * later line overrides everything to its right, so the strips come out in order when the
     * positions ascend. With lines at 0.25, 0.5 and 0.75, a small blur and a pixel at x 0.6,
     * alpha0 and alpha1 are 1 and alpha2 is 0, so the pixel shows photoColor2.
     */
    public static final String FILTER_FRAGMENT_SHADER =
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
                    "\tvec4 photoColor0 = texture2D(photoTexture0, vPhotoCoord0);" +
                    "\tvec4 photoColor1 = texture2D(photoTexture1, vPhotoCoord1);" +
                    "\tvec4 photoColor2 = texture2D(photoTexture2, vPhotoCoord2);" +
                    "\tvec4 photoColor3 = texture2D(photoTexture3, vPhotoCoord3);" +

                    "   float alpha0 = smoothstep(vLinePosition0.x - vLineBlur, vLinePosition0.x + vLineBlur, textureCoordinate.x);" +
                    "   float oneMinusAlpha0 = 1.0 - alpha0;" +
                    "   float alpha1 = smoothstep(vLinePosition1.x - vLineBlur, vLinePosition1.x + vLineBlur, textureCoordinate.x);" +
                    "   float oneMinusAlpha1 = 1.0 - alpha1;" +
                    "   float alpha2 = smoothstep(vLinePosition2.x - vLineBlur, vLinePosition2.x + vLineBlur, textureCoordinate.x);" +
                    "   float oneMinusAlpha2 = 1.0 - alpha2;" +
                    "\tgl_FragColor = (photoColor0 * oneMinusAlpha0) + (photoColor1 * alpha0);" +
                    "\tgl_FragColor = (gl_FragColor * oneMinusAlpha1) + (photoColor2 * alpha1);" +
                    "\tgl_FragColor = (gl_FragColor * oneMinusAlpha2) + (photoColor3 * alpha2);" +
                    "}";

    private Context mContext;

    /**
     * Uniform locations for the three line positions and the blur, looked up in initParameters.
     */
    private int mGLuPosition0;
    private int mGLuPosition1;
    private int mGLuPosition2;
    private int mGLuBlur;

    private int mGLuTexture0;
    /**
     * Despite the u prefix, the TextureCoord fields hold attribute locations for aPhotoCoord0 to
     * aPhotoCoord3, passed to Texture.setTextureCoords in doDraw.
     */
    private int mGLuTextureCoord0;
    private int mGLuTexture1;
    private int mGLuTextureCoord1;
    private int mGLuTexture2;
    private int mGLuTextureCoord2;
    private int mGLuTexture3;
    private int mGLuTextureCoord3;

    /**
     * Lines visible means touches edit the lines; hidden means touches pan or scale the photos.
     */
    private boolean isLineVisible = false;

    /**
     * Half-width of the blend zone in [0, 1] texture space; GLSL leaves smoothstep undefined when
     * both edges are equal, so only a positive value gives a defined result.
     */
    private float mLineBlur;

    private Line4 line;

    private Texture texture0;
    private Texture texture1;
    private Texture texture2;
    private Texture texture3;

    /**
     * Targets of the gesture in progress; null means no one-finger pan or two-finger pinch is
     * active.
     */
    private Texture movingTexture;
    private Texture scalingTexture;

    /**
     * paths must hold at least four entries, one per strip in left-to-right order.
     */
    public Filter4(Context context, ArrayList<String> paths, float[] linePositions) {
        // Compiles this class's own shader pair through the base filter; the photo textures are
        // only described here and get no GL storage until the first draw.
        super(FILTER_VERTEX_SHADER, FILTER_FRAGMENT_SHADER);
        mContext = context;
        texture0 = new Texture(paths.get(0));
        texture1 = new Texture(paths.get(1));
        texture2 = new Texture(paths.get(2));
        texture3 = new Texture(paths.get(3));
        // Line positions must be in the [-1, 1] space, since touch x values from touchToScreen are
        // compared directly against them.
        line = new Line4(linePositions);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The flag is cleared here and set again only at the end of initParameters, so the
        // locations are looked up afresh against the program set up by super.onInit. The lines are
        // hidden again as well.
        mParamsInitialized = false;
        isLineVisible = false;
        // Deleting here pairs with doDraw, which re-creates a texture whose name is negative, so
        // the photos are uploaded again in the new GL context.
        texture0.delete();
        texture1.delete();
        texture2.delete();
        texture3.delete();
    }

    @Override
    public void onInitialized() {
        // The overlay sets up its own GL resources only after the filter itself is initialized.
        line.init(mContext);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The overlay gets the same output size as the filter so its drawing matches the frame.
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

    /**
     * Runs before the draw call to bind the four photos and set the line uniforms; the position
     * and texture buffers are rewound so the base draw reads them from the start.
     */
    @Override
    public void doDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        cubeBuffer.position(0);
        textureBuffer.position(0);

        if(texture0 != null) {
            // A negative name means the photo has not been uploaded; it is loaded once, limited by
            // the device's GL_MAX_TEXTURE_SIZE, and later draws reuse it.
            if(texture0.getName() < 0) {
                int[] glMaxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, glMaxTextureSize, 0);
                texture0.init(glMaxTextureSize[0]);
            }
            // Photos use texture units 1 to 4, and each sampler uniform gets the same number as
            // its active unit; this method leaves unit 0 untouched.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture0.getName());
            GLES20.glUniform1i(mGLuTexture0, 1 + 0);
            texture0.setTextureCoords(mGLuTextureCoord0);
        }

        if(texture1 != null) {
            if(texture1.getName() < 0) {
                int[] glMaxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, glMaxTextureSize, 0);
                texture1.init(glMaxTextureSize[0]);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture1.getName());
            GLES20.glUniform1i(mGLuTexture1, 1 + 1);
            texture1.setTextureCoords(mGLuTextureCoord1);
        }

        if(texture2 != null) {
            if(texture2.getName() < 0) {
                int[] glMaxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, glMaxTextureSize, 0);
                texture2.init(glMaxTextureSize[0]);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + 2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2.getName());
            GLES20.glUniform1i(mGLuTexture2, 1 + 2);
            texture2.setTextureCoords(mGLuTextureCoord2);
        }

        if(texture3 != null) {
            if(texture3.getName() < 0) {
                int[] glMaxTextureSize = new int[1];
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, glMaxTextureSize, 0);
                texture3.init(glMaxTextureSize[0]);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + 3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture3.getName());
            GLES20.glUniform1i(mGLuTexture3, 1 + 3);
            texture3.setTextureCoords(mGLuTextureCoord3);
        }

        // Converts a line from [-1, 1] to the shader's [0, 1] space: a line at -0.5 becomes (-0.5
        // + 1) / 2 = 0.25.
        GLES20.glUniform2f(mGLuPosition0, (line.getPosition()[0] + 1.f) / 2.f, 0);
        GLES20.glUniform2f(mGLuPosition1, (line.getPosition()[1] + 1.f) / 2.f, 0);
        GLES20.glUniform2f(mGLuPosition2, (line.getPosition()[2] + 1.f) / 2.f, 0);
        GLES20.glUniform1f(mGLuBlur, mLineBlur);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawLine(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The overlay is drawn only while the lines are being edited; the blended image is drawn
        // either way.
        if (isLineVisible) {
            line.draw();
        }
    }

    @Override
    public void setLineVisible(boolean isVisible) {
        isLineVisible = isVisible;
    }

    @Override
    public void setBlur(float blur) {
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

    @Override
    public void setDesiredTextureSize(int textureWidth, int textureHeight) {
        // All four photos get the same target size.
        texture0.setDesiredSize(textureWidth, textureHeight);
        texture1.setDesiredSize(textureWidth, textureHeight);
        texture2.setDesiredSize(textureWidth, textureHeight);
        texture3.setDesiredSize(textureWidth, textureHeight);
    }

    @Override
    protected boolean onMultiTouch(MotionEvent event) {
        // While the lines are visible, two-finger input is left unhandled, so no photo is scaled.
        if(isLineVisible) return false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends any one-finger pan, so the pinch is the only active
                // gesture.
                movingTexture = null;
                float x1;
                float x2;
                try {
                    x1 = touchToScreen(event.getX(0));
                    x2 = touchToScreen(event.getX(1));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    isLineVisible = false;
                    return false;
                }
                float linePosition0 = line.getPosition()[0];
                float linePosition1 = line.getPosition()[1];
                float linePosition2 = line.getPosition()[2];
                // Both fingers must lie strictly inside one strip. Otherwise the last strip is
                // scaled: with lines at -0.5, 0 and 0.5, fingers at -0.8 and -0.2 straddle the
                // first line and select texture3.
                if(x1 < linePosition0 && x2 < linePosition0) {
                    scalingTexture = texture0;
                    scalingTexture.onMultiTouchStart(event);
                    return true;
                } else if (x1 > linePosition0 && x2 > linePosition0
                                && x1 < linePosition1 && x2 < linePosition1) {
                    scalingTexture = texture1;
                    scalingTexture.onMultiTouchStart(event);
                    return true;
                } else if (x1 > linePosition1 && x2 > linePosition1
                                && x1 < linePosition2  && x2 < linePosition2) {
                    scalingTexture = texture2;
                    scalingTexture.onMultiTouchStart(event);
                    return true;
                } else {
                    scalingTexture = texture3;
                    scalingTexture.onMultiTouchStart(event);
                    return true;
                }
            case MotionEvent.ACTION_MOVE:
                // Moves count only after a pinch started on a strip.
                if(scalingTexture != null) {
                    scalingTexture.onMultiTouchMove(event);
                    return true;
                }
                else return false;
            case MotionEvent.ACTION_POINTER_UP:
                if(scalingTexture != null) {
                    scalingTexture.onMultiTouchEnd(event);
                }
                // Cleared after every pointer lift, so a later move with one finger left is not
                // treated as a pinch.
                scalingTexture = null;
                return true;
        }
        return false;
    }

    @Override
    protected boolean onSingleTouch(MotionEvent event) {
        boolean result;
        if(isLineVisible) {
            // While the lines are visible, the overlay receives the action and the clamped x, and
            // its result is returned.
            result = line.onTouch(event.getAction(), touchToScreen(event));
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float x = touchToScreen(event.getX());
                    float linePosition0 = line.getPosition()[0];
                    float linePosition1 = line.getPosition()[1];
                    float linePosition2 = line.getPosition()[2];
                    // Strips are tested with strict comparisons, so a touch exactly on a line,
                    // such as x equal to linePosition0, fails every test and pans texture3.
                    if (x < linePosition0) {
                        movingTexture = texture0;
                        // Both coordinates are scaled by mPixelWidth and clamped to [-1, 1] before
                        // reaching the texture.
                        movingTexture.onSingleTouchStart(touchToScreen(event.getX()), touchToScreen(event.getY()));
                    } else if (x > linePosition0 && x < linePosition1) {
                        movingTexture = texture1;
                        movingTexture.onSingleTouchStart(touchToScreen(event.getX()), touchToScreen(event.getY()));
                    } else if (x > linePosition1 && x < linePosition2) {
                        movingTexture = texture2;
                        movingTexture.onSingleTouchStart(touchToScreen(event.getX()), touchToScreen(event.getY()));
                    } else {
                        movingTexture = texture3;
                        movingTexture.onSingleTouchStart(touchToScreen(event.getX()), touchToScreen(event.getY()));
                    }
                    result = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move is handled only after a down picked a strip; it is reported as
                    // unhandled otherwise.
                    if (movingTexture != null) {
                        movingTexture.onSingleTouch(touchToScreen(event.getX()), touchToScreen(event.getY()));
                        result = true;
                    } else result = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // Clearing the target ends the pan; later moves are ignored until the next
                    // down.
                    movingTexture = null;
                    result = true;
                    break;
                default:
                    // Other actions are reported as handled without changing state.
                    result = true;
                    break;
            }
        }
        return result;
    }

    // Maps a touch coordinate into the [-1, 1] range, clamped at both ends.
    private float touchToScreen(float x) {
        // The touch coordinate is scaled by mPixelWidth, doubled and shifted by -1, then clamped:
        // a product of 0.25 gives -0.5, and a product of 1.5 gives 2, clamped to 1.
        float result = mPixelWidth * x * 2.0f - 1;
        if(result >= 1.f) result = 1.f;
        if(result <= -1.f) result = -1.f;
        return result;
    }

    /**
     * Uses only the first pointer's x coordinate.
     */
    private float touchToScreen(MotionEvent event) {
        return touchToScreen(event.getX());
    }
}
