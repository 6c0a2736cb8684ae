/*
 * Draws a thin horizontal divider across the full width of the GL surface, textured from a
 * drawable resource, and lets the user drag it up and down. setSize builds the quad and texture
 * buffers, init compiles the shader program, and the first draw looks up shader locations and
 * uploads the texture, so setSize and init must both come before draw, on the GL thread. onTouch
 * and setPosition change yCoord, which draw passes to the vertex shader as a vertical offset.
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

public class Line1 {

    private int mProgram;

    /**
     * Every vertex is moved down by the touch uniform, so the whole quad shifts as one; a touch of
     * 0.2 puts its centre at y = -0.2 in clip space.
     */
    private final String LINE_VERTEX_SHADER = "" +
            "attribute vec4 position;" +
            "attribute vec2 aTexcoord;" +
            "uniform float touch;" +
            "varying vec2 vTexcoord;" +
            "void main() {" +
            "   vTexcoord = aTexcoord;" +
            "   gl_Position = position;" +
            "\tgl_Position.y = gl_Position.y - touch;" +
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
    private int mGLUniformTouch = -1;
    private int mGLAttribTextureCoordinate = -1;

    private float size = 1.0f;

    /**
     * Set when an ACTION_DOWN lands within the grab distance; cleared by any event that is not a
     * MOVE continuing that grab.
     */
    private boolean isInTouch = false;

    private Context context;

    private boolean loaded = false;

    /**
     * Vertical offset sent to the shader; touch input is compared against it directly, so callers
     * must report y in the same units.
     */
    private float yCoord;
    private boolean mInvertY = false;

    public Line1(){

    }

    public Line1(float initPosition){
        yCoord = initPosition;
    }

    public void setInvertY(boolean invertY){
        this.mInvertY = invertY;
    }

    /**
     * Must run before draw, because the vertex and texture buffers exist only once built here. For
     * width 1000, size is 0.005, giving a strip 0.01 tall spanning x from -1 to 1.
     */
    public void setSize(int width, int height){
        size = 5f / width;
        float mSquareVerticesData[] = {
                -1.0f, -size, 0.0f,
                -1.0f, size, 0.0f,
                1.0f, -size, 0.0f,
                -1.0f, size, 0.0f,
                1.0f, -size, 0.0f,
                1.0f, size, 0.0f
        };
        mVertexBuffer = ByteBuffer.allocateDirect(mSquareVerticesData.length
                * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertexBuffer.put(mSquareVerticesData).position(0);
        // Texture u follows the quad's height and v its width, so the bitmap is laid on the strip
        // turned a quarter turn.
        float mTextureCoordinatesData[] = {1.0f, 0.0f,
                0.0f, 0.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 1.0f,
                0.0f, 1.0f};
        mTextureBuffer = ByteBuffer.allocateDirect(mTextureCoordinatesData.length
                * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTextureBuffer.put(mTextureCoordinatesData).position(0);
    }

    /**
     * Needs a current GL context; the stored context is read when the first draw loads the
     * texture.
     */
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
        // texImage2D has copied the pixels into GL, so the bitmap's memory can be freed.
        bmp.recycle();
    }

    private void initParameters(){
        loaded = true;
        mGLAttribPosition = GLES20.glGetAttribLocation(mProgram, "position");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mProgram, "aTexcoord");
        mGLUniformTouch = GLES20.glGetUniformLocation(mProgram, "touch");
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

        // With yCoord 0.2, inverting sends -0.2, and the shader's subtraction puts the line at
        // +0.2 instead of -0.2.
        if(mInvertY){
            GLES20.glUniform1f(mGLUniformTouch, -yCoord);
        }else{
            GLES20.glUniform1f(mGLUniformTouch, yCoord);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        // Disabling the arrays and unbinding the texture keeps later draws in this context from
        // picking up this object's state.
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Returns true while the line is grabbed or being dragged. With size 0.005 and yCoord 0.2, a
     * DOWN at 0.25 lies within 0.125 to 0.275, so it grabs and jumps the line to 0.25; a DOWN at
     * 0.3 returns false.
     */
    public boolean onTouch(int actionType, float y) {
        boolean result = true;
        if (actionType == MotionEvent.ACTION_DOWN) {
            // only grab the line when the touch lands near it
            if (y < yCoord - size*15 || y > yCoord + size*15) {
                result = false;
            }else{
                yCoord = y;
                isInTouch = true;
            }
        } else {
            // A MOVE without a prior grab, or an UP, CANCEL or other action, releases the line and
            // returns false.
            if (isInTouch && actionType == MotionEvent.ACTION_MOVE) {
                yCoord = y;
            }else{
                isInTouch = false;
                result = false;
            }
        }
        return result;
    }


    public float getPosition(){
        return yCoord;
    }

    public void setPosition(float position){
        this.yCoord = position;
    }

    public boolean isInTouch(){
        return isInTouch;
    }

}
