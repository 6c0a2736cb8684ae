package com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays;

import android.content.Context;

/**
 * Mode 5: four parts split by three horizontal lines, photos from top to bottom.
 */
public class CameraFilter5 extends BaseCameraFilter {

    public CameraFilter5(Context context, String... photos) {
        super(context, new Line5(), false, false, photos);
    }
}
