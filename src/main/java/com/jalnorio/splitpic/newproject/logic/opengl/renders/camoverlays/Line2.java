/*
 * Draws two thin vertical dividers from one textured quad and lets the user drag either one
 * horizontally while keeping a minimum gap between them. setSize builds the quad buffers and
 * derives the grab and gap distances, init compiles the program, and the first draw looks up
 * shader locations and uploads the texture, so setSize and init must come before draw on the GL
 * thread. onTouch hands each event to the left line's handler and, if that declines, to the right
 * line's; the isInTouch0 and isInTouch1 flags make whichever line was grabbed own the gesture
 * until release.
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

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class Line2 implements CameraLine {

    private int mProgram;

    /**
     * Adds the touch uniform to each vertex's x, shifting the whole quad sideways; with touch
     * 0.3333 a quad centred on x = 0 is drawn centred at 0.3333.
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
    public static final String LINE_FRAGMENT_SHADER = "" +
            "precision mediump float;" +
            "uniform sampler2D inputImageTexture;" +
            "varying vec2 vTexcoord;" +
            "void main() {" +
            "\tgl_FragColor = texture2D(inputImageTexture, vTexcoord);" +
            "}";
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureBuffer;
    private int mTextureHandle;
    private int mGLAttribPosition = -1;
    private int mGLUniformTexture = -1;
    private int mGLUniformLine = -1;
    private int mGLAttribTextureCoordinate = -1;

    private float size = 1.0f;
    /**
     * Both stay 1 until setSize replaces them with 15 and 30 times size.
     */
    private float grabRadius = 1;
    private float minGap = 1;

    /**
     * Initial offsets place the lines near one third and two thirds of the width.
     */
    private float xCoord0 = -0.3333f;
    private float xCoord1 = 0.3333f;

    /**
     * Each successful grab sets its own flag and clears the other's, and a release clears both, so
     * at most one is true.
     */
    private boolean isInTouch0 = false;
    private boolean isInTouch1 = false;

    private boolean loaded = false;

    private Context context;

    /**
     * Replaced by setSize, which is also the only place the vertex buffer is built, so draw needs
     * setSize first.
     */
    float mSquareVerticesData[] = {
            -0.1f, -1.0f, 0.0f,
            -0.1f, 1.0f, 0.0f,
            0.1f, -1.0f, 0.0f,
            -0.1f, 1.0f, 0.0f,
            0.1f, -1.0f, 0.0f,
            0.1f, 1.0f, 0.0f
    };

    /**
     * Both texture axes run opposite to the quad's: the corner at (-size, -1) gets (1, 1) and the
     * corner at (size, 1) gets (0, 0).
     */
    float mTextureCoordinatesData[] = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f};

    public Line2(){

    }

    /**
     * The array needs at least two values: left line first, right line second.
     */
    public Line2(float[] initPosition){
        setPosition(initPosition);
    }


    /**
     * size = 5/width. For example, width 1000 gives size 0.005, a grab zone of grabRadius = 0.075
     * on each side of a line, and a minimum drag gap of minGap = 0.15.
     */
    public void setSize(int width, int height){
        size = 5f / width;
        grabRadius = size*15;
        minGap = size*30;

        mSquareVerticesData = new float[]{
                -size, -1.0f, 0.0f,
                -size, 1.0f, 0.0f,
                size, -1.0f, 0.0f,
                -size, 1.0f, 0.0f,
                size, -1.0f, 0.0f,
                size, 1.0f, 0.0f
        };

        mVertexBuffer = ByteBuffer.allocateDirect(mSquareVerticesData.length
                * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertexBuffer.put(mSquareVerticesData).position(0);

        mTextureBuffer = ByteBuffer.allocateDirect(mTextureCoordinatesData.length
                * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTextureBuffer.put(mTextureCoordinatesData).position(0);
    }

    public void init(Context context){
        mProgram = OpenGlUtils.loadProgram(
                LINE_VERTEX_SHADER, LINE_FRAGMENT_SHADER);

        GLES20.glUseProgram(mProgram);
        this.context = context;
    }

    public void createTexture(Context context, int bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureHandle = textures[0];
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), bitmap);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        bmp.recycle();
    }

    private void initParameters(){
        loaded = true;
        mGLAttribPosition = GLES20.glGetAttribLocation(mProgram, "position");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mProgram, "aTexcoord");
        mGLUniformLine = GLES20.glGetUniformLocation(mProgram, "touch");
        mGLUniformTexture = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
        createTexture(context, R.drawable.div_vert);
    }


    public void draw(){


        // Alpha blending lets transparent pixels of the divider image show what is already drawn
        // beneath.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glUseProgram(mProgram);

        if(!loaded){
            initParameters();
        }

        mVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 3, GLES20.GL_FLOAT, false, 0,
                mVertexBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);

        mTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                mTextureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        if (mTextureHandle >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }

        // The uniform is set before each draw call, so the one quad is drawn at two offsets.
        GLES20.glUniform1f(mGLUniformLine, xCoord0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        GLES20.glUniform1f(mGLUniformLine, xCoord1);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        // Disabling the arrays and unbinding the texture keeps later draws in this context from
        // picking up this object's state.
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

    }

    public boolean onTouch(int actionType, float x) {
        return touchLine0(actionType, x) || touchLine1(actionType,x);
    }

    private boolean touchLine0(int actionType, float x){
        boolean result = false;
        // While the right line is held, every event is left to touchLine1.
        if(!isInTouch1) {
            if (actionType == MotionEvent.ACTION_DOWN) {
                if (x < xCoord0 - grabRadius || x > xCoord0 + grabRadius) {
                    result = false;
                } else {
                    xCoord0 = x;
                    isInTouch0 = true;
                    isInTouch1 = false;
                    result = true;
                }
            } else {
                if (isInTouch0 && actionType == MotionEvent.ACTION_MOVE) {
                    // keep the left line from crossing the right one
                    if(x >= xCoord1-minGap){
                        result = true;
                    }else{
                        xCoord0 = x;
                        result = true;
                    }
                } else {
                    // Release path: both flags clear and false is returned, so onTouch then passes
                    // the same event to touchLine1, which also finds nothing held and returns
                    // false.
                    isInTouch0 = false;
                    isInTouch1 = false;
                    result = false;
                }
            }
        }
        return result;
    }

    private boolean touchLine1(int actionType, float x){
        boolean result = false;
        // Mirrors touchLine0 for the right line, skipped while the left line is held.
        if(!isInTouch0) {
            if (actionType == MotionEvent.ACTION_DOWN) {
                if (x < xCoord1 - grabRadius || x > xCoord1 + grabRadius) {
                    result = false;
                } else {
                    xCoord1 = x;
                    isInTouch1 = true;
                    isInTouch0 = false;
                    result = true;
                }
            } else {
                if (isInTouch1 && actionType == MotionEvent.ACTION_MOVE) {
                    // keep the right line from crossing the left one
                    if(x <= xCoord0+minGap){
                        result = true;
                    }else{
                        xCoord1 = x;
                        result = true;
                    }
                } else {
                    isInTouch0 = false;
                    isInTouch1 = false;
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Returns a new array each call, so changing it does not move the lines.
     */
    public float[] getPosition(){
        return new float[]{xCoord0, xCoord1};
    }

    /**
     * No order or gap is checked here, so callers decide whether xCoord0 stays left of xCoord1.
     */
    public void setPosition(float[] position){
        this.xCoord0 = position[0];
        this.xCoord1 = position[1];
    }

    /**
     * True while either line is held by a drag.
     */
    public boolean isInTouch(){
        return isInTouch0||isInTouch1;
    }
}
