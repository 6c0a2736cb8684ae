/*
 * Drives a live camera preview rendered through GPUImage on a GL surface and builds a multi-photo
 * composite. Each captured photo path is kept in order, and the overlay filter is rebuilt from the
 * chosen render type and the number of photos so far. The host calls onResume and onPause in step
 * with its lifecycle; onResume creates the surface before opening the camera because camera setup
 * measures and sizes that surface. After each shot, restart shows the still image, then tears
 * everything down and rebuilds it with the new photo added. Touches go first to the filter, then
 * to tap-to-focus and pinch zoom, and divider line positions are carried across rebuilds in
 * mLineCoords.
 */
package com.jalnorio.splitpic.newproject.logic.opengl.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.BaseCameraFilter;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.CameraFilter0;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.CameraFilter1;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.CameraFilter2;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.CameraFilter3;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.CameraFilter4;
import com.jalnorio.splitpic.newproject.logic.opengl.renders.camoverlays.CameraFilter5;
import com.jalnorio.splitpic.newproject.ui.activities.CameraActivity;
import com.jalnorio.splitpic.newproject.utils.openglutils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@SuppressLint("NewApi")
public class CameraHelper implements View.OnTouchListener, CameraGlSurfaceView.SizeChangeListener, GPUImage.OnFirstPreviewListener {
	
	private CameraGlSurfaceView mSurface;
	
	/**
	 * Index passed to openCam; openCam rewrites it with the index actually opened, and
	 * isCameraFacingFront reads it.
	 */
	private int mCameraId;
	private int mCameraOrientation = 0;
	/**
	 * True while the default camera is open, so the next turnOnFrontCam switches to the front
	 * camera; false makes it switch back to camera 0.
	 */
	private boolean mDefaultCam = true;
	private boolean mIsFrontCam = false;
	private boolean mHasFlash = false;
	private boolean mHasFocusAreas = false;
	private ScaleGestureDetector mScaleDetector;
	private Camera mCamera;
	private Context mContext;
	private FrameLayout mParentLayout;
	private ImageView mImagePreview;
	private GPUImage mGPUImage;
	private BaseCameraFilter mFilter;
	int counter = 0;
	
	public CameraHelper(Context context, FrameLayout parentLayout, ImageView imagePreview) {
		// Captured once here and used as the memory budget in setOptimalPreviewSizes.
		freeMemory = getFreeMem();
		mContext = context;
		mParentLayout = parentLayout;
		mImagePreview = imagePreview;
	}
	
	/**
	 * Creates the GL surface and hands it to a new GPUImage. When a positive size was recorded
	 * earlier, the surface gets exactly that size, centred; otherwise it takes the default layout
	 * size. The still preview image is raised above the new surface so it stays visible until
	 * onFirstRender hides it.
	 */
	private void createSurface() {
		mSurface = new CameraGlSurfaceView(mContext);
		if (viewSize != null && viewSize[0] > 0 && viewSize[1] > 0) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewSize[0], viewSize[1]);
			params.gravity = Gravity.CENTER;
			mParentLayout.addView(mSurface, params);
			mSurface.setOnSizeChangeListener(this);
		} else {
			mSurface.setOnSizeChangeListener(this);
			mParentLayout.addView(mSurface);
		}
		if (mImagePreview != null) {
			mImagePreview.bringToFront();
		}
		
		mGPUImage = new GPUImage(mContext);
		mGPUImage.setGLSurfaceView(mSurface);
		mGPUImage.setFirstPreviewCallBack(this);
		mSurface.setOnTouchListener(this);
		
	}
	
	/**
	 * Estimates remaining memory as the maximum Java heap minus the Java heap in use and minus the
	 * allocated native heap; for example 256 MB max, 40 MB used and 30 MB native gives 186 MB.
	 */
	private static long getFreeMem(){
	     Runtime rt = Runtime.getRuntime();
	     long maxMem = rt.maxMemory();
	     long usedMem = rt.totalMemory() - rt.freeMemory();
		long nativeMem =  Debug.getNativeHeapAllocatedSize();
		long allocated = usedMem +nativeMem;
		long availMem = maxMem - allocated;

		return availMem;
	 }
	
	/**
	 * Clears every child of the parent layout, not just the surface, and drops the surface
	 * reference.
	 */
	private void destroySurface() {
		mParentLayout.removeAllViews();
		mSurface = null;
	}
	
	
	/**
	 * Rebuilds the surface and camera. A camera that failed to open leaves mCamera null, so
	 * GPUImage setup and filter selection are skipped. Saved line positions go into any still-held
	 * filter before setRender replaces it; setRender does nothing while mRenderType is still -1.
	 */
	public void onResume() {
		Runtime.getRuntime().gc();
		createSurface();
		
		openCamera();
		if(mCamera!=null) {
			mGPUImage.setUpCamera(mCamera, mCameraOrientation, mIsFrontCam, false);
			mSurface.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			if (mFilter != null && mLineCoords != null) {
				mFilter.setLineCoord(mLineCoords);
			}
			setRender(mRenderType);
		}
	}
	
	/**
	 * Records the surface size before the surface is destroyed so createSurface can recreate it at
	 * the same size; with no surface and no earlier size, 0x0 is stored, which createSurface
	 * treats as unknown. Line positions are copied out of the filter before it is dropped so
	 * onResume and setRender can restore them.
	 */
	public void onPause() {
		if (mSurface == null) {
			if (viewSize == null) {
				viewSize = new int[] { 0, 0 };
			}
		} else {
			viewSize = new int[] { mSurface.getWidth(), mSurface.getHeight() };
		}
		releaseCamera();
		destroySurface();
		mScaleDetector = null;
		mGPUImage = null;		
		if(mFilter!=null){
			mLineCoords = mFilter.getLineCoord();
			mFilter = null; 
		}
	}
	
	/**
	 * -1 means no render type chosen yet; setRender ignores negative values, so it stays -1 until
	 * a valid type is set.
	 */
	private int mRenderType = -1;
	/**
	 * Divider line positions saved from the last filter and copied into each new one.
	 */
	private float[] mLineCoords;
	
	
	/**
	 * Paths of captured photos in capture order; the count selects the getFilter builder, and the
	 * entries at index 0, 1 and 2 are passed to the filters.
	 */
	private ArrayList<String> mPhotos = new ArrayList<String>();
	
	
	public void addPhoto(String path){
		mPhotos.add(path);
	}
	
	public ArrayList<String> getPhotoList(){
		return mPhotos;
	}
	
	/**
	 * Shows the captured image, resized to the last view size, over the preview, then posts the
	 * rebuild so it runs after the current UI work: onPause, add the path, onResume. The photo is
	 * added between pause and resume so setRender in onResume builds the filter for the new photo
	 * count. A failed resize is logged and the rebuild still runs.
	 */
	public void restart(final String path) {
		try {
			Bitmap bmp = BitmapUtil.imageResize(path, viewSize[0], viewSize[1]);
			mImagePreview.setImageBitmap(bmp);
			mImagePreview.setVisibility(View.VISIBLE);
			mImagePreview.bringToFront();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mImagePreview.post(new Runnable() {
			
			@Override
			public void run() {
				if(mContext!=null && !((Activity)mContext).isFinishing()){
					onPause();
					if(path!=null)addPhoto(path);
					onResume();
				}	
			}
		});

	}
	
	private View mTakePicButton;
	
	
	
	/**
	 * Keeps the button so onFirstRender can re-enable it, refreshes viewSize from the surface and
	 * asks GPUImage for a preview frame. Both result callbacks move to the UI thread and are
	 * skipped when the activity is finishing; a null bitmap counts as a failure.
	 */
	public void takePicture(View pictureButton,final CameraActivity.PotoCallback2 callback){
		mTakePicButton = pictureButton;
		viewSize = new int[] { mSurface.getWidth(), mSurface.getHeight() };
		try{
			mGPUImage.takePreviewPicture(new GPUImage.TakePicCallback() {
				
				@Override
				public void onSuccess(final Bitmap photo) {
					if(mContext!=null){
						Activity activity=(Activity)mContext;
						if(!activity.isFinishing()){
							activity.runOnUiThread(new Runnable() {	
								@Override
								public void run() {
										if(callback!=null){
											if(photo!=null){
												callback.onPictureTaken(photo);
											}else{
												callback.onPictureFail();
											}
										}
									}
								});
							}	
						}
					
				}
				
				@Override
				public void onFail(Exception e) {
					if(mContext!=null){
						Activity activity=(Activity)mContext;
						if(!activity.isFinishing() && callback!=null){
							activity.runOnUiThread(new Runnable() {	
								@Override
								public void run() {
									callback.onPictureFail();
								}
							});
						}	
					}
					
				}
			});
		}catch(Exception e){
			// Reached when takePreviewPicture throws before any callback, so the failure is
			// reported directly on the calling thread.
			callback.onPictureFail();
		}
		
	}
	
	
	private int[] viewSize;
	
	public int[] getViewSize(){
		return viewSize;
	}
	
	/**
	 * Chooses the filter builder by photo count: 0 goes to getFilter0, 1 to getFilter1, 2 to
	 * getFilter2, and 3 or 4 to getFilter3. With five or more photos no case matches and mFilter
	 * keeps its previous value. Saved line positions are then copied in, and the filter goes to
	 * GPUImage if one exists.
	 */
	public void setRender(int renderType) {
		if (renderType >= 0) {
			mRenderType = renderType;
			switch (mPhotos.size()) {
			case 0:
				mFilter = getFilter0(renderType);
				break;
			case 1:
				mFilter = getFilter1(renderType);	
				break;
			case 2:	
				mFilter = getFilter2(renderType);
				break;
			case 3:
			case 4:
				mFilter = getFilter3(renderType);
				break;
				
			default:
				break;
			}
			if (mLineCoords != null)
				mFilter.setLineCoord(mLineCoords);
			if (mGPUImage != null)
				mGPUImage.setFilter(mFilter);
		}
	}
	
	
	
	/**
	 * With no photos yet, types 0 to 5 map to CameraFilter0 to CameraFilter5 with no images; any
	 * other type falls back to CameraFilter0.
	 */
	private BaseCameraFilter getFilter0(int renderType) {
		BaseCameraFilter filter;
		switch (renderType) {
		case 0:
			filter = new CameraFilter0(mContext);
			break;
		case 1:
			filter = new CameraFilter1(mContext);
			break;
		case 2:
			filter = new CameraFilter2(mContext);
			break;
		case 3:
			filter = new CameraFilter3(mContext);
			break;
		case 4:
			filter = new CameraFilter4(mContext);
			break;
		case 5:
			filter = new CameraFilter5(mContext);
			break;
		default:
			filter = new CameraFilter0(mContext);
		}
		return filter;
	}
	
	/**
	 * One photo: every type receives the first photo path; unknown types fall back to
	 * CameraFilter0.
	 */
	private BaseCameraFilter getFilter1(int renderType) {
		BaseCameraFilter filter;
		switch (renderType) {
		case 0:
			filter = new CameraFilter0(mContext,mPhotos.get(0));
			break;
		case 1:
			filter = new CameraFilter1(mContext,mPhotos.get(0));
			break;
		case 2:
			filter = new CameraFilter2(mContext,mPhotos.get(0));
			break;
		case 3:
			filter = new CameraFilter3(mContext,mPhotos.get(0));
			break;
		case 4:
			filter = new CameraFilter4(mContext,mPhotos.get(0));
			break;
		case 5:
			filter = new CameraFilter5(mContext,mPhotos.get(0));
			break;
		default:
			filter = new CameraFilter0(mContext,mPhotos.get(0));
		}
		return filter;
	}
	
	/**
	 * Two photos: types 0 and 1 take only the first photo, and types 2 to 5 take both; unknown
	 * types fall back to CameraFilter2 with both.
	 */
	private BaseCameraFilter getFilter2(int renderType) {
		BaseCameraFilter filter;
		switch (renderType) {
		case 0:
			filter = new CameraFilter0(mContext,mPhotos.get(0));
			break;
		case 1:
			filter = new CameraFilter1(mContext,mPhotos.get(0));
			break;
		case 2:
			filter = new CameraFilter2(mContext,mPhotos.get(0),mPhotos.get(1));
			break;
		case 3:
			filter = new CameraFilter3(mContext,mPhotos.get(0),mPhotos.get(1));
			break;
		case 4:
			filter = new CameraFilter4(mContext,mPhotos.get(0),mPhotos.get(1));
			break;
		case 5:
			filter = new CameraFilter5(mContext,mPhotos.get(0),mPhotos.get(1));
			break;
		default:
			filter = new CameraFilter2(mContext,mPhotos.get(0),mPhotos.get(1));
		}
		return filter;
	}
	
	/**
	 * Three or four photos: types 0 and 1 take one photo, 2 and 3 take two, and 4 and 5 take
	 * three, so a fourth path is never passed. Unknown types fall back to CameraFilter4 with three
	 * photos.
	 */
	private BaseCameraFilter getFilter3(int renderType) {
		BaseCameraFilter filter;
		switch (renderType) {
		case 0:
			filter = new CameraFilter0(mContext,mPhotos.get(0));
			break;
		case 1:
			filter = new CameraFilter1(mContext,mPhotos.get(0));
			break;
		case 2:
			filter = new CameraFilter2(mContext,mPhotos.get(0),mPhotos.get(1));
			break;
		case 3:
			filter = new CameraFilter3(mContext,mPhotos.get(0),mPhotos.get(1));
			break;
		case 4:
			filter = new CameraFilter4(mContext,mPhotos.get(0),mPhotos.get(1),mPhotos.get(2));
			break;
		case 5:
			filter = new CameraFilter5(mContext,mPhotos.get(0),mPhotos.get(1),mPhotos.get(2));
			break;
		default:
			filter = new CameraFilter4(mContext,mPhotos.get(0),mPhotos.get(1),mPhotos.get(2));
		}
		return filter;
	}
	
	
	
	/**
	 * Delegates to the current filter; false when none has been built.
	 */
	public boolean isFinished() {
		return mFilter != null ? mFilter.isFinished() : false;
	}
	
	
	/**
	 * Photo count needed per render type: 2 for types 0 and 1, 3 for types 2 and 3, and 4 for
	 * types 4 and 5. Any other type, including -1, is never enough. For example, type 2 with three
	 * photos returns true.
	 */
	public boolean isFinishedCheck() {
		boolean enough = false;
		switch (mRenderType) {
		
		case 0:
			if(mPhotos.size()<2){
				enough = false;
			}else{
				enough = true;
			}		
			break;
		case 1:
			if(mPhotos.size()<2){
				enough = false;
			}else{
				enough = true;
			}		
			break;
		case 2:
			if(mPhotos.size()<3){
				enough = false;
			}else{
				enough = true;
			}		
			break;
		case 3:
			if(mPhotos.size()<3){
				enough = false;
			}else{
				enough = true;
			}		
			break;
		case 4:
			if(mPhotos.size()<4){
				enough = false;
			}else{
				enough = true;
			}		
			break;
		case 5:
			if(mPhotos.size()<4){
				enough = false;
			}else{
				enough = true;
			}		
			break;
		default:
			enough = false;
		}
		return enough;
	}
	
	/**
	 * Needs API 9 to count cameras, and at least two cameras.
	 */
	public boolean canFlip() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD && Camera.getNumberOfCameras() > 1;
	}
	
	/**
	 * Rebuilds the surface, switches between the default and front camera, then gives the new
	 * camera to GPUImage and rebuilds the filter so overlays and photos carry over. The surface is
	 * recreated before the switch because configureCameraParams, run inside turnOnFrontCam,
	 * measures and sizes it.
	 */
	public void flipCam() throws RuntimeException {
		destroySurface();
		createSurface();
		turnOnFrontCam();
		mGPUImage.setUpCamera(mCamera, mCameraOrientation, mIsFrontCam, false);
		setRender(mRenderType);
	}
	
	
	/**
	 * A RuntimeException shows a toast and finishes the activity, possibly leaving mCamera null,
	 * which onResume checks.
	 */
	private void openCamera() {
		try {
			mCamera = openCam(mCameraId);
			configureCameraParams();
		} catch (RuntimeException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "Failed to start camera. Camera service is probably busy.", Toast.LENGTH_LONG).show();
			((CameraActivity) mContext).finish();
		}
	}
	
	/**
	 * Each step has its own try, so a null or already released camera does not stop the rest.
	 * Release runs even when stopping the preview failed, and mCamera is always cleared at the
	 * end.
	 */
	public void releaseCamera() {
		try{
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				mCamera.setPreviewTexture(null);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			mCamera.release();
		}catch(Exception e){
			
		}
		mCamera = null;
	}
	
	/**
	 * An id at or beyond the camera count falls back to 0, for example id 1 on a one-camera
	 * device. If the chosen camera fails to open, a toast is shown and camera 0 is tried, and a
	 * failure there propagates. Before API 9, Camera.open() is used and a null result tries the
	 * front camera. The result is stored in mCamera as well as returned.
	 */
	private Camera openCam(int cameraId) throws RuntimeException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			if (Camera.getNumberOfCameras() > cameraId) {
				mCameraId = cameraId;
			} else {
				mCameraId = 0;
			}
		} else {
			mCameraId = 0;
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				mCamera = Camera.open(mCameraId);
			} catch (RuntimeException e) {
				Toast.makeText(mContext, "Failed to open camera: " + mCameraId, Toast.LENGTH_LONG).show();
				mCameraId = 0;
				mCamera = Camera.open(0);
			}
		} else {
			mCamera = Camera.open();
			if (mCamera == null) {
				mCamera = turnOnFrontCam();
			}
		}
		return mCamera;
	}
	
	
	/**
	 * Releases the current camera before opening another, then toggles mDefaultCam. From the
	 * default camera it opens the first front camera, or the default camera when none is found;
	 * from the front camera it reopens camera 0. The new camera is configured before returning.
	 */
	private Camera turnOnFrontCam() throws RuntimeException {
		releaseCamera();
		if (mDefaultCam) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				try {
					mCamera = getFrontFacingCamera();
				} catch (NoSuchElementException e) {
					mCamera = Camera.open();
				}
			} else {
				mCamera = Camera.open();
				setFrontCamera(mCamera);
			}
			mDefaultCam = false;
		} else {

			mCamera = openCam(0);
			mDefaultCam = true;
		}
		configureCameraParams();
		return mCamera;
	}
	
	
	private Camera.CameraInfo cameraInfo;
	
	/**
	 * Reuses the cameraInfo field across calls. Returns the first front camera that opens through
	 * openCam, which also sets mCameraId; a front camera that fails to open is logged and the
	 * search continues. If none opens, NoSuchElementException is thrown, which turnOnFrontCam
	 * catches.
	 */
	private Camera getFrontFacingCamera() throws NoSuchElementException {
		Camera cam = null;
		if (cameraInfo == null)
			cameraInfo = new Camera.CameraInfo();
		for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				try {
					cam = openCam(camIdx);
					return cam;
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
		throw new NoSuchElementException("Can't find front camera.");
	}
	
	
	/**
	 * Pre-API-9 path: sets a raw camera-id parameter, and a rejected setParameters is logged and
	 * ignored.
	 */
	private void setFrontCamera(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("camera-id", 2);
		try {
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Derives the helper's capability flags from the current parameters. Flash counts as supported
	 * only if some mode names contain on and some contain off. Display orientation is 270 for a
	 * front camera and 90 otherwise. Flash off is only written to params here and takes effect
	 * when setOptimalPreviewSizes calls setParameters. viewSize is read from mSurface last, so the
	 * surface must exist; it may still be 0x0 before layout, and onSizeChanged updates it then.
	 */
	private void configureCameraParams() {
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			if (params != null) {
				boolean hasFlashModeOn = false;
				boolean hasFlashModeOff = false;
				List<String> flashModes = params.getSupportedFlashModes();
				if (flashModes != null) {
					for (String flashMode : flashModes) {
						if (flashMode.contains("on")) {
							hasFlashModeOn = true;
						}
						if (flashMode.contains("off")) {
							hasFlashModeOff = true;
						}
					}
					
				}
				mHasFlash = params.getSupportedFlashModes() != null && hasFlashModeOn && hasFlashModeOff;
				setZoomSupported(params.isZoomSupported());
				mIsFrontCam = isCameraFacingFront();
				mCameraOrientation = mIsFrontCam ? 270 : 90;
				mCamera.setDisplayOrientation(mCameraOrientation);
				if (params.getSupportedFlashModes() != null) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
				
				// Focus areas need API 14 and at least one focus area and one metering area.
				mHasFocusAreas = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
				if (mHasFocusAreas) {
					mHasFocusAreas = params.getMaxNumFocusAreas() > 0 && params.getMaxNumMeteringAreas() > 0;
				}
				
				
				setOptimalPreviewSizes(params);

				viewSize = new int[] { mSurface.getWidth(), mSurface.getHeight() };

			}
		}
	}
	
	/**
	 * Memory budget in bytes captured in the constructor; setOptimalPreviewSizes allows one image
	 * up to an eighth of it.
	 */
	private long freeMemory = 0;
	
	// Picks preview and picture sizes that fit into memory and best match the display
	private void setOptimalPreviewSizes(Camera.Parameters params)
	{
		
		// An image at 4 bytes per pixel must stay under an eighth of free memory; with 64 MB free
		// the limit is 8,388,608 bytes, which 1024x768 at 3,145,728 bytes passes.
		long smallerLimit = freeMemory/8;

		List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
		List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
		if (previewSizes != null && pictureSizes != null) {
			
			Camera.Size bestPreviewSize = null;
			Camera.Size bestPictureSize = null;
			Camera.Size bestRatioPicture = null;
			Camera.Size bestRatioPreview = null;
			Camera.Size smallestPictureSize = null;
			Camera.Size smallestPreviewSize = null;
			
			float ratioDiff = Float.MAX_VALUE;
			
			ArrayList<Camera.Size> selectedSizeList = new ArrayList<>();
			
			// First pass: collects picture sizes that equal some preview size, fit the memory
			// limit and are at most 1024 in both dimensions. A size replaces the smallest
			// candidate when it is smaller in either dimension, so those smallest results depend
			// on list order.
			for (Camera.Size size:pictureSizes){
				if(smallestPictureSize==null ||
						smallestPictureSize.height > size.height
						|| smallestPictureSize.width > size.width) {
					smallestPictureSize = size;
				}
				for (Camera.Size prev: previewSizes){

					if(smallestPreviewSize==null ||
							smallestPreviewSize.height > prev.height
							|| smallestPreviewSize.width > prev.width) {
						smallestPreviewSize = prev;
					}	

					if (validateSize(smallerLimit,prev.height,prev.width) && prev.height <=1024 && prev.width <= 1024 && size.height == prev.height && size.width == prev.width) {
						selectedSizeList.add(size);
					}
				}
			}
			
			Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			int orientedWidth = metrics.widthPixels;
			int orientedHeight = metrics.heightPixels;

			// Among matching sizes, picks the one closest to the display. Camera sizes are
			// compared with axes swapped, display width against height and display height against
			// width, to match the 90 or 270 degree orientation, and a size wins if either axis is
			// closer.
			if (!selectedSizeList.isEmpty()) {
				bestPictureSize = bestPreviewSize = selectedSizeList.get(0);

				for (Camera.Size size : selectedSizeList) {
						if(Math.abs(orientedWidth-size.height) < Math.abs(orientedWidth-bestPictureSize.height) || Math.abs(orientedHeight-size.width) < Math.abs(orientedHeight-bestPictureSize.width)) {
							bestPictureSize = bestPreviewSize = size;
							
						}				
				}	
			}
			
			
			
			{
				// Fallback when no picture size equals a preview size: tries every picture and
				// preview pair with the preview at most 1024 a side and keeps the closest aspect
				// ratio. Near-equal ratios, within 0.0001, are broken by closeness to the display.
				// For example, a 1600x1200 picture and a 640x480 preview both have ratio 1.333, a
				// difference of 0.
				if (bestPictureSize == null) {

					bestRatioPreview = previewSizes.get(0);
					bestRatioPicture = pictureSizes.get(0);
					boolean memCheck = false;

					if(validateSize(smallerLimit,bestRatioPicture.width,bestRatioPicture.height)){
						memCheck = true;
					}

					for (Camera.Size size : pictureSizes) {

						if(!memCheck && validateSize(smallerLimit,size.width,size.height)){
							memCheck = true;
						}

						float actualRatio = (float) size.width / size.height;

						for (Camera.Size prev : previewSizes) {
							
							if(prev.height <= 1024 && prev.width <= 1024) {

								float prevRatio = (float) prev.width / prev.height;

								float actualRatioDiff = Math.abs(actualRatio - prevRatio);

								if (actualRatioDiff - ratioDiff < 0) {
									bestRatioPicture = size;
									bestRatioPreview = prev;
									ratioDiff = actualRatioDiff;
								} else if ((actualRatioDiff - ratioDiff < 0.0001) && (Math.abs(orientedWidth - size.height) < Math.abs(orientedWidth-bestRatioPicture.height) || Math.abs(orientedHeight-size.width) < Math.abs(orientedHeight-bestRatioPicture.width))) {
									bestRatioPicture = size;
									bestRatioPreview = prev;
									ratioDiff = actualRatioDiff;
								}
							}
						}

					}



					// If no picture size fits the memory limit, the smallest sizes from the first
					// pass are used instead of the ratio match.
					if (!memCheck){
						bestPictureSize = smallestPictureSize;
						bestPreviewSize = smallestPreviewSize;
					}else{
						bestPictureSize = bestRatioPicture;
						bestPreviewSize = bestRatioPreview;
					}

					
				}

				// The surface is sized to the preview before the camera parameters change. Preview
				// size is applied on its own first, so a picture size the driver rejects leaves
				// the preview setting in place.
				mSurface.setSize(bestPreviewSize);

				params.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
				mCamera.setParameters(params);
				try {
					params.setPictureSize(bestPictureSize.width, bestPictureSize.height);
					mCamera.setParameters(params);
				} catch (RuntimeException e) {
				}
			}
		}
	}

	/**
	 * Estimated bytes for an image at 4 bytes per pixel, true when under the limit; argument order
	 * does not matter since only the product is used.
	 */
	private boolean validateSize(long limit, int height, int width){
		long imageSize = 4*height*width;
		return limit>imageSize;
	}
	
	/**
	 * Always false before API 9, where camera info can't be queried.
	 */
	public boolean isCameraFacingFront() {
		boolean front = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCameraId, info);
			front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		return front;
	}
	
	public int getOrientation() {
		return mCameraOrientation;
	}
	
	/**
	 * Every scale callback is one zoom step; only the direction of the factor matters, not its
	 * size.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			setZoom(detector.getScaleFactor());
			return true;
		}
	}

	
	
	/**
	 * When zoom is unsupported nothing changes here; onPause clears any earlier detector.
	 */
	public void setZoomSupported(boolean isSupported) {
		if (isSupported) {
			mScaleDetector = new ScaleGestureDetector(mContext, new ScaleListener());
		}
	}
	
	/**
	 * Each scale event moves zoom by one step of maxZoom / 12, for example 5 when maxZoom is 60,
	 * clamped to 0..maxZoom. The step is at least 1 and follows the current camera's maxZoom.
	 */
	public void setZoom(float scale) {
		
		Camera.Parameters params = mCamera.getParameters();
		int current = params.getZoom();
		int ratio = Math.max(1, params.getMaxZoom()/12);
		
		if(scale<1){
			if(current == 0){
				return;
			}else{
				int value = current - ratio;
				if(value<0){
					value = 0;
				}
				params.setZoom(value);
			}

		}else if(scale>1){
			int max = params.getMaxZoom();
			if(current == max){
				return;
			}else{
				int value = current + ratio;
				if(value>max){
					value = max;
				}
				params.setZoom(value);
			}
		}
		mCamera.setParameters(params);
	}
	
	public boolean isFlashSupported() {
		return mHasFlash;
	}
	
	/**
	 * Does nothing unless flash support was detected and a camera is open. If the new mode is
	 * rejected, a toast is shown and the previous mode is written back.
	 */
	public void setFlashModeOn(boolean isOn) {
		if (isFlashSupported() && mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			String flashWas = params.getFlashMode();
			try {
				params.setFlashMode(isOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(params);
			} catch (Exception e) {
				Toast.makeText(mContext, "Failed to set flash mode", Toast.LENGTH_LONG).show();
				params.setFlashMode(flashWas);
				mCamera.setParameters(params);
			}
		}
	}
	
	/**
	 * Time of the last focus request in milliseconds; touches within 3000 ms after it don't
	 * refocus.
	 */
	long lastFocus;
	
	/**
	 * The filter sees each touch first; if it reports a hit, focus and zoom are skipped and true
	 * is returned. Otherwise a focus and metering area is set from the touch, at most once per 3
	 * seconds, and the event goes to the scale detector, whose result is returned, or false when
	 * there is none.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean touchedOverButton = false;
		if(mFilter!=null){
		 touchedOverButton = mFilter.onTouch(event);
		}
		
		
		if (mCamera != null && mHasFocusAreas && !touchedOverButton && viewSize != null && viewSize[0] > 0 && viewSize[1] > 0) {
			if (lastFocus + 3000 < System.currentTimeMillis()) {
				// Map the touch area to the camera's -1000..1000 focus coordinates
				Rect targetFocusRect = new Rect((int) (event.getX() - event.getTouchMajor() / 2) *

						2000 / viewSize[0] - 1000, (int) (event.getY() - event.getTouchMajor() / 2) * 2000 / viewSize[1] - 1000, (int) (event.getX() +

						event.getTouchMajor() / 2) * 2000 / viewSize[0] - 1000, (int) (event.getY() + event.getTouchMajor() / 2) * 2000 /

						viewSize[1] - 1000);
				// Worked example: on a 1080 px wide view, a touch at x 540 with touch size 100
				// gives left 490*2000/1080-1000 = -93 and right 92. Clamping keeps areas from
				// touches near the view border inside the camera range.
				targetFocusRect.intersect(-1000, -1000, 1000, 1000);
				
				List<Camera.Area> focusList = new ArrayList<>(1);
				Camera.Area focusArea = new Camera.Area(targetFocusRect, 1000);
				focusList.add(focusArea);
				
				Camera.Parameters para = mCamera.getParameters();
				
				if (para.getMaxNumFocusAreas() > 0) {
					para.setFocusAreas(focusList);
				}
				
				if (para.getMaxNumMeteringAreas() > 0) {
					para.setMeteringAreas(focusList);
				}
				
				// A rejected area is ignored; lastFocus still advances, so the next attempt waits
				// 3 seconds.
				try {
					mCamera.setParameters(para);
				} catch (Exception e) {
				}
				lastFocus = System.currentTimeMillis();
			}
		}
		
		boolean result = touchedOverButton;
		if (!touchedOverButton && mScaleDetector != null) {
			result = mScaleDetector.onTouchEvent(event);
		}
		return result;
	}
	
	/**
	 * Reads positions from the live filter, so a filter must have been built.
	 */
	public float[] getLinePositions() {
		return mFilter.getLineCoord();
	}


	/**
	 * Zero sizes are ignored so a collapsed layout doesn't overwrite the last good size; the
	 * stored values come from the surface itself rather than from w and h.
	 */
	@Override
	public void onSizeChanged(int w, int h) {
		if (w > 0 && h > 0) {
			viewSize = new int[] { mSurface.getWidth(), mSurface.getHeight() };
		}
	}
	
	/**
	 * Called once GPUImage draws its first frame. After 300 ms, unless the activity is finishing,
	 * the still overlay is hidden and the capture button is re-enabled if it is visible.
	 */
	@Override
	public void onFirstRender() {
		mGPUImage.requestRender();
		mImagePreview.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(mContext!=null && !((Activity)mContext).isFinishing()){
					mImagePreview.setVisibility(View.INVISIBLE);
					if (mTakePicButton != null && mTakePicButton.getVisibility() == View.VISIBLE) {
						mTakePicButton.setEnabled(true);
					}
						
				}
				
			}
		}, 300);
	}
}
