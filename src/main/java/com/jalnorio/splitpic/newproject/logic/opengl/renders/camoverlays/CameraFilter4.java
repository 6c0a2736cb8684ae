package com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays;

import android.content.Context;

/**
 * Mode 4: four parts split by three vertical lines, photos from left to right.
 */
public class CameraFilter4 extends BaseCameraFilter {

    public CameraFilter4(Context context, String... photos) {
        super(context, new Line4(), true, false, photos);
    }
}
