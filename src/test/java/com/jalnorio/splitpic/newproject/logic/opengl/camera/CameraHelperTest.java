package com.jalnorio.splitpic.newproject.logic.opengl.camera;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorio.splitpic.newproject.R;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.BaseCameraFilter;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.CameraFilter0;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.CameraFilter1;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.CameraFilter2;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.CameraFilter3;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.CameraFilter4;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.CameraFilter5;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.Line3;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.Line4;
import com.jalnorio.splitpic.newproject.ui.activities.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** CameraHelper's camera filters as CameraActivity joins them: modes, photos, line drags. */
@RunWith(RobolectricTestRunner.class)
public class CameraHelperTest {

    private static final Class<?>[] FILTERS = {CameraFilter0.class, CameraFilter1.class,
            CameraFilter2.class, CameraFilter3.class, CameraFilter4.class, CameraFilter5.class};
    private static final int[] PARTS = {2, 2, 3, 3, 4, 4};

    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;
    private CameraHelper helper;

    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        helper = (CameraHelper) field(activity, CameraActivity.class, "mHelper");
    }

    /** setRender: each mode's filter holds the photos taken so far, up to all but the live part;
     *  isFinished turns true on the last part, isFinishedCheck once every part has its photo. */
    @Test
    public void setRenderPicksFilterOfModeWithPhotosTaken() throws Exception {
        String photo = photo();
        for (int mode = 0; mode < 6; mode++) {
            helper.getPhotoList().clear();
            for (int n = 0; n <= PARTS[mode]; n++) {
                helper.setRender(mode);
                Object filter = field(helper, CameraHelper.class, "mFilter");
                String at = "mode " + mode + ", photos " + n;
                assertEquals(at, FILTERS[mode], filter.getClass());
                assertEquals(at, Math.min(n, PARTS[mode] - 1),
                        ((Object[]) field(filter, BaseCameraFilter.class, "mPhotos")).length);
                assertEquals(at, n >= PARTS[mode] - 1, helper.isFinished());
                assertEquals(at, n >= PARTS[mode], helper.isFinishedCheck());
                helper.addPhoto(photo);
            }
        }
    }

    /** onTouch: a drag moves the line under it (horizontal lines along y, vertical along x), a move
     *  too close to the neighbour line is held back, a touch away from the lines is not taken. */
    @Test
    public void dragMovesLineUpToItsNeighbour() {
        View surface = surface();
        // Sized by setSize to the 640x480 preview: 320x426 under Robolectric.
        assertTrue("surface " + surface.getWidth() + "x" + surface.getHeight(),
                surface.getWidth() > 0 && surface.getHeight() > 0);

        helper.setRender(5); // Line5: horizontal lines at -0.5, 0, 0.5
        assertFalse(touch(ACTION_DOWN, -0.5f, 0.8f));
        assertFalse(touch(ACTION_MOVE, -0.5f, 0.6f));
        assertTrue(touch(ACTION_DOWN, 0.9f, -0.5f));
        assertTrue(touch(ACTION_MOVE, 0.9f, -0.8f));
        assertTrue(touch(ACTION_MOVE, 0.9f, -0.1f)); // too near the middle line: stays
        assertFalse(touch(ACTION_UP, 0.9f, -0.1f));
        assertArrayEquals(new float[]{-0.8f, 0f, 0.5f}, helper.getLinePositions(), 1e-3f);

        helper.setRender(2); // Line2: vertical lines at -1/3, 1/3
        assertTrue(touch(ACTION_DOWN, 1 / 3f, -0.9f));
        assertTrue(touch(ACTION_MOVE, 0.7f, -0.9f));
        assertTrue(touch(ACTION_MOVE, -0.2f, -0.9f)); // past the left line: stays
        assertFalse(touch(ACTION_UP, -0.2f, -0.9f));
        assertArrayEquals(new float[]{-1 / 3f, 0.7f}, helper.getLinePositions(), 1e-3f);
    }

    /** Line3 and Line4 report a line held by the finger, whichever line it is, until it lifts. */
    @Test
    public void heldLineIsReported() throws Exception {
        helper.setRender(3); // Line3: horizontal lines at -1/3, 1/3
        Line3 line3 = (Line3) field(field(helper, CameraHelper.class, "mFilter"), BaseCameraFilter.class, "mLine");
        assertTrue(touch(ACTION_DOWN, 0.9f, 1 / 3f));
        assertTrue(line3.isInTouch());
        assertFalse(touch(ACTION_UP, 0.9f, 1 / 3f));
        assertFalse(line3.isInTouch());

        helper.setRender(4); // Line4: vertical lines at -0.5, 0, 0.5
        Line4 line4 = (Line4) field(field(helper, CameraHelper.class, "mFilter"), BaseCameraFilter.class, "mLine");
        assertTrue(touch(ACTION_DOWN, 0f, 0.9f));
        assertTrue(line4.isInTouch());
    }

    /** Line positions survive a photo (restart) and pause/resume; a layout with another line count
     *  keeps its own defaults (no crash) and the first layout gets its positions back. */
    @Test
    public void positionsKeptAcrossPhotoAndPerLayout() throws Exception {
        drag(0f, 0.2f); // mode 0, one horizontal line
        helper.restart(photo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, helper.getPhotoList().size());
        assertTrue(helper.isFinished());
        assertArrayEquals(new float[]{0.2f}, helper.getLinePositions(), 1e-3f);

        drag(0.2f, -0.4f); // the new surface's filter got the view size
        controller.pause().resume();
        assertArrayEquals(new float[]{-0.4f}, helper.getLinePositions(), 1e-3f);

        activity.findViewById(R.id.layout_4).performClick(); // mode 3, two lines
        assertArrayEquals(new float[]{-1 / 3f, 1 / 3f}, helper.getLinePositions(), 1e-3f);
        helper.setRender(4);
        assertArrayEquals(new float[]{-0.5f, 0f, 0.5f}, helper.getLinePositions(), 1e-3f);
        activity.findViewById(R.id.layout_1).performClick();
        assertArrayEquals(new float[]{-0.4f}, helper.getLinePositions(), 1e-3f);
    }

    private void drag(float fromY, float toY) {
        assertTrue(touch(ACTION_DOWN, 0f, fromY));
        assertTrue(touch(ACTION_MOVE, 0f, toY));
        touch(ACTION_UP, 0f, toY);
    }

    /** A touch at (x, y) in [-1, 1] of the GL surface, handed on as the surface's listener. */
    private boolean touch(int action, float x, float y) {
        View surface = surface();
        return helper.onTouch(surface, MotionEvent.obtain(0, 0, action,
                (x + 1) / 2 * surface.getWidth(), (y + 1) / 2 * surface.getHeight(), 0));
    }

    private View surface() {
        return ((ViewGroup) activity.findViewById(R.id.camera_frame)).getChildAt(0);
    }

    private String photo() throws Exception {
        File file = File.createTempFile("photo", ".jpg", activity.getFilesDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
