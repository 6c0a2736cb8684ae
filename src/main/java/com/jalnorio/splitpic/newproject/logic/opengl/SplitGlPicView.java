/*
 * Turns touches on a GL surface into edits of the lines and circle that an OpenGlLineRenderer
 * draws. setLineRenderer must run before any touch arrives, because it installs the renderer,
 * switches to on-demand rendering and loads the line list and circle that every gesture reads. How
 * many lines the renderer has picks the gesture. With two fingers, a single ROT line is moved and
 * turned, or, with no lines, the circle is scaled. With one finger, whichever line or circle was
 * hit on ACTION_DOWN is dragged within edge limits, and nearLine, lineIndex and onView carry that
 * choice until ACTION_UP. Each change is followed by requestRender.
 */
package com.jalnorio.splitpic.newproject.logic.opengl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import com.jalnorio.splitpic.newproject.logic.opengl.objects.Circle;
import com.jalnorio.splitpic.newproject.logic.opengl.objects.OpenGlLine;
import com.jalnorio.splitpic.newproject.logic.opengl.objects.OpenGlLineRenderer;
import com.jalnorio.splitpic.newproject.logic.opengl.objects.TouchDebug;

import java.util.ArrayList;
import java.util.List;

public class SplitGlPicView extends GLSurfaceView {

    private OpenGlLineRenderer mRenderer;

    /**
     * Taken from the renderer in setLineRenderer. Its size picks the mode: 0 means circle, 1 means
     * a rotatable line, 2 with TILT first means a tilt pair, and anything else means vertical and
     * horizontal lines.
     */
    private List<OpenGlLine> mLines = new ArrayList<>(0);
    private OpenGlLine mRotLine;
    private Circle mCircle;
    private TouchDebug mDebug;


    /**
     * Written at the end of every event, so a rotation delta is the change since the previous
     * event; single-finger events store 0 here.
     */
    private float mPreviousRotX;
    private float mPreviousRotY;
    private float mRotCenX;
    private float mRotCenY;
    /**
     * Offset from the circle's position to the finger at grab time, so the circle keeps that
     * offset while dragged instead of jumping under the finger.
     */
    private float cDeltaX;
    private float cDeltaY;
    /**
     * 180 / 320 = 0.5625 degrees per pixel of combined finger movement.
     */
    private final float TOUCH_SCALE_FACTOR = 180.0f / 320;

    /**
     * Finger distance at the second finger's down event; the circle scale is measured from it.
     */
    double mStartDelta;

    /**
     * Pixel tolerance: 20 px to pick a line, 40 px (x2) for the rotated-line hit test, 80 px (x4)
     * as the margin from view edges and neighbour lines, and 600 px (x30) as the lower tilt line's
     * minimum gap.
     */
    private float mDelt = 20;

    /**
     * onView is set on ACTION_DOWN when something was hit and cleared on ACTION_UP. isRotating and
     * inCircle last from a second finger's down to a finger's up.
     */
    private boolean onView = false;
    private boolean isRotating = false;
    boolean inCircle = false;

    public SplitGlPicView(Context context, TouchDebug debug) {
        super(context);
        mDebug = debug;
        // 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil. It is
        // set here because the config chooser must be chosen before setRenderer runs.
        setEGLConfigChooser(8 , 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);


    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float xR = 0;
        float yR = 0;

        // Only pointers 0 and 1 are read, even when three or more fingers are down.
        if (e.getPointerCount() > 1) {
            if (mLines.size() == 1) {
                if (mRotLine == null && mLines.get(0).getConfig() == OpenGlLine.Config.ROT)
                    mRotLine = mLines.get(0);


                if (mRotLine == null) return true;
                int topPointIndex;
                int bottomPointIndex;

                // Screen y grows downward, so the pointer with the smaller y is the top one.
                if (e.getY(1) > e.getY(0)) {
                    topPointIndex = 0;
                    bottomPointIndex = 1;
                } else {
                    topPointIndex = 1;
                    bottomPointIndex = 0;
                }

                xR = (e.getX(topPointIndex) - e.getX(bottomPointIndex))/2;
                // Half the vector from the bottom finger to the top one, with y scaled by
                // width/height. Example: top (400,300), bottom (600,700) on a 1080x1920 view gives
                // xR = -100 and yR = -200 * 0.5625 = -112.5.
                yR = ((e.getY(topPointIndex) - e.getY(bottomPointIndex))/2) * ((float) getWidth() / getHeight());

                switch (e.getAction()&MotionEvent.ACTION_MASK) {


                    case MotionEvent.ACTION_MOVE:
                        Log.d("LINE.VIEW", "HISTORY : size = " + e.getHistorySize());
                        Log.d("LINE.VIEW", "Rotating =" + isRotating + "; Line =" + (mRotLine != null));
                        // Rotation only happens after both fingers landed on the line in
                        // ACTION_POINTER_DOWN.
                        if (mRotLine != null && isRotating) {

                            float dx = xR - mPreviousRotX;
                            float dy = yR - mPreviousRotY;

                            if (mRenderer != null) {
                                if (mRotLine != null) {
                                    setRotLineCenter(e);
                                    // The line is first re-centred between the fingers, then given
                                    // the negated scaled delta. Example: dx + dy = 10 gives -5.625
                                    // degrees.
                                    mRotLine.setAngle(((dx+dy) * TOUCH_SCALE_FACTOR)*-1);
                                    Log.d("LINE.RENDERING", "lineAngle = " + mRotLine.getAngle());
                                    requestRender();
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Both fingers must pass the rotated-line hit test, or the gesture neither
                        // moves nor rotates the line.
                        if (isOnNeededLine(e.getX(0), e.getY(0), mRotLine) && isOnNeededLine(e.getX(1), e.getY(1), mRotLine)) {
                            setRotLineCenter(e);
                            isRotating = true;
                        }
                        Log.d("LINE.VIEW", "ROTATING ? : " + isRotating);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        isRotating = false;
                        break;
                }
            } else if(mLines.size() == 0) {
                // With no lines, two fingers scale the circle, fetched lazily from the renderer.
                if (mCircle == null)
                {
                    mCircle = mRenderer.getCircle();
                    Log.d("CIRCLE.VIEW", "Found Circle = " + mCircle);
                }

                if (mCircle == null) return true;

                // Squared x and y differences, so their sum's square root is the distance between
                // the fingers.
                xR = (float) Math.pow(e.getX(1) - e.getX(0), 2);
                yR = (float) Math.pow(e.getY(1) - e.getY(0), 2);

                switch (e.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mStartDelta = Math.sqrt(xR + yR);
                        if (mCircle.isPointOnCircle(e.getX(0), e.getY(0)) && mCircle.isPointOnCircle(e.getX(1), e.getY(1)))
                            inCircle = true;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        inCircle = false;
                        break;



                    case MotionEvent.ACTION_MOVE:
                        // Growth since the second finger landed. Example: 300 px apart then, 400
                        // px now, gives setScale(100); pinching in gives negative values.
                        double dxy = Math.sqrt(xR + yR) - mStartDelta;

                        if (inCircle && mCircle != null) {
                           if (mRenderer != null) {
                                mCircle.setScale(dxy);
                                requestRender();
                            }
                        }
                        break;
                }
            }


        } else if (e.getPointerCount() == 1) {
            float x = e.getX();
            float y = e.getY();


            switch (e.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A single ROT line is dragged by any point within its hit band.
                    if (mLines.size() == 1 && mLines.get(0).getConfig() == OpenGlLine.Config.ROT) {

                        if (mRotLine == null) mRotLine = mLines.get(0);

                        if (isOnNeededLine(x, y, mRotLine)) onView = true;
                    } else {
                        if (mLines.size() == 2 && mLines.get(0).getConfig() == OpenGlLine.Config.TILT)
                        {
                            // Any tilt line whose band contains the touch is picked, and lineIndex
                            // tells the move code which bound rules apply.
                            nearLine = getTiltLine(x, y);
                            if (nearLine != null) {
                                Log.d("LINE.VIEW", "Found TiltLine " + lineIndex);
                                onView = true;
                            }
                        } else {

                            if (mLines.size() == 0)
                            {
                                if (mCircle == null) mCircle = mRenderer.getCircle();
                                if (mCircle.isPointOnCircle(x, y)) {
                                    // Remembers where on the circle the finger landed.
                                    cDeltaX = x - mCircle.getX();
                                    cDeltaY = y - mCircle.getY();
                                    onView = true;
                                }
                            }
                            else {
                                // Vertical lines are tried first, then horizontal or tilt lines;
                                // getNearYLine takes y before x.
                                nearLine = getNearXLine(x, y);
                                if (nearLine != null) {
                                    Log.d("LINE.VIEW", "Found XLine " + lineIndex);
                                    onView = true;
                                } else {
                                    nearLine = getNearYLine(y, x);
                                    if (nearLine != null) {
                                        Log.d("LINE.VIEW", "Found YLine " + lineIndex);
                                        onView = true;
                                    }
                                }
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Clears the drag target so the next ACTION_DOWN must hit something again.
                    onView = false;
                    nearLine = null;
                    lineIndex = 0;

                    break;

                case MotionEvent.ACTION_MOVE:
                    // The targets are checked in order: picked line first, then the rotatable
                    // line, then the circle.
                    if (onView && nearLine != null) {
                        Log.d("LINE.VIEW", "EDGES: min > = " + getMinEdge(lineIndex) + " ; max < = " + getMaxEdge(lineIndex) + "; target :" + x + " x" + y);
                        if (nearLine.getConfig() == OpenGlLine.Config.TILT)
                        {
                            if (lineIndex == 0) {
                                // The upper tilt line stays 20 px below the top and 20 px above
                                // the point that getParallelY gives for the lower line at this y.
                                if (y >= mDelt && y <= getParallelY(y, mLines.get(1)) - mDelt) {
                                    Log.d("LINE.VIEW", "EDGES: TILT edge = " + getParallelY(y, mLines.get(1)));
                                    if (mRenderer != null) {
                                        nearLine.setCords(x, y);
                                        requestRender();
                                    }
                                }
                            }else if (lineIndex == 1) {
                                // The lower tilt line stays at least 600 px below the upper line's
                                // getParallelY point and 20 px above the bottom.
                                if (y >= getParallelY(y, mLines.get(0)) + (mDelt * 30) &&  y <= getHeight() - mDelt) {
                                    Log.d("LINE.VIEW", "EDGES: TILT edge = " + getParallelY(y, mLines.get(0)));
                                    if (mRenderer != null) {
                                        nearLine.setCords(x, y);
                                        requestRender();
                                    }
                                }
                            }
                        }
                        else if ((nearLine.getConfig() == OpenGlLine.Config.VERT && x >= getMinEdge(lineIndex) && x <= getMaxEdge(lineIndex)) || (nearLine.getConfig() != OpenGlLine.Config.VERT && y >= getMinEdge(lineIndex) && y <= getMaxEdge(lineIndex))) {
                            if (mRenderer != null) {
                                nearLine.setCords(x, y);
                                requestRender();
                            }
                        }
                    } else if (onView && mRotLine != null) {
                        // The rotatable line's anchor stays 80 px inside every view edge.
                        if (mRenderer != null && x >= mDelt * 4 && x <= getWidth() - mDelt * 4 && y >= mDelt * 4 && y <= getHeight() - mDelt * 4) {
                            mRotLine.setCords(x, y);
                            requestRender();

                        }
                    }else if (onView && mCircle != null) {

                        // The bounds test uses the circle's position before this move, while the
                        // new position keeps the grab offset.
                        if (mRenderer != null && mCircle.getX() >= 0 && mCircle.getX() <= getWidth() && mCircle.getY() >= 0 && mCircle.getY() <= getHeight()) {
                            mCircle.setCords(x - cDeltaX, y - cDeltaY);
                            requestRender();
                        }
                    }
                    break;
            }

        }

        // Saved for the next event's rotation delta.
        mPreviousRotX = xR;
        mPreviousRotY = yR;
        return true;
    }

    /**
     * setRenderer must run before setRenderMode. RENDERMODE_WHEN_DIRTY means frames are drawn only
     * when the requestRender calls in onTouchEvent ask for them.
     */
    public void setLineRenderer(OpenGlLineRenderer render) {
        this.mRenderer = render;
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mLines = mRenderer.getLines();
        mCircle = mRenderer.getCircle();
        Log.d("LINE.VIEW", "LINES count = " + mLines.size());
    }



    /**
     * The current drag target and its position in mLines, set by the finder methods and cleared on
     * ACTION_UP.
     */
    OpenGlLine nearLine = null;
    int lineIndex = 0;
    /**
     * Returns the first VERT line within 20 px of x. A vertical line with a linked horizontal line
     * is only grabbable below that line's y, so touches at or above it skip to later lines. When a
     * line is returned, lineIndex holds its index.
     */
    private OpenGlLine getNearXLine(float x, float checkY) {
        OpenGlLine line;
        for (int i = 0; i < mLines.size(); i++) {
            line = mLines.get(i);
            if (x >= line.getX() - mDelt && x <= line.getX() + mDelt)
            {
                lineIndex = i;
                Log.d("LINE.RENDER", "NEARLineX: " + line.getConfig() + " index = " + (lineIndex + 1));
                // only vertical lines can be picked here
                if (line.getConfig() == OpenGlLine.Config.VERT) {
                    OpenGlLine linkLine = line.getLinkedYLine();
                    if (linkLine != null && checkY <= linkLine.getY()) continue;
                    return line;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first HOR or TILT line within 20 px of y. A line with a linked vertical line is
     * only grabbable left of that line's x.
     */
    private OpenGlLine getNearYLine(float y, float checkX) {
        OpenGlLine line;
        for (int i = 0; i < mLines.size(); i++) {
            line = mLines.get(i);
            if (y >= line.getY() - mDelt && y <= line.getY() + mDelt) {
                lineIndex = i;
                Log.d("LINE.RENDER", "NEARLineY: " + line.getConfig() + " index = " + (lineIndex + 1));
                // only horizontal or tilted lines can be picked here
                if (line.getConfig() == OpenGlLine.Config.HOR || line.getConfig() == OpenGlLine.Config.TILT) {
                    OpenGlLine linkLine = line.getLinkedXLine();
                    if (linkLine != null && checkX >= linkLine.getX()) continue;
                    return line;
                }
            }
        }
        return null;
    }
    /**
     * Uses the angle-aware hit test, so a tilted line can be picked anywhere along its band.
     */
    private OpenGlLine getTiltLine(float x, float y) {
        OpenGlLine line;
        for (int i = 0; i < mLines.size(); i++) {
            line = mLines.get(i);
            if (isOnNeededLine(x, y, line)) {
                lineIndex = i;
                return line;
            }
        }
        return null;
    }

    /**
     * Lower drag bound for the line at index, relying on mLines being ordered. A vertical line
     * stops 80 px right of the previous line if that line is vertical; other lines stop 80 px
     * below a previous horizontal line. Otherwise the bound is 80 px from the top or left.
     * Example: previous vertical at x=300 gives 380.
     */
    private float getMinEdge(int index) {
        OpenGlLine pickedLine = mLines.get(index);
        if (pickedLine.getConfig() == OpenGlLine.Config.VERT) {
            if (index - 1 < 0) {
                return mDelt * 4;
            } else {
                OpenGlLine prevLine = mLines.get(index - 1);

                if (prevLine.getConfig() == OpenGlLine.Config.VERT) {
                    return prevLine.getX() + mDelt * 4;
                }
                return mDelt*4;
            }
        } else {
            if (index - 1 < 0) {
                return mDelt * 4;
            } else {
                OpenGlLine prevLine = mLines.get(index - 1);

                if (prevLine.getConfig() == OpenGlLine.Config.HOR) {
                    return prevLine.getY() + mDelt * 4;
                }
                return mDelt*4;
            }
        }
    }

    /**
     * Upper drag bound, mirroring getMinEdge. The bound is 80 px before the next line of the same
     * kind, else 80 px before the view's width or height. Example: next vertical at x=700 gives
     * 620.
     */
    private float getMaxEdge(int index) {
        OpenGlLine pickedLine = mLines.get(index);
        if (pickedLine.getConfig() == OpenGlLine.Config.VERT) {
            if (index + 1 >= mLines.size()) {
                return getWidth() - mDelt * 4;
            } else {
                OpenGlLine nextLine = mLines.get(index + 1);

                if (nextLine.getConfig() == OpenGlLine.Config.VERT) {
                    return nextLine.getX() - mDelt * 4;
                }
                return getWidth() - mDelt * 4;
            }
        } else {
            if (index + 1 >= mLines.size()) {
                return getHeight() - mDelt * 4;
            } else {
                OpenGlLine nextLine = mLines.get(index + 1);

                if (nextLine.getConfig() == OpenGlLine.Config.HOR) {
                    return nextLine.getY() - mDelt * 4;
                }
                return getHeight() - mDelt * 4;
            }
        }
    }


    private boolean isOnNeededLine(float x, float y, OpenGlLine line) {

        // Maps the touch through the negated line angle around the line's anchor. Only the
        // resulting x decides the hit; y1 goes to the debug overlay.
        double angle = Math.toRadians(line.getAngle() * -1);
        double xpoint = x;
        double ypoint = y;


        double x1 = line.getX() + Math.sin(angle) * (ypoint - line.getY()) + Math.cos(angle) * (xpoint - line.getX());
        double y1 = line.getY() + Math.cos(angle) * (ypoint - line.getY()) + Math.sin(angle) * (xpoint - line.getX());

        mDebug.debugPoint(x1, y1);

        // True when the mapped x is within 40 px of the anchor's x, so the band has no end along
        // the line. Example: angle 0, line at x=500, touch at x=530 is a hit.
        boolean res = (x1 >= line.getX() - mDelt * 2 && x1 <= line.getX() + mDelt * 2);
        Log.d("LINE.RENDERING", "Found RotLine:" + res);

        return res;
    }

    /**
     * The same mapping as isOnNeededLine for the point (0, y), returning the mapped y truncated to
     * an int.
     */
    private int getParallelY(float y, OpenGlLine line) {
        double angle = Math.toRadians(line.getAngle() * -1);
        double xpoint = 0;
        double ypoint = y;


        int x1 = (int) (line.getX() + Math.sin(angle) * (ypoint - line.getY()) + Math.cos(angle) * (xpoint - line.getX()));
        int y1 = (int) (line.getY() + Math.cos(angle) * (ypoint - line.getY()) + Math.sin(angle) * (xpoint - line.getX()));

        mDebug.debugPoint(x1, y1);

        return y1;
    }



    /**
     * Moves the rotatable line's anchor to the midpoint of the first two fingers, so a rotating
     * line follows the pinch.
     */
    private void setRotLineCenter(MotionEvent e) {
        mRotCenX = (e.getX(1) + e.getX(0)) / 2;
        mRotCenY = (e.getY(1) + e.getY(0)) / 2;
        mRotLine.setCords(mRotCenX, mRotCenY);

    }

}
