/*
 * Reads the photo paths, line positions and mode from CameraActivity's extras and builds the
 * matching split filter. GPUImage shows that filter on a GLSurfaceView, chained in a group with a
 * colour look. Touches go to the filter. The lines toggle, the blur seek bar and the look button
 * each change filter state and then ask for a new render. setLook builds a new filter group each
 * time but reuses the same mFilter instance, so the photos and lines carry across looks.
 */
package com.jalnorio.splitpic.newproject.ui.activities;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.jalnorio.splitpic.newproject.R;
import com.jalnorio.splitpic.newproject.logic.opengl.gpufilters.GPUImageAirbagFilter;
import com.jalnorio.splitpic.newproject.logic.opengl.gpufilters.GPUImageDVNOFilter;
import com.jalnorio.splitpic.newproject.logic.opengl.gpufilters.GPUImageDaFunkFilter;
import com.jalnorio.splitpic.newproject.logic.opengl.gpufilters.GPUImageDonutsFilter;
import com.jalnorio.splitpic.newproject.logic.opengl.gpufilters.GPUImageMaybesFilter;
import com.jalnorio.splitpic.newproject.logic.opengl.gpufilters.GPUImageRising5Filter;
import com.jalnorio.splitpic.newproject.logic.opengl.gpufilters.GPUImageStyloFilter;
import com.jalnorio.splitpic.newproject.logic.opengl.gpufilters.GPUImageWaveFilter;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.filters.BaseFilter;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.filters.Filter1;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.filters.Filter2;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.filters.Filter3;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.filters.Filter4;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.filters.Filter5;
import com.jalnorio.splitpic.newproject.utils.openglutils.FilterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * The editor: blends the photos along the camera's lines; the user pans and zooms each photo,
 * moves the lines, softens them and picks a colour look.
 */
public class EditorActivity extends Activity {

    /**
     * Number of looks createLook handles. The look button cycles 0, 1, … 9 and back to 0.
     */
    static final int LOOK_COUNT = 10;

    private GPUImage mGPUImage;
    BaseFilter mFilter;
    GPUImageFilter mLook;
    int mLookIndex = 0;
    private ToggleButton mLines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        ArrayList<String> photos = getIntent().getStringArrayListExtra(CameraActivity.EXTRA_PHOTOS);
        float[] lines = getIntent().getFloatArrayExtra(CameraActivity.EXTRA_LINES);
        // Without a mode extra the mode is 0, which gives Filter1.
        mFilter = createFilter(getIntent().getIntExtra(CameraActivity.EXTRA_MODE, 0), photos, lines);

        GLSurfaceView surface = findViewById(R.id.editor_surface);
        // Added before GPUImage's own listener, so the photos are sized before the first frame.
        surface.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Passes the view's size from its layout bounds. For example, left 0 and right
                // 1080 give a width of 1080.
                mFilter.setDesiredTextureSize(right - left, bottom - top);
            }
        });
        mGPUImage = new GPUImage(this);
        mGPUImage.setGLSurfaceView(surface);
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The filter's own result is ignored. Returning true claims every touch sequence,
                // so MOVE and UP events keep arriving.
                mFilter.onTouch(event);
                // GPUImage draws frames on request, so each change needs requestRender to show.
                mGPUImage.requestRender();
                return true;
            }
        });

        mLines = findViewById(R.id.lines);
        mLines.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                mFilter.setLineVisible(isChecked);
                mGPUImage.requestRender();
            }
        });
        ((SeekBar) findViewById(R.id.blur)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Example: progress 50 sets a blur of 0.05. Every change re-renders, whether or not it
            // came from the user.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The blend band's half-width, up to a tenth of the picture.
                mFilter.setBlur(progress / 1000f);
                mGPUImage.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The modulo wraps index 9 back to 0.
                setLook((mLookIndex + 1) % LOOK_COUNT);
            }
        });
        // Runs after mLines is assigned, because setLook reads mLines.isChecked().
        setLook(0);
    }

    /**
     * Modes 0 and 1 both blend two photos, top to bottom, with Filter1.
     */
    private BaseFilter createFilter(int mode, ArrayList<String> photos, float[] lines) {
        switch (mode) {
            // The swap changes the extras list in place: [bottom, top] becomes [top, bottom],
            // giving Filter1 the same order as mode 0. It needs at least two paths, or
            // Collections.swap throws.
            case 1:
                // Mode 1 took the bottom part first.
                Collections.swap(photos, 0, 1);
                return new Filter1(this, photos, lines);
            case 2:
                return new Filter2(this, photos, lines);
            case 3:
                return new Filter3(this, photos, lines);
            case 4:
                return new Filter4(this, photos, lines);
            case 5:
                return new Filter5(this, photos, lines);
            // Any mode outside 1 to 5, including 0, uses Filter1 with the photos as given.
            default:
                return new Filter1(this, photos, lines);
        }
    }

    private static GPUImageFilter createLook(int index) {
        switch (index) {
            case 1:
                return FilterUtil.createGrayScaleFilter();
            case 2:
                return new GPUImageAirbagFilter();
            case 3:
                return new GPUImageDVNOFilter();
            case 4:
                return new GPUImageDaFunkFilter();
            case 5:
                return new GPUImageDonutsFilter();
            case 6:
                return new GPUImageMaybesFilter();
            case 7:
                return new GPUImageRising5Filter();
            case 8:
                return new GPUImageStyloFilter();
            case 9:
                return new GPUImageWaveFilter();
            // Index 0, and any value outside 1 to 9, gets FilterUtil.createNoFilter().
            default:
                return FilterUtil.createNoFilter();
        }
    }

    /**
     * The look is drawn after the blend. Setting the filters initialises them again, which hides
     * the lines, so their visibility is given back.
     */
    private void setLook(int index) {
        mLookIndex = index;
        // Each call creates a new look instance, and the previous one is dropped.
        mLook = createLook(index);
        // The group draws mFilter first, so the look works on the already blended frame.
        mGPUImage.setFilter(new GPUImageFilterGroup(Arrays.asList(mFilter, mLook)));
        mFilter.setLineVisible(mLines.isChecked());
    }
}
