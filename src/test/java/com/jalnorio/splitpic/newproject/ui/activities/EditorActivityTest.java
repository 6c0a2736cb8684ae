package com.jalnorio.splitpic.newproject.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.jalnorio.splitpic.newproject.R;
import com.jalnorio.splitpic.newproject.logic.opengl.gpufilters.*;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.filters.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    private static final float[] LINES = {-0.5f, 0f, 0.5f};
    private EditorActivity mActivity;
    private View mSurface;
    private boolean mVertical;
    private int mFirstId;

    /**
     * Mode table: modes 0/1 -> Filter1 (photos top to bottom), 2-5 -> Filter2-5, each built with
     * the camera's lines; the photos are sized to the view.
     */
    @Test
    public void eachModeGetsItsFilterWithTheCameraLines() throws Exception {
        Class<?>[] filters = {Filter1.class, Filter1.class, Filter2.class, Filter3.class, Filter4.class,
                Filter5.class};
        int[] lineCount = {1, 1, 2, 2, 3, 3};
        for (int mode = 0; mode < 6; mode++) {
            float[] lines = Arrays.copyOf(new float[]{0.2f, 0.4f, 0.7f}, lineCount[mode]);
            start(mode, lines);
            assertSame(filters[mode], mActivity.mFilter.getClass());
            assertArrayEquals(lines, mActivity.mFilter.getLinePositions(), 0f);
            Object texture = field(mActivity.mFilter, "texture0");
            // Mode 1 took the bottom part first: the top photo is the second one.
            assertTrue(((String) field(texture, "mPath")).endsWith(mode == 1 ? "photo1.jpg" : "photo0.jpg"));
            assertEquals(mSurface.getWidth(), field(texture, "desiredWidth"));
            assertEquals(mSurface.getHeight(), field(texture, "desiredHeight"));
        }
    }

    /** With "Lines" on (kept on across a Look change) a drag on a line moves it, in each filter's axis. */
    @Test
    public void shownLinesFollowTheFinger() throws Exception {
        for (int mode : new int[]{0, 2, 3, 4, 5}) {
            start(mode, LINES);
            mActivity.findViewById(R.id.lines).performClick();
            mActivity.findViewById(R.id.look).performClick();
            touch(MotionEvent.ACTION_DOWN, -0.45f, 0f);
            touch(MotionEvent.ACTION_MOVE, -0.75f, 0f);
            touch(MotionEvent.ACTION_UP, -0.75f, 0f);
            float[] moved = mActivity.mFilter.getLinePositions();
            assertEquals("mode " + mode, -0.75f, moved[0], 0.01f);
            for (int i = 1; i < moved.length; i++) {
                assertEquals("mode " + mode, LINES[i], moved[i], 0f);
            }
        }
    }

    /** Lines hidden: a pinch zooms a photo only with both fingers in its part; one finger pans it, not the line. */
    @Test
    public void hiddenLinesPanAndPinchThePhotoUnderTheFinger() throws Exception {
        for (int mode : new int[]{0, 2, 3, 4, 5}) {
            start(mode, LINES);
            Object photo0 = field(mActivity.mFilter, "texture0");
            Object photo1 = field(mActivity.mFilter, "texture1");
            pinch(-0.75f, -0.25f);  // across the first line: no photo zooms
            assertEquals("mode " + mode, 1f, (float) field(photo0, "mScale"), 0f);
            assertEquals("mode " + mode, 1f, (float) field(photo1, "mScale"), 0f);
            pinch(-0.75f, -0.75f);  // both fingers in the first part: spread to twice the distance
            assertEquals("mode " + mode, 0.5f, (float) field(photo0, "mScale"), 0.01f);
            assertEquals("mode " + mode, 1f, (float) field(photo1, "mScale"), 0f);
            // Starts within the line's grab zone, but the lines are hidden.
            touch(MotionEvent.ACTION_DOWN, -0.625f, 0f);
            touch(MotionEvent.ACTION_MOVE, -0.875f, -0.5f);
            touch(MotionEvent.ACTION_UP, -0.875f, -0.5f);
            float[] shift = (float[]) field(photo0, "mShift");
            assertTrue("mode " + mode + " " + Arrays.toString(shift), shift[0] + shift[1] > 0.1f);
            assertArrayEquals(new float[2], (float[]) field(photo1, "mShift"), 0f);
            assertArrayEquals(Arrays.copyOf(LINES, mActivity.mFilter.getLinePositions().length),
                    mActivity.mFilter.getLinePositions(), 0f);
            mFirstId = 1; // the first finger lifted and put back: ids 1 and 2 at indexes 0 and 1
            pinch(-0.75f, -0.75f);  // zooms in on to the limit
            assertEquals("mode " + mode, 0f, (float) field(photo0, "mScale"), 0.001f);
        }
    }

    /** "Look" steps through the ten looks in createLook's order and wraps; the seek bar sets the blur. */
    @Test
    public void lookButtonCyclesTenLooksAndSeekBarSetsBlur() throws Exception {
        start(0, LINES);
        Class<?>[] looks = {GPUImageFilter.class, GPUImageGrayscaleFilter.class, GPUImageAirbagFilter.class,
                GPUImageDVNOFilter.class, GPUImageDaFunkFilter.class, GPUImageDonutsFilter.class,
                GPUImageMaybesFilter.class, GPUImageRising5Filter.class, GPUImageStyloFilter.class,
                GPUImageWaveFilter.class, GPUImageFilter.class};
        for (int i = 0; i < looks.length; i++) {
            assertSame("look " + i, looks[i], mActivity.mLook.getClass());
            assertEquals(i % 10, mActivity.mLookIndex);
            mActivity.findViewById(R.id.look).performClick();
        }
        ((SeekBar) mActivity.findViewById(R.id.blur)).setProgress(50);
        assertEquals(0.05f, (float) field(mActivity.mFilter, "mLineBlur"), 1e-6f);
    }

    private void start(int mode, float[] lines) throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 4; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(file.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putStringArrayListExtra(CameraActivity.EXTRA_PHOTOS, photos)
                .putExtra(CameraActivity.EXTRA_LINES, lines)
                .putExtra(CameraActivity.EXTRA_MODE, mode);
        mActivity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        mSurface = mActivity.findViewById(R.id.editor_surface);
        assertTrue(mSurface.getWidth() > 0 && mSurface.getHeight() > 0);
        mVertical = mode == 2 || mode == 4;
        mFirstId = 0;
    }

    /** Two fingers at 'along' positions a0/a1 (split axis) spread from 0.5 to 1 apart across it. */
    private void pinch(float a0, float a1) {
        int second = MotionEvent.ACTION_POINTER_INDEX_MASK & (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(MotionEvent.ACTION_DOWN, a0, -0.25f);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, a0, -0.25f, a1, 0.25f);
        touch(MotionEvent.ACTION_MOVE, a0, -0.5f, a1, 0.5f);
        touch(MotionEvent.ACTION_POINTER_UP | second, a0, -0.5f, a1, 0.5f);
        touch(MotionEvent.ACTION_UP, a0, -0.5f);
    }

    /** Dispatches to the surface; pointers given as (along, across) pairs in [-1,1], along the split axis. */
    private void touch(int action, float... points) {
        int count = points.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = mFirstId + i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            float along = (points[2 * i] + 1) / 2, across = (points[2 * i + 1] + 1) / 2;
            coords[i].x = (mVertical ? along : across) * mSurface.getWidth();
            coords[i].y = (mVertical ? across : along) * mSurface.getHeight();
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        assertTrue(mSurface.dispatchTouchEvent(event));
        event.recycle();
    }

    /** Reads a private field (photo textures, blur): they have no accessor. */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
