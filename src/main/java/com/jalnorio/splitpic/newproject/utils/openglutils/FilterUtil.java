/*
 * Static factories build GPUImage filters: a pass-through base filter and a grayscale one. An
 * instance only holds an empty filter list that this class never fills.
 */
package com.jalnorio.splitpic.newproject.utils.openglutils;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

public class FilterUtil {
    List<GPUImageFilter> mFilterList;


    public FilterUtil() {

        mFilterList = new ArrayList<>(0);
    }

    public static GPUImageFilter createNoFilter() {
        return new GPUImageFilter();

    }

    public static GPUImageFilter createGrayScaleFilter() {
        return new GPUImageGrayscaleFilter();
    }
}
