/*
 * Scales red by 1.15 and green by 1.1, leaving blue unchanged.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.gpufilters;

import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;

public class GPUImageRising5Filter extends GPUImageRGBFilter {

    public GPUImageRising5Filter() {
        super(1.15f, 1.1f, 1.0f);
    }
}
