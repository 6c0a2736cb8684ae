/*
 * Uses the library RGB filter to scale red and green by 1.2 and leave blue unchanged.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.gpufilters;

import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;

public class GPUImageDVNOFilter extends GPUImageRGBFilter {

    public GPUImageDVNOFilter() {
        super(1.2f, 1.2f, 1.0f);
    }
}
