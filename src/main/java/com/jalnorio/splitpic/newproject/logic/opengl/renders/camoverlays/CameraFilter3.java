package com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays;

import android.content.Context;

/**
 * Mode 3: three parts split by two horizontal lines, photos from top to bottom.
 */
public class CameraFilter3 extends BaseCameraFilter {

    public CameraFilter3(Context context, String... photos) {
        super(context, new Line3(), false, false, photos);
    }
}
