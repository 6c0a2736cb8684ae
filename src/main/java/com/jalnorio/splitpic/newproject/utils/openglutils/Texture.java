/*
 * Uploads an image from a file path or an app resource into a GL texture, then builds the texture
 * coordinates that choose which part of it is shown. Callers set the desired size, call init while
 * a GL context is current to create, bind and fill the texture, and call setTextureCoords before
 * drawing. The drag and pinch handlers share mShift and mScale, clamp them and rebuild the
 * coordinate buffer, so the shown region pans and zooms inside the image.
 */
package com.jalnorio.splitpic.newproject.utils.openglutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.MotionEvent;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.GL_CLAMP_TO_EDGE;
import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_LINEAR;
import static android.opengl.GLES20.GL_NEAREST;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_S;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_T;
import static android.opengl.GLES20.GL_UNPACK_ALIGNMENT;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glGenTextures;
import static android.opengl.GLES20.glPixelStorei;
import static android.opengl.GLES20.glTexParameteri;
import static android.opengl.GLES20.glVertexAttribPointer;

public class Texture {
    /**
     * -1 means no GL texture is held.
     */
    private int name = -1;

    private Context mContext;
    private String mPath;
    private int mPathResource = -1;
    private int desiredWidth = 0;
    private int desiredHeight = 0;
    private float mScale = 1.0f;
    private float[] mShift = {0, 0};
    private float startingDiff;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Four (u, v) corners covering the whole texture; each coordinate buffer holds these shifted
     * by mShift and multiplied by the scale.
     */
    private float[] mInitialTextureCoords = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    private FloatBuffer mTextureCoords;
    private float tempScale = 0;

    public Texture(Context context, int resource) {
        mPathResource = resource;
        mContext = context;
    }

    public Texture(String path) {
        mPath = path;
    }

    public void setDesiredSize(int w, int h) {
        desiredWidth = w;
        desiredHeight = h;
    }

    public void init(int maxTextureSize) {
        // Nothing is created unless a file path or a resource id of zero or more was given.
        if ((mPath != null) || (mPathResource >= 0)) {
            final int[] boundTextures = new int[1];
            glGenTextures(1, boundTextures, 0);
            name = boundTextures[0];
            // Rows are unpacked with 1-byte alignment, so bitmaps of any row width upload
            // correctly.
            glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
            // Bind the texture according to the set parameters
            glBindTexture(GL_TEXTURE_2D, name);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            // Up to three upload attempts, with a garbage collection after each out-of-memory
            // error; after the third the error is dropped and the texture keeps its name with no
            // image.
            try {
                getBitmap(maxTextureSize);
            } catch (OutOfMemoryError oom) {
                Runtime.getRuntime().gc();
                try {
                    getBitmap(maxTextureSize);
                } catch (OutOfMemoryError oom1) {
                    Runtime.getRuntime().gc();
                    try {
                        getBitmap(maxTextureSize);
                    } catch (OutOfMemoryError oom3) {
                    }
                }
            }
        }

    }

    /**
     * Must run while the texture from init is bound, because texImage2D fills whatever is bound to
     * GL_TEXTURE_2D.
     */
    private void getBitmap(int maxTextureSize) {
        Bitmap b = null;
        Log.i("TAG", "Try to specify bitmap " + name);
        int w = desiredWidth;
        int h = desiredHeight;
        try {
            // Caps the longer side at maxTextureSize and keeps the aspect ratio, e.g. 4096x2048
            // with a cap of 2048 gives 2048x1024; a square takes the width branch.
            if (w > maxTextureSize || h > maxTextureSize) {
                float ratio = (float) w / h;
                int size = Math.max(w, h);

                if (size == w) {
                    w = maxTextureSize;
                    h = (int) (maxTextureSize / ratio);
                } else {
                    h = maxTextureSize;
                    w = (int) (maxTextureSize * ratio);
                }
            }
            // Path images are scaled to exactly w by h, or to power-of-two sides when either is
            // not positive; resources always get power-of-two sides and ignore the desired size.
            if (mPath != null) {
                b = BitmapUtil.imageResize(mPath, w, h);
            } else {
                b = BitmapUtil.imageResize(mContext, mPathResource);
            }
            Log.i("TAG", "Bitmap got: " + (b != null) + " w: " + b.getWidth() + " H: "
                    + b.getHeight());
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, b, 0);
            // Recycled right after the upload, since GL keeps its own copy of the pixels.
            b.recycle();
            Runtime.getRuntime().gc();

        } catch (FileNotFoundException e) {
        }
    }

    public void delete() {
        // Resetting name makes a second delete skip the GL call.
        if (name >= 0) glDeleteTextures(1, new int[]{name}, 0);
        name = -1;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setShift(float[] position) {
        // The array is stored, not copied, so later drags change the caller's array in place.
        mShift = position;
    }


    public int getName() {
        return name;
    }

    public void setTextureCoords(int attribPosition) {
        if (mTextureCoords == null)
            mTextureCoords = generateCoordBuffer(mScale, mShift);
        mTextureCoords.position(0);
        glVertexAttribPointer(attribPosition, 2, GL_FLOAT, false, 0, mTextureCoords);
        glEnableVertexAttribArray(attribPosition);
    }

    private FloatBuffer generateCoordBuffer(float scale, float[] position) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(mInitialTextureCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int i = 0; i < mInitialTextureCoords.length; i = i + 2) {
            buffer.put((mInitialTextureCoords[i] + position[0]) * scale);
            buffer.put((mInitialTextureCoords[(i + 1)] + position[1]) * scale);
        }
        buffer.position(0);

        return buffer;
    }

    public void onSingleTouchStart(float x, float y) {
        lastTouchX = x;
        lastTouchY = y;
    }

    public void onSingleTouch(float x, float y) {
        // The finger delta is multiplied by the scale, so drags move the region less when zoomed
        // in; moving right lowers the shift and moves the region left in the image.
        mShift[0] += (lastTouchX - x) * mScale;
        mShift[1] += (lastTouchY - y) * mScale;
        lastTouchX = x;
        lastTouchY = y;
        checkBounds();
        mTextureCoords = generateCoordBuffer(mScale, mShift);
    }

    public void onMultiTouchStart(MotionEvent event) {
        startingDiff = getLength(event);
    }


    public void onMultiTouchMove(MotionEvent event) {
        float diff = getLength(event);

        // Spreading the fingers makes tempScale negative and shrinks the shown region, e.g. a
        // start distance of 200 and a current one of 400 give -0.5, turning mScale 1.0 into 0.5.
        // This only previews; mScale and the shift bounds stay unchanged until the gesture ends.
        tempScale = startingDiff / diff - 1;
        float scale = mScale + tempScale;
        if (scale > 1.0f) scale = 1.0f;  //максимальный размер, до которого можно изменить размеры
        if (scale <= 0f) scale = 0.0000001f;  //минимальный размер, до которого можно  изменить размеры
        mTextureCoords = generateCoordBuffer(scale, mShift);
    }


    public void onMultiTouchEnd(MotionEvent event) {
        float diff = getLength(event);
        tempScale = startingDiff / diff - 1;
        // Commits the pinch onto mScale with the same limits as the preview, then clamps the shift
        // for the new scale.
        mScale += tempScale;
        if (mScale > 1.0f) mScale = 1.0f;
        if (mScale <= 0f) mScale = 0.0000001f;
        checkBounds();
        mTextureCoords = generateCoordBuffer(mScale, mShift);
    }

    /**
     * Clamps each shift into 0..(1/mScale - 1) so the largest coordinate, (shift + 1) * mScale,
     * stays at most 1; e.g. mScale 0.5 allows shifts from 0 to 1.
     */
    private void checkBounds() {
        // Keeps the shifted, scaled region inside the texture
        if (mShift[0] < 0) mShift[0] = 0;
        else if ((mShift[0] + 1.0f) * mScale > 1.0f) mShift[0] = (1 / mScale) - 1.0f;
        if (mShift[1] < 0) mShift[1] = 0;
        else if ((mShift[1] + 1.0f) * mScale > 1.0f) mShift[1] = (1 / mScale) - 1.0f;
    }

    private float getLength(MotionEvent event) {
        // Reads pointers 0 and 1, so the event needs at least two pointers.
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        return getLength(x1, x2, y1, y2);
    }

    /**
     * Straight-line distance; the parameters come in the order x1, x2, y1, y2.
     */
    private float getLength(float x1, float x2, float y1, float y2) {
        return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

}
