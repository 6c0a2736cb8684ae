/*
 * Draws two horizontal divider lines over the camera image with one GL program and lets the user
 * drag them up and down. init must run first, to compile the program and keep the Context, and
 * setSize must run before the first draw, to build the quad buffers and the width-derived grab and
 * gap distances. The first draw then looks up the shader locations and uploads the div_vert
 * texture. Each draw renders the same thin full-width quad twice, shifted by a uniform holding
 * each line's coordinate. onTouch changes those coordinates, and getPosition and setPosition pass
 * them as a two-element array.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import com.jalnorio.splitpic.newproject.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class Line3 implements CameraLine {

    private Context context;
    private int mProgram;

    /**
     * The shader subtracts touch from y, so a uniform of 0.3 centres the line at y = -0.3 in clip
     * space. When mInvertY is set, draw negates the coordinate, which centres the line at +0.3
     * instead.
     */
    private final String LINE_VERTEX_SHADER =
            "attribute vec4 position;" +
            "attribute vec2 aTexcoord;" +
            "uniform float touch;" +
            "varying vec2 vTexcoord;" +
            "void main() {" +
            "   vTexcoord = aTexcoord;" +
            "   gl_Position = position;" +
             "\tgl_Position.y = gl_Position.y - touch;" +
            "}";

    public static final  String LINE_FRAGMENT_SHADER = ""
            + "precision mediump float;"
            + "uniform sampler2D inputImageTexture;"
            + "varying vec2 vTexcoord;"
            + "void main() {"
            + "\tgl_FragColor = texture2D(inputImageTexture, vTexcoord);"
            + "}";

    private int mGLAttribPosition = -1;
    private int mGLUniformTexture = -1;
    private int mGLUniformTouch = -1;
    private int mGLAttribTextureCoordinate = -1;

    /**
     * Set by createTexture during the first draw; draw binds it to texture unit 0 before each
     * frame's draw calls.
     */
    private int mTextureHandle;
    /**
     * size is half the line's thickness (5/width), grabRadius is the grab radius and minGap is
     * the smallest allowed gap between the lines. With width 1000 these are 0.005, 0.075 and 0.15.
     */
    private float size = 1f, grabRadius = 1f, minGap = 1f;
    /**
     * These are the same values that onTouch compares touch positions against. Dragging keeps
     * yCoord0 below yCoord1 - minGap, so yCoord0 is the smaller value.
     */
    private float yCoord0 = -0.3333f;
    private float yCoord1 = 0.3333f;


    /**
     * At most one of these is set, because grabbing one line clears the other flag and any event
     * that ends a drag clears both.
     */
    private boolean isInTouch0 = false;
    private boolean isInTouch1 = false;

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureBuffer;

    private boolean loaded = false;

    /**
     * When true, draw passes negated coordinates, so the lines appear mirrored about y = 0; touch
     * handling does not read this flag.
     */
    private boolean mInvertY = false;

    float[] mSquareVerticesData = { -0.1f, -1f, 0.0f,
            -0.1f,	1f,	0.0f,
            0.1f,	-1f,	0.0f,
            -0.1f,	1f,		0.0f,
            0.1f,	-1f,	0.0f,
            0.1f,	1f,		0.0f
    };

    float[] mTextureCoordinatesData = {1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f};

    public Line3() {
    }

    /**
     * position needs at least two entries. Nothing here checks order or spacing; only dragging
     * keeps the lines minGap apart.
     */
    public Line3(float[] position) {
        yCoord0 = position[0];
        yCoord1 = position[1];
    }

    public void setInvertY(boolean invertY){
        mInvertY = invertY;
    }

    /**
     * height is not used, and size comes from width alone. The quad spans x from -1 to 1 and y
     * from -size to size, drawn as two triangles that share the (-1, size) and (1, -size) corners.
     */
    public void setSize(int width, int height){
        this.size = 5f / width;
        this.grabRadius = size * 15f;
        this.minGap = size * 30f;

        float[] mSquareVerticesData = { -1f, -size, 0.0f,   -1f, size, 0.0f,
                                         1f, -size, 0.0f,   -1f, size, 0.0f,
                                         1f, -size, 0.0f,    1f, size, 0.0f};

        mVertexBuffer = ByteBuffer.allocateDirect(mSquareVerticesData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mVertexBuffer.put(mSquareVerticesData).position(0);

        // Here u follows y and v follows x, so the bitmap is sampled a quarter turn round. Its
        // top-to-bottom runs left to right along the line, and its width spans the line's
        // thickness.
        float[] mTextureCoordinatesData = {  1.0f, 0.0f,   0.0f, 0.0f,
                                             1.0f, 1.0f,   0.0f, 0.0f,
                                             1.0f, 1.0f,   0.0f, 1.0f  };

        mTextureBuffer = ByteBuffer.allocateDirect(mTextureCoordinatesData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mTextureBuffer.put(mTextureCoordinatesData).position(0);
    }


    /**
     * Makes GL calls, so a GL context must be current. The Context kept here is used later by
     * initParameters to decode the texture bitmap.
     */
    public void init(Context context){
        mProgram = OpenGlUtils.loadProgram(LINE_VERTEX_SHADER, LINE_FRAGMENT_SHADER);

        GLES20.glUseProgram(mProgram);

        this.context = context;
    }

    /**
     * Each call generates a new texture name and uploads the decoded resource, with NEAREST
     * minification, LINEAR magnification and edge clamping, and leaves the texture bound. The
     * bitmap can be recycled right away because texImage2D has already copied its pixels to GL.
     */
    public void createTexture(Context ctx, int resource) {
        int[] texture = new int[1];

        GLES20.glGenTextures(1,texture, 0);
        mTextureHandle=texture[0];
        // A row alignment of 1 lets bitmap rows of any byte width be read without padding.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Texture Maps
        final Bitmap textureBitmap;
        textureBitmap = BitmapFactory.decodeResource(ctx.getResources(), resource);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap, 0);
        textureBitmap.recycle();
    }


    /**
     * Runs once, from the first draw. loaded is set first so that later frames skip this work.
     */
    private void initParameters(){

        loaded = true;

        mGLAttribPosition = GLES20.glGetAttribLocation(mProgram, "position");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mProgram, "aTexcoord");
        mGLUniformTouch = GLES20.glGetUniformLocation(mProgram, "touch");
        mGLUniformTexture = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");

        createTexture(context, R.drawable.div_vert);
    }

    public void draw() {

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc (GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glUseProgram(mProgram);

        // This setup is deferred to the first frame, so the attribute lookups and the texture
        // upload happen in a frame's GL context.
        if (!loaded) initParameters();

        mVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 3, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);

        mTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        if (mTextureHandle >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }

        // The same six vertices are drawn twice, and only the touch uniform changes between the
        // calls, so each call places one line.
        if(mInvertY){
            GLES20.glUniform1f(mGLUniformTouch, -yCoord0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

            GLES20.glUniform1f(mGLUniformTouch, -yCoord1);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        } else {
            GLES20.glUniform1f(mGLUniformTouch, yCoord0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

            GLES20.glUniform1f(mGLUniformTouch, yCoord1);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }

        // The attribute arrays and the texture binding are reset, so later draws by other code do
        // not inherit them.
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Moves the horizontal lines by touch.
     * @return true - if the event was handled
     */

    public boolean onTouch(int action, float y){
        if (touchLine0(action, y))
            return true;
        else if(touchLine1(action, y))
            return true;
        else
            return false;

    }

    private boolean touchLine0(int action, float y) {
        if (isInTouch1)
            return false;

        else {
            if (action == MotionEvent.ACTION_DOWN) {
                if ((y < yCoord0 - grabRadius) || (y > yCoord0 + grabRadius)) {
                    return false;
                } else {
                    yCoord0 = y;
                    isInTouch0 = true;
                    isInTouch1 = false;
                    return true;
                }
            }
            else if (isInTouch0 && (action == MotionEvent.ACTION_MOVE)) {
                if (y >= yCoord1 - minGap) {
                    return true;
                } else {
                    yCoord0 = y;
                    return true;
                }
            }
            else {
                // Any other event, such as UP, CANCEL or a MOVE while no line is held, releases
                // both lines and leaves the event unhandled.
                isInTouch0 = false;
                isInTouch1 = false;
                return false;
            }
        }
    }

    /**
     * Works like touchLine0 but for the other line, which a MOVE must keep above yCoord0 + minGap.
     * A MOVE that fails this is consumed without moving the line.
     */
    private boolean touchLine1(int action, float y) {
        if (isInTouch0)
            return false;

        else {
            if (action == MotionEvent.ACTION_DOWN) {
                if ((y < yCoord1 - grabRadius) || (y > yCoord1 + grabRadius)) {
                    return false;
                } else {
                    yCoord1 = y;
                    isInTouch1 = true;
                    isInTouch0 = false;
                    return true;
                }
            }
            else if (isInTouch1 && (action == MotionEvent.ACTION_MOVE)) {
                if (y <= yCoord0 + minGap) {
                    return true;
                } else {
                    yCoord1 = y;
                    return true;
                }
            }
            else {
                isInTouch0 = false;
                isInTouch1 = false;
                return false;
            }
        }
    }

    /**
     * Returns a new array, so editing it does not move the lines. The result can be passed back to
     * setPosition or to the constructor.
     */
    public float[] getPosition() {
        return new float[] {yCoord0, yCoord1};
    }

    /**
     * Needs at least two entries and checks neither their order nor their spacing. It leaves the
     * touch flags as they are, so a drag in progress goes on.
     */
    public void setPosition(float[] pos) {
        this.yCoord0 = pos[0];
        this.yCoord1 = pos[1];
    }

    /**
     * True from a DOWN that grabs a line until an event that releases it.
     */
    public boolean isInTouch() {
        return (isInTouch0 || isInTouch1);
    }
}
