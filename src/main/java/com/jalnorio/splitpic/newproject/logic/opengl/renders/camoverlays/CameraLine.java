package com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays;

import android.content.Context;

/**
 * A line overlay as the camera filters use it; positions are in [-1, 1], from the top or the left.
 */
public interface CameraLine {
    void init(Context context);

    void setSize(int width, int height);

    void draw();

    boolean onTouch(int action, float position);

    float[] getPosition();

    void setPosition(float[] position);
}
