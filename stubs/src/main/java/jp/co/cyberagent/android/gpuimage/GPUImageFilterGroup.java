// Stand-in for GPUImageFilterGroup of the GPUImage GL library: runs its filters one after another.
package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> mFilters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters;
    }

    @Override
    public void init() {
        for (GPUImageFilter filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    /**
     * Each filter draws the same input texture; the library chains them through framebuffers.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        for (GPUImageFilter filter : mFilters) {
            filter.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }
}
