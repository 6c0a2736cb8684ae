/*
 * Releases a camera before an uncaught exception ends a thread, then passes the exception to the
 * default handler that was installed when this object was built.
 */
package com.jalnorio.splitpic.newproject.util;

import com.jalnorio.splitpic.newproject.logic.opengl.camera.CameraHelper;

public class CameraReleaseExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private CameraHelper mCamera;

    public CameraReleaseExceptionHandler(CameraHelper camera) {
        mCamera = camera;
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void setCamera(CameraHelper camera) {
        mCamera = camera;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Release failures are only printed, so the original exception still reaches the default
        // handler.
        try {
            mCamera.releaseCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mDefaultHandler.uncaughtException(thread, ex);
    }

}
