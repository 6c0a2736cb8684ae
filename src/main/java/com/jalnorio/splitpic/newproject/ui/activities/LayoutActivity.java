package com.jalnorio.splitpic.newproject.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.jalnorio.splitpic.newproject.logic.opengl.SplitGlPicView;
import com.jalnorio.splitpic.newproject.logic.opengl.objects.OpenGlLineRenderer;
import com.jalnorio.splitpic.newproject.logic.opengl.objects.TouchDebug;
import com.jalnorio.splitpic.newproject.ui.components.LayoutController;

/**
 * Shows the lines of one layout style (the extra EXTRA_STYLE, the style's name) to drag, tilt and
 * rotate, or the circle to move and pinch.
 */
public class LayoutActivity extends Activity {

    public static final String EXTRA_STYLE = "style";

    SplitGlPicView mView;
    TouchDebug mTouchDebug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutController.layoutStyle style =
                LayoutController.layoutStyle.valueOf(getIntent().getStringExtra(EXTRA_STYLE));
        mTouchDebug = new TouchDebug(this);
        mView = new SplitGlPicView(this, mTouchDebug);
        mView.setLineRenderer(new OpenGlLineRenderer(this, style));
        FrameLayout frame = new FrameLayout(this);
        frame.addView(mView);
        frame.addView(mTouchDebug);
        setContentView(frame);
    }
}
