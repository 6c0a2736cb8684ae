/*
 * Uses the library emboss filter at intensity 2.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.gpufilters;

import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;

public class GPUImageDaFunkFilter extends GPUImageEmbossFilter {

    public GPUImageDaFunkFilter() {
        super(2f);
    }
}
