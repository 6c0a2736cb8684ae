/*
 * Warms the image: red is scaled by 1.15, green is kept and blue is scaled by 0.85.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.gpufilters;

import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;

public class GPUImageDonutsFilter extends GPUImageRGBFilter {

    public GPUImageDonutsFilter() {
        super(1.15f, 1.0f, 0.85f);
    }
}
