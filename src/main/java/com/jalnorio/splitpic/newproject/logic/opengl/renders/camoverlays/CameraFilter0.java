/*
 * Builds the two-part horizontal camera filter by wrapping a single Line1 in an anonymous
 * CameraLine. BaseCameraFilter can then treat it the same way as the multi-line overlays. The
 * protected constructor's reversed flag lets a subclass put the first photo in the bottom part.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays;

import android.content.Context;

/**
 * Mode 0: two parts split by one horizontal line, the first photo on top.
 */
public class CameraFilter0 extends BaseCameraFilter {

    public CameraFilter0(Context context, String... photos) {
        this(context, false, photos);
    }

    protected CameraFilter0(Context context, boolean reversed, String... photos) {
        super(context, new CameraLine() {
            private final Line1 line = new Line1();

            @Override
            public void init(Context context) {
                line.init(context);
            }

            @Override
            public void setSize(int width, int height) {
                line.setSize(width, height);
            }

            @Override
            public void draw() {
                line.draw();
            }

            @Override
            public boolean onTouch(int action, float position) {
                return line.onTouch(action, position);
            }

            @Override
            public float[] getPosition() {
                // Wraps the one position in a one-entry array, so BaseCameraFilter sees a line
                // count of 1 and sets the two unused shader lines to 2.0.
                return new float[]{line.getPosition()};
            }

            @Override
            public void setPosition(float[] position) {
                // Reads only the first entry. BaseCameraFilter.setLineCoord passes only arrays of
                // the current length, so from there it is always one entry.
                line.setPosition(position[0]);
            }
        }, false, reversed, photos);
    }
}
