package com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays;

import android.content.Context;

/**
 * Mode 1: the halves of mode 0 swapped, the first photo at the bottom.
 */
public class CameraFilter1 extends CameraFilter0 {

    public CameraFilter1(Context context, String... photos) {
        super(context, true, photos);
    }
}
