/*
 * Draws one divider as a thin textured quad in the renderer's 0..1 space and keeps its position in
 * both GL units and screen pixels. Config decides which setters can move the line. A line linked
 * to a VERT or HOR partner recomputes its offset from that partner on every draw(), so that it
 * ends where the partner lies. draw() binds whatever texture name createTexture last stored, so
 * createTexture has to run in the current GL context first.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGlLine {

	
	private float normX, normY;
	private float x, y, angle;
	
	private Config mConf;
	private FloatBuffer  mFVertexBuffer;
	private ByteBuffer   mColorBuffer;
	private ByteBuffer   mIndexBuffer;
	private FloatBuffer  mTextureBuffer;
	private int[] textures = new int[1];

	private float mXPixelSize;
	private float mYPixelSize;
	private OpenGlLine mLinkedXLine;
	private OpenGlLine mLinkedYLine;
	private float mHeight;
	
	public static enum Config {VERT,HOR,TILT,ROT};


	public OpenGlLine(float width, float height, Config conf,float initX,float initY, float initAngle,OpenGlLine linkedLine){
		this.mConf = conf;
		linkLine(linkedLine);
		this.mHeight = height;
		mXPixelSize = 1f/width;
		mYPixelSize = 1f/height;
		Log.d("LINE.Target","Line is Created  ;  Screen : "+width+" x "+ height+ "Config : "+mConf);
		float thickness =10;
		float thicknessX = thickness/width;

		// initX and initY are fractions of the screen measured from the top-left: height / (1 /
		// initY) equals height * initY, so y becomes 1 - initY and x becomes initX; with initY
		// 0.25 the line sits at GL y 0.75.
		y = ((height)-(height /(1/initY))) * mYPixelSize;
		x = (width /(1/initX))  * mXPixelSize;
		angle = initAngle;
		normX = x / mXPixelSize;
		normY = height -(y / mYPixelSize);
		Log.d("LINE.Target","Params : "+x+" x "+y+ " x " +angle + " : "+normX+" x "+normY);
		// A strip 10 pixels wide running from -2 to 2 on its long axis, four times the view's 0..1
		// span.
		float[] vertices = {
			       0, -height * mYPixelSize *2,
			       0+thicknessX, -height * mYPixelSize *2 ,
			       0, height * mYPixelSize *2,
				   0+thicknessX, height * mYPixelSize *2,
		};
		
		byte maxColor=(byte)255;
		
		byte[] colors = {
			  maxColor,maxColor,maxColor,maxColor,
			  maxColor,maxColor,maxColor,maxColor,
			  maxColor,maxColor,maxColor,maxColor,
			  maxColor,maxColor,maxColor,maxColor
		};
		
		byte indices[] = {0, 3, 1, 0, 2, 3};
		
		float[] textureCoords = {0.0f, 0.0f,
							     1.0f, 0.0f,
							     0.0f, 1.0f,
				                 1.0f, 1.0f,
		};

		

		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length*4);
	    vbb.order(ByteOrder.nativeOrder());
	    mFVertexBuffer = vbb.asFloatBuffer();
	    mFVertexBuffer.put(vertices);
	    mFVertexBuffer.position(0);
	    
	    mColorBuffer = ByteBuffer.allocateDirect(colors.length);
	    mColorBuffer.put(colors);
	    mColorBuffer.position(0);
	    
	    mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
	    mIndexBuffer.put(indices);
	    mIndexBuffer.position(0);
	    
	    ByteBuffer byteBuf = ByteBuffer.allocateDirect(textureCoords.length * 4);
	    byteBuf.order(ByteOrder.nativeOrder());        
	    mTextureBuffer = byteBuf.asFloatBuffer();
	    mTextureBuffer.put(textureCoords);
	    mTextureBuffer.position(0);
	    
	    
	}

	public void draw(GL10 gl) {

        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mFVertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, mColorBuffer);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        gl.glEnable(GL10.GL_TEXTURE_2D);
	    gl.glEnable (GL10.GL_BLEND);
	    gl.glBlendFunc (GL10.GL_ONE, GL10.GL_SRC_COLOR);	
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    
    	// Resets the modelview so the renderer's and the circle's transforms don't carry over;
    	// each line positions itself from scratch.
    	gl.glLoadIdentity();	 
	    if(mLinkedYLine != null) {
	    	// The offset is -linkedY / height - 1, which puts the quad's top end (2 plus the
	    	// offset) at 1 - linkedY / height, the partner's GL y; with height 800 and linkedY 400
	    	// the quad spans -3.5..0.5, so it shows only below the partner.
	    	y = ((mHeight-mLinkedYLine.getY())-mHeight*2)*mYPixelSize;
	    }
	    if(mLinkedXLine != null) {
	    	// The offset is linkedX / width - 2; after a 90° rotation, as horizontal lines use,
	    	// the quad runs from offset - 2 to offset + 2, so its right end sits on the partner's
	    	// GL x and it shows only to the left of it.
	    	x = (mLinkedXLine.getX())*mXPixelSize-mHeight*2*mYPixelSize;
	    }
	    gl.glTranslatef(x, y, -1.0f);
	    gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
	    
        gl.glDrawArrays (GL10.GL_TRIANGLE_STRIP,   // mode
                         0,                 			   // start
                         4);	
        
	    // Only the client arrays are switched off; texturing and blending stay enabled for later
	    // draws.
	    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	
	
    /**
     * Each call deletes the previous texture and creates a new one, which draw() binds. Returns the
     * resource id passed in, not the texture name. The bitmap is recycled once GL holds a copy.
     */
    public int createTexture(GL10 gl,Context context, int resource) {

        Bitmap tempImage = BitmapFactory.decodeResource(context.getResources(), resource);

        // On the first call textures[0] is 0, which glDeleteTextures ignores.
        gl.glDeleteTextures(1, textures, 0);
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tempImage, 0);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        tempImage.recycle();

        return resource;

    }
	
	public void setCords(float x, float y) {
		
		setX(x);
		setY(y);
		
	}
	
	public void setX(float x) {
		// HOR and TILT lines ignore x and VERT lines ignore y, so a line moves only across its own
		// axis; ROT lines accept both.
		if (!(mConf == Config.HOR)&& !(mConf == Config.TILT)){
			this.x = (x * this.mXPixelSize);
			normX = x;
		}
	}
	
	
	
	public void setY(float y) {
		if(!(mConf == Config.VERT)) {
			this.y = ((mHeight - y) * this.mYPixelSize);
			normY = y;
		}
	}
	
	public void setAngle(float angle) {
		// Adds to the current angle instead of replacing it, so callers pass a change in degrees.
		this.angle+=angle;
	}
	
	
	
    /**
     * Returns pixels from the constructor or the last setter, not the linked offset that draw()
     * may have written into x.
     */
    public float getX() {
		return normX;
	}
	
	
	public float getY() {
		return normY;
	}

	public float getAngle() {
		return angle;
	}
	
	public Config getConfig() {
		return mConf;
	}

	public void linkLine(OpenGlLine linkedLine){
		
		// Only VERT and HOR partners are stored; null or any other config leaves the links
		// unchanged.
		if(linkedLine != null)
			switch (linkedLine.getConfig()) {
			case VERT:{
				mLinkedXLine = linkedLine;
				break;
			}
			case HOR:{
				mLinkedYLine = linkedLine;
				break;
			}
			default: break;
				
			}
		}
	public OpenGlLine getLinkedXLine() {
		return mLinkedXLine;
	}
	
	public OpenGlLine getLinkedYLine() {
		return mLinkedYLine;
	}
	
}
