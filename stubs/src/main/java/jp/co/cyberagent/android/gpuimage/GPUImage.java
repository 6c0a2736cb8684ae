// Stand-in for GPUImage of the GPUImage GL library (the project's own modified 1.x copy with its
// camera calls; no registry serves it). It is a renderer, so it is not rebuilt: there is no GL
// thread here. The view gets a renderer that does nothing, and the filter runs on the caller's
// thread: setFilter initialises it, each view size and each preview frame is handed on to it.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImage implements Camera.PreviewCallback {

    public interface OnFirstPreviewListener {
        void onFirstRender();
    }

    public interface TakePicCallback {
        void onSuccess(Bitmap bitmap);

        void onFail(Exception e);
    }

    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final FloatBuffer mCubeBuffer = toBuffer(CUBE);
    private final FloatBuffer mTextureBuffer = toBuffer(TEXTURE);
    private GLSurfaceView mGlSurfaceView;
    private GPUImageFilter mFilter = new GPUImageFilter();
    private OnFirstPreviewListener mFirstPreviewListener;
    private byte[] mFrame;
    private Camera.Size mFrameSize;
    private int mRotation;
    private boolean mFlipHorizontal;
    private boolean mFlipVertical;

    public GPUImage(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        mGlSurfaceView = view;
        view.setEGLContextClientVersion(2);
        // This renderer does nothing; the library installs its own, which uploads camera frames
        // and draws the filter on the GL thread.
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    mFilter.onOutputSizeChanged(right - left, bottom - top);
                }
            }
        });
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        mRotation = degrees;
        mFlipHorizontal = flipHorizontal;
        mFlipVertical = flipVertical;
        mFrame = null;
        mFrameSize = camera.getParameters().getPreviewSize();
        // The library sets the preview callback and starts the preview from the GL thread with a
        // surface texture; here the caller's thread does both.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void setFilter(GPUImageFilter filter) {
        // Initialises the filter at once on the caller's thread; the library queues the switch to
        // run on the GL thread.
        mFilter = filter;
        mFilter.init();
        if (hasSize()) {
            mFilter.onOutputSizeChanged(mGlSurfaceView.getWidth(), mGlSurfaceView.getHeight());
        }
        requestRender();
    }

    /** Draws a frame once the view has a size, as GL does only after its surface has one. */
    public void requestRender() {
        if (hasSize()) {
            // Also draws the filter here with texture 0; the library's requestRender only asks the
            // view to render.
            mFilter.onDraw(0, mCubeBuffer, mTextureBuffer);
            mGlSurfaceView.requestRender();
        }
    }

    private boolean hasSize() {
        return mGlSurfaceView != null && mGlSurfaceView.getWidth() > 0;
    }

    public void setFirstPreviewCallBack(OnFirstPreviewListener listener) {
        mFirstPreviewListener = listener;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        boolean first = mFrame == null;
        mFrame = data;
        if (first && mFirstPreviewListener != null) {
            mFirstPreviewListener.onFirstRender();
        } else {
            requestRender();
        }
    }

    /** Turns the latest NV21 preview frame into an ARGB bitmap, turned and flipped as set up. */
    public void takePreviewPicture(TakePicCallback callback) {
        if (mFrame == null) {
            callback.onFail(new IllegalStateException("No preview frame yet"));
            return;
        }
        int width = mFrameSize.width;
        int height = mFrameSize.height;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = mFrame[y * width + x] & 0xff;
                int chroma = width * height + (y >> 1) * width + (x & ~1);
                int v = (mFrame[chroma] & 0xff) - 128;
                int u = (mFrame[chroma + 1] & 0xff) - 128;
                pixels[y * width + x] = 0xff000000 | clamp(luma + 1.402f * v) << 16
                        | clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u);
            }
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(mRotation);
        matrix.postScale(mFlipHorizontal ? -1 : 1, mFlipVertical ? -1 : 1);
        Bitmap frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        callback.onSuccess(Bitmap.createBitmap(frame, 0, 0, width, height, matrix, true));
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
