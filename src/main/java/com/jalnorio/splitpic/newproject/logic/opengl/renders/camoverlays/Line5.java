package com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Three horizontal divider lines, each drawn as a Line1, that a touch drags. Call init, then
 * setSize, then draw on the GL thread.
 */
public class Line5 implements CameraLine {

    private final Line1[] lines = {new Line1(-0.5f), new Line1(0.0f), new Line1(0.5f)};

    /**
     * grabRadius is the grab radius and minGap the smallest allowed gap between neighbouring lines.
     * With width 1000 these are 0.075 and 0.15.
     */
    private float grabRadius = 1f, minGap = 1f;

    /** Index of the line being dragged, -1 when none is. */
    private int mTouched = -1;

    public Line5() {
    }

    /**
     * position needs at least three entries. Nothing here checks order or spacing; only dragging
     * keeps the lines minGap apart.
     */
    public Line5(float[] position) {
        setPosition(position);
    }

    public void setSize(int width, int height) {
        grabRadius = 5f / width * 15f;
        minGap = 5f / width * 30f;
        for (Line1 line : lines) {
            line.setSize(width, height);
        }
    }

    public void init(Context context) {
        for (Line1 line : lines) {
            line.init(context);
        }
    }

    public void draw() {
        for (Line1 line : lines) {
            line.draw();
        }
    }

    /**
     * Moves the horizontal lines by touch. Lines are tried in order 0, 1, 2.
     * @return true - if the event was handled
     */
    public boolean onTouch(int action, float y) {
        for (int i = 0; i < lines.length; i++) {
            if (touchLine(i, action, y))
                return true;
        }
        return false;
    }

    /**
     * A DOWN within grabRadius of the line grabs it and snaps it to y. A MOVE while held follows y,
     * but stays minGap away from each neighbour; a rejected move is still consumed. While another
     * line is being dragged, this line ignores every event.
     */
    private boolean touchLine(int index, int action, float y) {
        if (mTouched >= 0 && mTouched != index)
            return false;
        float position = lines[index].getPosition();
        if (action == MotionEvent.ACTION_DOWN) {
            if ((y < position - grabRadius) || (y > position + grabRadius))
                return false;
            lines[index].setPosition(y);
            mTouched = index;
            return true;
        } else if (mTouched == index && action == MotionEvent.ACTION_MOVE) {
            boolean clearOfPrevious = index == 0 || y > lines[index - 1].getPosition() + minGap;
            boolean clearOfNext = index == lines.length - 1
                    || y < lines[index + 1].getPosition() - minGap;
            if (clearOfPrevious && clearOfNext)
                lines[index].setPosition(y);
            return true;
        } else {
            // UP, CANCEL or a MOVE with no drag in progress ends any drag.
            mTouched = -1;
            return false;
        }
    }

    public float[] getPosition() {
        return new float[]{lines[0].getPosition(), lines[1].getPosition(), lines[2].getPosition()};
    }

    /**
     * pos needs at least three entries; order and spacing are not checked.
     */
    public void setPosition(float[] pos) {
        for (int i = 0; i < lines.length; i++) {
            lines[i].setPosition(pos[i]);
        }
    }
}
