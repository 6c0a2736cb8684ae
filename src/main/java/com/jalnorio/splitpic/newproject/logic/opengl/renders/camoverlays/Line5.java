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

/**
 * Draws three horizontal divider lines at yCoord[0..2], and lets a touch drag them. Call init,
 * then setSize, then draw on the GL thread.
 */
public class Line5 implements CameraLine {

    private Context context;
    private int mProgram;

    /**
     * The whole quad is shifted down by touch, so a uniform of yCoord places the line at -yCoord
     * in clip space.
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

    private int mGLAttribPosition = -1;
    private int mGLUniformTexture = -1;
    private int mGLUniformTouch = -1;
    private int mGLAttribTextureCoordinate = -1;

    private int mTextureHandle;
    /**
     * size is half the line's thickness (5/width), size3 is the grab radius and size6 is the
     * smallest allowed gap between neighbouring lines.
     */
    private float size = 1f, size3 = 1f, size6 = 1f;
    private float[] yCoord = {-0.5f, 0.0f, 0.5f};

    /** Index of the line being dragged, -1 when none is. */
    private int mTouched = -1;

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureBuffer;

    private boolean loaded = false;

    private boolean mInvertY = false;

    public Line5() {
    }

    /**
     * position needs at least three entries. Nothing here checks order or spacing; only dragging
     * keeps the lines size6 apart.
     */
    public Line5(float[] position) {
        setPosition(position);
    }

    public void setInverce(boolean inverce) {
        mInvertY = inverce;
    }

    public void setSize(int width, int height) {
        this.size = 5f / width;
        this.size3 = size * 15f;
        this.size6 = size * 30f;

        // A full-width band, 2*size tall and centred on y=0. The shader moves it into place.
        float[] squareVertices = { -1f, -size, 0.0f,   -1f, size, 0.0f,
                                    1f, -size, 0.0f,   -1f, size, 0.0f,
                                    1f, -size, 0.0f,    1f, size, 0.0f};
        mVertexBuffer = ByteBuffer.allocateDirect(squareVertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mVertexBuffer.put(squareVertices).position(0);

        // u spans the band's thickness and v spans its length, as in Line3.
        float[] textureCoordinates = {  1.0f, 0.0f,   0.0f, 0.0f,
                                        1.0f, 1.0f,   0.0f, 0.0f,
                                        1.0f, 1.0f,   0.0f, 1.0f  };
        mTextureBuffer = ByteBuffer.allocateDirect(textureCoordinates.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mTextureBuffer.put(textureCoordinates).position(0);
    }

    public void init(Context context) {
        mProgram = OpenGlUtils.loadProgram(LINE_VERTEX_SHADER, Line3.LINE_FRAGMENT_SHADER);
        GLES20.glUseProgram(mProgram);
        this.context = context;
    }

    public void createTexture(Context ctx, int resource) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        mTextureHandle = texture[0];
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        Bitmap textureBitmap = BitmapFactory.decodeResource(ctx.getResources(), resource);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap, 0);
        textureBitmap.recycle();
    }

    /**
     * Runs once, from the first draw, while a GL context is current and mProgram is bound.
     */
    private void initParamteres() {
        loaded = true;

        mGLAttribPosition = GLES20.glGetAttribLocation(mProgram, "position");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mProgram, "aTexcoord");
        mGLUniformTouch = GLES20.glGetUniformLocation(mProgram, "touch");
        mGLUniformTexture = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");

        createTexture(context, R.drawable.div_vert);
    }

    public void draw() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glUseProgram(mProgram);

        if (!loaded) initParamteres();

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

        // The same quad is drawn once per line; inverted, the lines go to +yCoord.
        for (float y : yCoord) {
            GLES20.glUniform1f(mGLUniformTouch, mInvertY ? -y : y);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }

        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Moves the horizontal lines by touch. Lines are tried in order 0, 1, 2.
     * @return true - if the event was handled
     */
    public boolean onTouch(int action, float y) {
        for (int i = 0; i < yCoord.length; i++) {
            if (touchLine(i, action, y))
                return true;
        }
        return false;
    }

    /**
     * A DOWN within size3 of the line grabs it and snaps it to y. A MOVE while held follows y, but
     * stays size6 away from each neighbour; a rejected move is still consumed. While another line
     * is being dragged, this line ignores every event.
     */
    private boolean touchLine(int index, int action, float y) {
        if (mTouched >= 0 && mTouched != index)
            return false;
        if (action == MotionEvent.ACTION_DOWN) {
            if ((y < yCoord[index] - size3) || (y > yCoord[index] + size3))
                return false;
            yCoord[index] = y;
            mTouched = index;
            return true;
        } else if (mTouched == index && action == MotionEvent.ACTION_MOVE) {
            boolean clearOfPrevious = index == 0 || y > yCoord[index - 1] + size6;
            boolean clearOfNext = index == yCoord.length - 1 || y < yCoord[index + 1] - size6;
            if (clearOfPrevious && clearOfNext)
                yCoord[index] = y;
            return true;
        } else {
            // UP, CANCEL or a MOVE with no drag in progress ends any drag.
            mTouched = -1;
            return false;
        }
    }

    public float[] getPosition() {
        return yCoord.clone();
    }

    /**
     * pos needs at least three entries; order and spacing are not checked.
     */
    public void setPosition(float[] pos) {
        yCoord = new float[]{pos[0], pos[1], pos[2]};
    }

    public boolean isInTouch() {
        return mTouched >= 0;
    }
}
