/*
 * Drives CameraActivity under Robolectric with a shadowed back camera and checks it through its
 * views, the next started intent, toasts and CameraHelper's private camera. Each test builds its
 * own activity; the crash test swaps the process-wide default exception handler and puts the old
 * one back in finally.
 */
package com.jalnorio.splitpic.newproject.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.jalnorio.splitpic.newproject.R;
import com.jalnorio.splitpic.newproject.SplitPicApp;
import com.jalnorio.splitpic.newproject.logic.opengl.camera.CameraHelper;
import com.jalnorio.splitpic.newproject.util.CameraReleaseExceptionHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * The camera must be registered before setup because onCreate opens it; with none the screen
     * finishes, as noCameraFinishes checks.
     */
    private static CameraActivity startWithBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    /** The camera CameraHelper holds now; restart opens a new one. */
    private static Camera camera(CameraActivity activity) throws Exception {
        // mCamera has no accessor; a rename of the field makes getDeclaredField throw
        // NoSuchFieldException.
        Field field = CameraHelper.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(activity.mHelper);
    }

    /**
     * Reads the camera anew each call, since a restart replaces it.
     */
    private static void sendFrame(CameraActivity activity) throws Exception {
        Camera camera = camera(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Buffer sized as a YUV 4:2:0 frame: width*height luma bytes plus half as many chroma
        // bytes, e.g. 640x480 gives 460800.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
    }

    /**
     * In mode 0 each take-photo click saves a JPEG and restarts the camera; after the second
     * photo the editor opens with both paths, the one line position and the mode, and the camera
     * screen finishes. Flip is hidden with one camera, flash shown when the camera has on/off.
     */
    @Test
    public void twoPhotosInModeZeroOpenTheEditor() throws Exception {
        CameraActivity activity = startWithBackCamera();
        View take = activity.findViewById(R.id.take_photo);
        assertEquals(View.GONE, activity.findViewById(R.id.flip).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash).getVisibility());

        for (int i = 0; i < 2; i++) {
            // A frame has to arrive before the click; without one the picture fails, as
            // failedPictureEnablesTheButtonAgain shows.
            sendFrame(activity);
            // Runs the main looper tasks due within half a second, so the button is checked only
            // after them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue(take.isEnabled());
            take.performClick();
            // The click disables the button at once; the idle below runs the queued photo work
            // before the next round.
            assertFalse(take.isEnabled());
            shadowOf(Looper.getMainLooper()).idle();
        }

        // With both parts of mode 0 filled, the started activity is the editor.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<String> photos = next.getStringArrayListExtra(CameraActivity.EXTRA_PHOTOS);
        assertEquals(2, photos.size());
        assertFalse(photos.get(0).equals(photos.get(1)));
        for (String path : photos) {
            File file = new File(path);
            assertEquals(activity.getFilesDir(), file.getParentFile());
            assertNotNull(BitmapFactory.decodeFile(path));
        }
        // Mode 0 splits with one line, given as a position in [-1, 1].
        float[] lines = next.getFloatArrayExtra(CameraActivity.EXTRA_LINES);
        assertEquals(1, lines.length);
        assertTrue(lines[0] >= -1f && lines[0] <= 1f);
        assertEquals(0, next.getIntExtra(CameraActivity.EXTRA_MODE, -1));
        assertTrue(activity.isFinishing());
    }

    /**
     * Rule: layouts 1-4 switch at once (the camera overlay too); layouts 5-6 need the purchase,
     * which the billing stand-in refuses (toast, mode kept); once pro they switch.
     */
    @Test
    public void paidLayoutsNeedThePurchase() {
        CameraActivity activity = startWithBackCamera();

        // Button ids count from one and modes from zero: layout_3 gives mode 2 with two lines.
        activity.findViewById(R.id.layout_3).performClick();
        assertEquals(2, activity.mMode);
        assertEquals(2, activity.mHelper.getLinePositions().length);

        activity.findViewById(R.id.layout_5).performClick();
        // The refused purchase reports back through the looper, so it must be idled before the
        // toast and the unchanged mode can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.mMode);
        assertEquals(2, activity.mHelper.getLinePositions().length);
        assertEquals(activity.getString(R.string.not_bought), ShadowToast.getTextOfLatestToast());

        // The stored purchase flag alone makes the paid layouts pass, so layout_6 switches to mode
        // 5 with three lines.
        SplitPicApp.getInstance().getSettings().setHasPurchase(true);
        activity.findViewById(R.id.layout_6).performClick();
        assertEquals(5, activity.mMode);
        assertEquals(3, activity.mHelper.getLinePositions().length);
    }

    /** Error path: without a camera the screen finishes. */
    @Test
    public void noCameraFinishes() {
        // With no camera info registered, opening fails and onCreate finishes the screen.
        ShadowCamera.clearCameraInfo();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    /** Error path: a photo taken before any preview frame fails: toast, button enabled again. */
    @Test
    public void failedPictureEnablesTheButtonAgain() {
        CameraActivity activity = startWithBackCamera();
        View take = activity.findViewById(R.id.take_photo);
        // Clicked before any sendFrame, so no preview frame exists yet.
        take.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(take.isEnabled());
        assertEquals(activity.getString(R.string.photo_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.mHelper.getPhotoList().size());
    }

    /** Rule: onCreate installs a crash handler that releases the camera, then chains on. */
    @Test
    public void crashReleasesTheCamera() throws Exception {
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] seen = new Throwable[1];
        // The lambda stands for whatever handler was installed before the activity, to see that
        // the crash is passed on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> seen[0] = ex);
        try {
            CameraActivity activity = startWithBackCamera();
            Camera camera = camera(activity);
            // onCreate replaced the default handler with one that wraps the previous one.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CameraReleaseExceptionHandler);
            RuntimeException crash = new RuntimeException("crash");
            // Called directly rather than thrown, so the test thread keeps running.
            handler.uncaughtException(Thread.currentThread(), crash);
            assertTrue(shadowOf(camera).isReleased());
            assertSame(crash, seen[0]);
        } finally {
            // The default handler is global to the process; restoring it keeps the wrapper out of
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }
}
