package com.jalnorio.splitpic.newproject.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.jalnorio.splitpic.newproject.logic.opengl.SplitGlPicView;
import com.jalnorio.splitpic.newproject.logic.opengl.objects.Circle;
import com.jalnorio.splitpic.newproject.logic.opengl.objects.OpenGlLine;
import com.jalnorio.splitpic.newproject.logic.opengl.objects.OpenGlLineRenderer;
import com.jalnorio.splitpic.newproject.logic.opengl.objects.TouchDebug;
import com.jalnorio.splitpic.newproject.ui.components.LayoutController.layoutStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** Line layouts of LayoutActivity on a 1080 x 1752 px view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LayoutActivityTest {
    private static final int DOWN = MotionEvent.ACTION_DOWN;
    private static final int MOVE = MotionEvent.ACTION_MOVE;
    private static final int UP = MotionEvent.ACTION_UP;
    private static final int DOWN2 = MotionEvent.ACTION_POINTER_DOWN | 0x100;
    private static final int UP2 = MotionEvent.ACTION_POINTER_UP | 0x100;

    private LayoutActivity activity;
    private OpenGlLineRenderer renderer;
    private int top;
    private int firstId;

    /** Starts the screen for a style and plays the GL thread: the surface gets the view's size. */
    private List<OpenGlLine> start(layoutStyle style) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LayoutActivity.class)
                .putExtra(LayoutActivity.EXTRA_STYLE, style.name());
        activity = Robolectric.buildActivity(LayoutActivity.class, intent).setup().get();
        Field f = SplitGlPicView.class.getDeclaredField("mRenderer");
        f.setAccessible(true);
        renderer = (OpenGlLineRenderer) f.get(activity.mView);
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (p, m, a) -> m.getReturnType() == int.class ? 0 : null);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, activity.mView.getWidth(), activity.mView.getHeight());
        int[] loc = new int[2];
        activity.mView.getLocationInWindow(loc);
        top = loc[1];
        return renderer.getLines();
    }

    /** The point TouchDebug marks: it has no getter. */
    private float[] debugPoint() throws Exception {
        float[] point = new float[2];
        for (int i = 0; i < 2; i++) {
            Field f = TouchDebug.class.getDeclaredField(i == 0 ? "mX" : "mY");
            f.setAccessible(true);
            point[i] = f.getFloat(activity.mTouchDebug);
        }
        return point;
    }

    /** Dispatches a touch through the window; xy: the pointers' view coordinates. */
    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            props[i].id = firstId + i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1] + top;
        }
        MotionEvent e = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Each style builds its lines (config initial + position in % of the view) or its circle. */
    @Test
    public void eachStyleBuildsItsLinesOrCircle() throws Exception {
        String[] expected = {"H50", "V50", "H33 H67", "V33 V67", "V50 H33 H67", "H25 H50 H75", "V25 V50 V75",
                "R50", "H50 V50", "T40 T80", "V50 H50", ""};
        for (layoutStyle style : layoutStyle.values()) {
            StringBuilder got = new StringBuilder();
            for (OpenGlLine line : start(style)) {
                boolean vert = line.getConfig() == OpenGlLine.Config.VERT || line.getConfig() == OpenGlLine.Config.ROT;
                float pos = vert ? line.getX() / activity.mView.getWidth() : line.getY() / activity.mView.getHeight();
                got.append(got.length() > 0 ? " " : "").append(line.getConfig().name().charAt(0))
                        .append(Math.round(pos * 100));
            }
            assertEquals(style.name(), expected[style.ordinal()], got.toString());
            assertEquals(style.name(), style == layoutStyle.LAYOUT_STYLE_CIRCLE, renderer.getCircle() != null);
        }
    }

    /** A dragged vertical line stays 80 px from its vertical neighbours and from the view's edges. */
    @Test
    public void verticalLineDragStaysBetweenItsEdges() throws Exception {
        List<OpenGlLine> lines = start(layoutStyle.LAYOUT_STYLE_3_VERT); // x 270, 540, 810 of 1080
        touch(DOWN, 545, 900);
        touch(MOVE, 349, 500);
        assertEquals(540, lines.get(1).getX(), 0.01);  // left neighbour 270 + 80 = 350
        touch(MOVE, 350, 500);
        assertEquals(350, lines.get(1).getX(), 0.01);
        touch(MOVE, 731, 500);
        assertEquals(350, lines.get(1).getX(), 0.01);  // right neighbour 810 - 80 = 730
        touch(UP, 731, 500);
        touch(DOWN, 265, 900);
        touch(MOVE, 79, 900);
        assertEquals(270, lines.get(0).getX(), 0.01);  // left edge 80
        touch(UP, 79, 900);
        touch(DOWN, 810, 900);
        touch(MOVE, 1001, 900);
        assertEquals(810, lines.get(2).getX(), 0.01);  // right edge 1080 - 80 = 1000
    }

    /** Tilted lines follow a drag: the upper not past the lower, the lower 600 px past it and 20 px off the bottom. */
    @Test
    public void tiltedLinesDragWithinTheirBounds() throws Exception {
        List<OpenGlLine> lines = start(layoutStyle.LAYOUT_STYLE_2_WITH_TILT); // y 700.8 and 1401.6
        touch(DOWN, 640, 800.8f); // on the upper line, down-right of its anchor
        assertEquals(540, debugPoint()[0], 0.01); // turned onto the line's axis
        touch(MOVE, 700, 900);
        assertEquals(900, lines.get(0).getY(), 0.01);
        touch(MOVE, 700, 1500);
        assertEquals(900, lines.get(0).getY(), 0.01);
        touch(UP, 700, 1500);
        touch(DOWN, 640, 1501.6f);
        touch(MOVE, 640, 1000);
        assertEquals(1401.6, lines.get(1).getY(), 0.01);
        touch(MOVE, 640, 1740);
        assertEquals(1401.6, lines.get(1).getY(), 0.01);
        touch(MOVE, 640, 1700);
        assertEquals(1700, lines.get(1).getY(), 0.01);
    }

    /**
     * Rotating line: one finger moves it (80 px inside the edges); two fingers on it turn it, also by a
     * vertical movement (float aspect factor); TouchDebug gets the hit-test point.
     */
    @Test
    public void rotatingLineMovesAndTurnsWithTwoFingers() throws Exception {
        OpenGlLine line = start(layoutStyle.LAYOUT_STYLE_1_ROTATE).get(0); // anchor 540, 876
        touch(DOWN, 560, 700);
        assertEquals(560, debugPoint()[0], 0.01);
        assertEquals(700, debugPoint()[1], 0.01);
        touch(MOVE, 600, 700);
        assertEquals(600, line.getX(), 0.01);
        assertEquals(700, line.getY(), 0.01);
        touch(MOVE, 79, 700);
        assertEquals(600, line.getX(), 0.01);
        touch(DOWN2, 600, 700, 600, 1100);
        assertEquals(900, line.getY(), 0.01); // centred between the fingers
        touch(MOVE, 600, 600, 600, 1100); // the top finger goes 100 px up
        assertEquals(50 * 1080f / 1752 * 180 / 320, line.getAngle(), 0.01);
        assertEquals(850, line.getY(), 0.01);
        touch(UP2, 600, 600, 600, 1100);
        touch(UP, 600, 600);
        float angle = line.getAngle();
        touch(DOWN, 900, 300); // fingers off the line: no turn
        touch(DOWN2, 900, 300, 950, 1200);
        touch(MOVE, 900, 100, 950, 1200);
        assertEquals(angle, line.getAngle(), 0.001);
        firstId = 1; // a finger lifted and put back: ids 1 and 2 at indexes 0 and 1
        touch(DOWN, 700, 1100);
        touch(DOWN2, 700, 1100, 580, 700); // both on the turned line: centred between them
        assertEquals(640, line.getX(), 0.01);
        assertEquals(900, line.getY(), 0.01);
    }

    /** The circle follows a drag (grip kept, clamped to the view); a pinch scales it within 1..2.3. */
    @Test
    public void circleMovesAndPinchesWithinItsLimits() throws Exception {
        start(layoutStyle.LAYOUT_STYLE_CIRCLE);
        Circle circle = renderer.getCircle(); // centre 540, 876; half-extent 216 px at scale 1
        touch(DOWN, 600, 916);
        touch(MOVE, 700, 1216);
        assertEquals(640, circle.getX(), 0.01);
        assertEquals(1176, circle.getY(), 0.01);
        touch(MOVE, -300, 1216);
        assertEquals(0, circle.getX(), 0.01);
        touch(MOVE, 600, 916);
        touch(UP, 600, 916);
        assertEquals(540, circle.getX(), 0.01);

        touch(DOWN, 440, 876);
        touch(DOWN2, 440, 876, 640, 876);
        for (int i = 0; i < 10; i++) {
            touch(MOVE, 140, 876, 940, 876);
        }
        touch(UP2, 140, 876, 940, 876);
        touch(UP, 140, 876);
        assertTrue(circle.isPointOnCircle(1030, 876)); // scale 2.3: half-extent 496.8
        assertFalse(circle.isPointOnCircle(1045, 876));

        touch(DOWN, 75, 411); // a diagonal pinch in: steps of -0.4 end below 1
        touch(DOWN2, 75, 411, 1005, 1341);
        for (int i = 0; i < 6; i++) {
            touch(MOVE, 530, 876, 550, 876);
        }
        assertTrue(circle.isPointOnCircle(750, 876)); // scale 1: half-extent 216
        assertFalse(circle.isPointOnCircle(770, 876));
    }
}
