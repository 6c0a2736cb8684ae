package com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays;

import android.content.Context;

/**
 * Mode 2: three parts split by two vertical lines, photos from left to right.
 */
public class CameraFilter2 extends BaseCameraFilter {

    public CameraFilter2(Context context, String... photos) {
        super(context, new Line2(), true, false, photos);
    }
}
