/*
 * Draws a circle outline in the 0..1 coordinate space set by the renderer's orthographic
 * projection, and converts touch points between screen pixels and that space. The constructor
 * fills the vertex buffer once; draw() only translates and scales it, so moving or resizing never
 * rebuilds geometry. Position is kept twice: x and y in GL units with y pointing up, and normX and
 * normY in pixels with y pointing down, and the setters update both together.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.objects;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Circle {

    int vnum;// number of vertices on the circle outline
    byte maxColor;

    byte colors[];
    FloatBuffer vertexBuffer;
    private ByteBuffer mColorBuffer;

    /**
     * Divisor on the unit circle, giving a radius of one fifth of the view; isPointOnCircle uses
     * the same divisor so its hit box matches the drawn outline.
     */
    private final int minimizer;

    private float normX, normY;

    private float x, y, scaleX, scaleY;
    private float mRatio;
    private float mWidth, mHeight;
    private float mXPixelSize;
    private float mYPixelSize;

    public Circle(float width, float height) {
        vnum = 36;
        minimizer = 5;
        normX = normY = 0;
        x = y = 0;
        scaleX = scaleY = 1;
        maxColor = (byte) 255;
        colors = new byte[]{
                maxColor, maxColor, maxColor, maxColor,
                maxColor, maxColor, maxColor, maxColor,
                maxColor, maxColor, maxColor, maxColor,
                maxColor, maxColor, maxColor, maxColor
        };


        //Create Radious depended on device screen
        mXPixelSize = 1f / width;
        mYPixelSize = 1f / height;
        mRatio = width / height;
        mHeight = height;
        mWidth = width;
        // Starts centered: width / 2 * (1 / width) is 0.5 in GL units, while normX and normY come
        // out as width / 2 and height / 2 pixels.
        x = (width / 2 * mXPixelSize);
        y = (height / 2 * mYPixelSize);
        normX = (x / mXPixelSize);
        normY = (height - (y / mYPixelSize));
        Log.d("CIRCLE.TARGET", "Center : " + x + " x " + y);
        ByteBuffer vbb = ByteBuffer.allocateDirect((vnum + 2) * 3 * 4);

        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();

        float angle = 0;
        // The step is 360 / (vnum - 1) degrees, so with 36 vertices the last one lands at exactly
        // 2π and the outline closes on its first point.
        float angleStep = (float) (Math.PI / 180 * (360F / (vnum - 1)));
        for (int i = 0; i < vnum; i++) {
            vertexBuffer.put((float) Math.cos(angle) / minimizer);
            // Scaling y by width / height keeps the outline round even though both axes span 0..1
            // on a non-square view.
            vertexBuffer.put((float) Math.sin(angle) / minimizer * mRatio);
            angle += angleStep;
        }
        vertexBuffer.put((float) Math.cos(0) / minimizer);
        vertexBuffer.put((float) Math.sin(0) / minimizer);


        vertexBuffer.position(0);

        mColorBuffer = ByteBuffer.allocateDirect(colors.length);
        mColorBuffer.put(colors);
        mColorBuffer.position(0);
    }


    public void draw(GL10 gl) {

        // This adds to the current modelview; the renderer has already moved -1 on z, so the
        // circle ends up at z = -2, inside the 1..10 depth range.
        gl.glTranslatef(x, y, -1.0f);
        gl.glScalef(scaleX, scaleY, 0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, vnum + 1);


    }

    public void setCords(float x, float y) {

        if (x < 0) {
            setX(0);
        } else if (x > mWidth) {
            setX(mWidth);
        } else {
            setX(x);
        }

        if (y < 0) {
            setY(0);
        } else if (y > mHeight) {
            setY(mHeight);
        } else {
            setY(y);
        }

    }

    public void setX(float x) {
        this.x = (x * this.mXPixelSize);
        normX = x;

    }


    public void setY(float y) {

        // Touch y grows downward while GL y grows upward; with height 800, y = 200 becomes (800 -
        // 200) / 800 = 0.75.
        this.y = ((mHeight - y) * this.mYPixelSize);
        normY = y;
    }


    public float getX() {
        return normX;
    }


    public float getY() {
        return normY;
    }

    public void setScale(double dxy) {
        if (scaleX >= 1 && scaleX <= 4.5) {
            // Both increments are equal, because mYPixelSize / mRatio is 1 / width; with width
            // 1080, dxy = 324 adds 0.1 to each scale.
            scaleX += dxy * mXPixelSize / 3;
            scaleY += dxy * mYPixelSize / mRatio / 3;
            Log.d("CIRCLE.Targert", "Scale = " + dxy + "; ScaleX = " + scaleX + "; ScaleY = " + scaleY);
        }
        if (scaleX < 1) {
            scaleX = 1;
            scaleY = 1;
            return;
        } else if (scaleX > 2.3f) {
            scaleX = 2.3f;
            scaleY = 2.3f;
            return;
        }
    }

    public boolean isPointOnCircle(float x, float y) {
        float circleX = x * mXPixelSize;
        float circleY = (mHeight - y) * mYPixelSize;
        // Box test rather than a distance test: the half-extents work out to scaleX / 5 and scaleY
        // * mRatio / 5, the same radii as the vertices, so the corners outside the circle also
        // count as hits; at scale 1 and center 0.5, x must lie in 0.3..0.7.
        if (circleX >= this.x - ((mWidth / minimizer) * mXPixelSize * scaleX) &&
                circleX <= this.x + ((mWidth / minimizer) * mXPixelSize * scaleX) &&
                circleY >= this.y - ((mHeight / minimizer) * mYPixelSize * scaleY * mRatio) &&
                circleY <= this.y + ((mHeight / minimizer) * mYPixelSize * scaleY * mRatio))
            return true;
        return false;
    }

}
