/*
 * Draws three vertical divider lines over the camera image and lets the user drag each one
 * sideways. init must run first, to compile the program and keep the Context, and setSize must run
 * before the first draw, to build the thin full-height quad and the grab and gap distances. The
 * first draw then looks up the shader locations and uploads the div_vert texture. Each draw
 * renders that quad three times, shifted by a uniform set to each line's x coordinate. onTouch
 * moves the coordinates and keeps a dragged line at least minGap from its neighbours, and
 * getPosition and setPosition pass them as a three-element array.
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

public class Line4 implements CameraLine {

    private Context context;
    private int mProgram;

    /**
     * The shader adds touch to x, so a uniform of -0.5 centres the line at x = -0.5 in clip space.
     * That is the same value that onTouch compares against.
     */
    private final String LINE_VERTEX_SHADER = "" +
        "attribute vec4 position;" +
        "attribute vec2 aTexcoord;" +
        "uniform float touch;" +
        "varying vec2 vTexcoord;" +
        "void main() {" +
        "   vTexcoord = aTexcoord;" +
        "   gl_Position = position;" +
         "\tgl_Position.x = gl_Position.x + touch;" +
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
    /**
     * Location of the shader's touch uniform; draw sets it once for each line.
     */
    private int mGLUniformLine = -1;
    private int mGLAttribTextureCoordinate = -1;

    /**
     * Created during the first draw; draw binds it to texture unit 0.
     */
    private int mTextureHandle;

    /**
     * size is half the line's thickness (5/width), grabRadius is the grab radius and minGap is
     * the smallest allowed gap between neighbouring lines. With width 1000 these are 0.005, 0.075
     * and 0.15.
     */
    private float size = 1f, grabRadius = 1f, minGap = 1f;
    float[] mSquareVerticesData = {  -0.1f, -1f, 0.0f,
                                    -0.1f,	1f,	0.0f,
                                     0.1f,	-1f,	0.0f,
                                    -0.1f,	1f,		0.0f,
                                     0.1f,	-1f,	0.0f,
                                     0.1f,	1f,		0.0f
                                 };

    /**
     * setSize uploads this array unchanged. u runs from 1 at the quad's left edge to 0 at its
     * right, and v runs from 1 at the bottom to 0 at the top, so the bitmap's rows run down the
     * screen along the line.
     */
    float[] mTextureCoordinatesData = {1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f};

    /**
     * The defaults split the -1..1 range into four equal columns. MOVE handling keeps xCoord0 <
     * xCoord1 < xCoord2, with at least minGap between neighbours.
     */
    private float xCoord0 = -0.5f;
    private float xCoord1 = 0.0f;
    private float xCoord2 = 0.5f;

    /**
     * At most one of these is set, because a grabbing DOWN clears the other two and each release
     * path clears all three.
     */
    private boolean isInTouch0 = false;
    private boolean isInTouch1 = false;
    private boolean isInTouch2 = false;

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureBuffer;

    private boolean loaded = false;


    public Line4(){
    }


    /**
     * position needs at least three entries. Nothing here checks order or spacing; only dragging
     * keeps the lines minGap apart.
     */
    public Line4(float[] position){
        xCoord0 = position[0];
        xCoord1 = position[1];
        xCoord2 = position[2];
    }

    public void setSize(int width, int height){
        this.size = 5f / width;
        this.grabRadius = size * 15f;
        this.minGap = size * 30f;

        mSquareVerticesData  = new float[]
               { -size, -1f, 0.0f,   -size, 1f, 0.0f,
                  size, -1f, 0.0f,   -size, 1f, 0.0f,
                  size, -1f, 0.0f,    size, 1f, 0.0f};

        mVertexBuffer = ByteBuffer.allocateDirect(mSquareVerticesData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mVertexBuffer.put(mSquareVerticesData).position(0);

        mTextureBuffer = ByteBuffer.allocateDirect(mTextureCoordinatesData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mTextureBuffer.put(mTextureCoordinatesData).position(0);
    }


    /**
     * Makes GL calls, so a GL context must be current. initParameters later uses the stored
     * Context to decode the texture.
     */
    public void init(Context context){
        mProgram = OpenGlUtils.loadProgram(LINE_VERTEX_SHADER, LINE_FRAGMENT_SHADER);

        GLES20.glUseProgram(mProgram);

        this.context = context;
    }

    /**
     * Each call creates a new texture name, uploads the bitmap with edge clamping, NEAREST
     * minification and LINEAR magnification, and leaves the texture bound. The bitmap is recycled
     * once texImage2D has copied it to GL.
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
     * Runs only once, from the first draw, because loaded is set before the lookups.
     */
    private void initParameters(){

        loaded = true;

        mGLAttribPosition = GLES20.glGetAttribLocation(mProgram, "position");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mProgram, "aTexcoord");
        mGLUniformLine = GLES20.glGetUniformLocation(mProgram, "touch");
        mGLUniformTexture = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");

        createTexture(context, R.drawable.div_vert);
    }

    public void draw() {

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc (GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);


        GLES20.glUseProgram(mProgram);

        // Deferred to the first frame, so the location lookups and the texture upload happen in
        // the frame's GL context.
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

        // The same six vertices are drawn three times, and the x shift is updated before each
        // call, so each call places one line.
        GLES20.glUniform1f(mGLUniformLine, xCoord0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        GLES20.glUniform1f(mGLUniformLine, xCoord1);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        GLES20.glUniform1f(mGLUniformLine, xCoord2);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        // The attributes and the texture binding are reset, so other renderers drawing afterwards
        // do not inherit them.
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Moves the vertical lines by touch.
     * @return true - if the event was handled
     */

    public boolean onTouch(int action, float x){
        if (touchLine0(action, x))
            return true;
        else {
            if (touchLine1(action, x))
                return true;
            else {
                if (touchLine2(action, x))
                    return true;
                else
                    return false;
            }
        }
    }

    /**
     * x must be in the same units as the xCoord values. A DOWN within grabRadius of the line grabs
     * it and snaps it to x. While another line is being dragged, this line ignores every event.
     */
    private boolean touchLine0(int action, float x) {
        if (isInTouch1 || isInTouch2)
            return false;

        else {
            if (action == MotionEvent.ACTION_DOWN) {
                if ((x < xCoord0 - grabRadius) || (x > xCoord0 + grabRadius)) {
                    return false;
                } else {
                    xCoord0 = x;
                    isInTouch0 = true;
                    isInTouch1 = false;
                    isInTouch2 = false;
                    return true;
                }
            }
            else if (isInTouch0 && (action == MotionEvent.ACTION_MOVE)) {
                if (x >= xCoord1 - minGap) {
                    return true;
                } else {
                    xCoord0 = x;
                    return true;
                }
            }
            else {
                isInTouch0 = false;
                isInTouch1 = false;
                isInTouch2 = false;
                return false;
            }
        }
    }

    private boolean touchLine1(int action, float x) {
        if (isInTouch0 || isInTouch2)
            return false;

        else {
            if (action == MotionEvent.ACTION_DOWN) {
                if ((x < xCoord1 - grabRadius) || (x > xCoord1 + grabRadius)) {
                    return false;
                } else {
                    xCoord1 = x;
                    isInTouch1 = true;
                    isInTouch0 = false;
                    isInTouch2 = false;
                    return true;
                }
            }
            else if (isInTouch1 && (action == MotionEvent.ACTION_MOVE)) {
                // The middle line is held between both neighbours, at least minGap from each. A
                // rejected move is still consumed.
                if ((x <= xCoord0 + minGap) || (x >= xCoord2 - minGap)) {
                    // With neighbours at -0.5 and 0.5 and minGap 0.15, any move to -0.35 or below,
                    // or to 0.35 or above, ends here.
                    return true;
                } else {
                    xCoord1 = x;
                    return true;
                }
            }
            else {
                // Releases all lines for any event that is neither a DOWN nor a MOVE of the held
                // middle line.
                isInTouch0 = false;
                isInTouch1 = false;
                isInTouch2 = false;
                return false;
            }
        }
    }

    private boolean touchLine2(int action, float x) {
        if (isInTouch0 || isInTouch1)
            return false;

        else {
            if (action == MotionEvent.ACTION_DOWN) {
                if ((x < xCoord2 - grabRadius) || (x > xCoord2 + grabRadius)) {
                    return false;
                } else {
                    xCoord2 = x;
                    isInTouch2 = true;
                    isInTouch0 = false;
                    isInTouch1 = false;
                    return true;
                }
            }
            else if (isInTouch2 && (action == MotionEvent.ACTION_MOVE)) {
                // With xCoord1 = 0 and minGap 0.15, a move to 0.1 is consumed without moving the
                // line, and a move to 0.2 is taken.
                if (x <= xCoord1 + minGap) {
                    return true;
                } else {
                    xCoord2 = x;
                    return true;
                }
            }
            else {
                // Any other event releases every line, so the last helper in onTouch's chain
                // returns false and the event goes unhandled.
                isInTouch0 = false;
                isInTouch1 = false;
                isInTouch2 = false;
                return false;
            }
        }
    }

    /**
     * Returns a new array, so changing it does not move the lines; it can be handed back to
     * setPosition or to the constructor.
     */
    public float[] getPosition() {
        return new float[] {xCoord0, xCoord1, xCoord2};
    }

    /**
     * Needs at least three entries and checks neither their order nor their spacing. It leaves the
     * touch flags unchanged, so a drag in progress goes on from the new values.
     */
    public void setPosition(float[] pos) {
        this.xCoord0 = pos[0];
        this.xCoord1 = pos[1];
        this.xCoord2 = pos[2];
    }

    /**
     * True from a DOWN that grabs one of the three lines until an event that releases it.
     */
    public boolean isInTouch() {
        return (isInTouch0 || isInTouch1 || isInTouch2);
    }
}
