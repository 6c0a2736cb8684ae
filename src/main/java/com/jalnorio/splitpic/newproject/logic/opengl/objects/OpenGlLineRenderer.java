/*
 * Renders split-picture guides with OpenGL ES 1.0, either a set of OpenGlLine dividers or a single
 * Circle, chosen by the layout style. onSurfaceCreated sets global GL state. onSurfaceChanged sets
 * a 0..1 orthographic view and, on its first call only, builds the objects for that surface size.
 * onDrawFrame then draws the circle and every line each frame. getLines and getCircle return the
 * live objects, so callers can move them between frames.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.objects;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.jalnorio.splitpic.newproject.R;
import com.jalnorio.splitpic.newproject.ui.components.LayoutController;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGlLineRenderer implements GLSurfaceView.Renderer {
	
	private List<OpenGlLine> mLines = new ArrayList<OpenGlLine>(0);
	private Context context;
	private LayoutController.layoutStyle mLayout;
	private Circle mCircle;

	private boolean mFirstTime = true;
	
	public OpenGlLineRenderer(Context context, LayoutController.layoutStyle lay) {
		this.context = context ;
		this.mLayout = lay;
		Log.d("LINE.RENDER",""+mLayout);
	}

	@Override
	public void onDrawFrame(GL10 gl) {

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT |
                   GL10.GL_DEPTH_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Puts the circle at z = -1 before its own translate; lines discard this with their own
        // glLoadIdentity.
        gl.glTranslatef(0.0f, 0.0f, -1.0f);


        if(mCircle != null)
            mCircle.draw(gl);
        
        if(mLines.size() > 0)
        	drawLines(gl);

		
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		gl.glViewport(0, 0, width, height);       
        gl.glMatrixMode(GL10.GL_PROJECTION);      
        gl.glLoadIdentity();                      
        // Both axes map 0..1 onto the full viewport whatever its aspect, which is why Circle
        // stretches its y by width / height; objects must lie between z = -1 and z = -10 to be
        // visible.
        gl.glOrthof(0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 10);
        // Objects are built once from the first surface size, and later size changes keep that
        // geometry; the flag is cleared even when no layout is set.
        if(mFirstTime) {
            if (mLayout !=null)
                prepareLines(width, height, mLayout);
        	mFirstTime = false;
        }
        // Textures are rebuilt for every line on each surface change, so each line binds a name
        // created in the current context.
        for(OpenGlLine line : mLines) {
        	line.createTexture(gl, context, R.drawable.div_vert);
        }
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
		         GL10.GL_FASTEST);

		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_DEPTH_TEST);		
	}

    /**
     * Returns the list itself, so changes to it change what is drawn.
     */
    public List<OpenGlLine> getLines() {
        return mLines;
    }

    public Circle getCircle() {
        return mCircle;
    }

    private void drawLines(GL10 gl) {

        for(OpenGlLine line : mLines) {
            line.draw(gl);
        }
	}
	public void prepareLines(float width, float height, LayoutController.layoutStyle controller ) {
		OpenGlLine line = null;
		switch (controller) {
			case LAYOUT_STYLE_1_HOR: {
				line = new OpenGlLine(width, height, OpenGlLine.Config.HOR, 0.5f, 0.5f,90f,null);
				mLines.add(line);
				break;
			}
			case LAYOUT_STYLE_1_VERT: {
				line = new OpenGlLine(width, height, OpenGlLine.Config.VERT, 0.5f, 0.5f,0f,null);
				mLines.add(line);
				break;
			}
			case LAYOUT_STYLE_2_HOR: {
				for(int i=0;i<2;i++) {
					// Evenly spaced lines: two sit at 1/3 and 2/3 of the height from the top, and
					// the three-line layouts use 1/4, 2/4 and 3/4.
					line = new OpenGlLine(width, height, OpenGlLine.Config.HOR, 0.5f, 0.333333333f*(i+1),90f,null);
					mLines.add(line);
				}
				break;
			}
			case LAYOUT_STYLE_2_VERT: {
				for (int i = 0; i < 2; i++) {
					line = new OpenGlLine(width, height, OpenGlLine.Config.VERT, 0.333333333f*(i+1), 0.5f,0f,null);
					mLines.add(line);
				}
				break;
			}
			case LAYOUT_STYLE_2_HOR_1_VERT: {
				OpenGlLine linkVertLine = new OpenGlLine(width, height, OpenGlLine.Config.VERT, 0.5f, 0.5f,0f,null);
				mLines.add(linkVertLine);
				for(int i=0;i<2;i++) {
					// Each horizontal line is linked to the vertical one, so draw() places it to
					// end at that line and it shows only on its left.
					line = new OpenGlLine(width, height, OpenGlLine.Config.HOR, 0.5f, 0.333333333f*(i+1),90f,linkVertLine);
					mLines.add(line);
				}
				break;
			}
			case LAYOUT_STYLE_3_HOR: {
				for(int i=0;i<3;i++) {
					line = new OpenGlLine(width, height, OpenGlLine.Config.HOR, 0.5f, 0.25f*(i+1),90f,null);
					mLines.add(line);
				}
				break;
			}
			case LAYOUT_STYLE_3_VERT: {
				for (int i = 0; i < 3; i++) {
					line = new OpenGlLine(width, height, OpenGlLine.Config.VERT, 0.25f*(i+1), 0.5f,0f,null);
					mLines.add(line);
				}
				break;
			}
			case LAYOUT_STYLE_1_ROTATE: {
				line = new OpenGlLine(width, height, OpenGlLine.Config.ROT, 0.5f, 0.5f,0f,null);
				mLines.add(line);
				break;
			}
			case LAYOUT_STYLE_1_HOR_1_VERT: {
				OpenGlLine linkHorLine = new OpenGlLine(width, height, OpenGlLine.Config.HOR, 0.5f, 0.5f,90f,null);
				mLines.add(linkHorLine);
				// The vertical line is linked to the horizontal one, so it is drawn only below it.
				line = new OpenGlLine(width, height, OpenGlLine.Config.VERT, 0.5f, 0.5f,0f,linkHorLine);
				mLines.add(line);
				break;
			}
			case LAYOUT_STYLE_2_WITH_TILT: {
				for(int i=0;i<2;i++) {
					// Both tilted lines are centered horizontally, at 40% and 80% of the height
					// from the top, rotated -135°.
					line = new OpenGlLine(width, height, OpenGlLine.Config.TILT, 0.5f, i==0? 0.4f:0.8f,-135f,null);
					mLines.add(line);
				}
				break;
			}
			case LAYOUT_STYLE_QUAD: {
				for(int i=0;i<2;i++){
					line = new OpenGlLine(width, height, i==0? OpenGlLine.Config.VERT:OpenGlLine.Config.HOR, 0.5f, 0.5f,i==0? 0f:90,null);
					mLines.add(line);
				}
				break;
			}
			case LAYOUT_STYLE_CIRCLE:{
                // This layout creates no lines, so onSurfaceChanged makes no textures for it.
                mCircle = new Circle(width,height);
                break;
			}
			default: break;

		}
		Log.d("LINE.RENDER","Target LineCOUNT = "+mLines.size());
    }

}
