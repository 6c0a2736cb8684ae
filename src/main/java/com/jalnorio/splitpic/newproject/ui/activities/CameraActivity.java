/*
 * Runs the capture screen. A CameraHelper drives the preview for the chosen layout mode. Each shot
 * is saved as a JPEG in the app's files directory and handed back to the helper. Once the helper
 * reports every part filled, the photo paths, line positions and mode go to EditorActivity as
 * extras and this screen closes. The layout buttons switch the mode, and modes 4 and 5 go through
 * a purchase check first. The helper is resumed and paused together with the activity.
 */
package com.jalnorio.splitpic.newproject.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jalnorio.splitpic.newproject.R;
import com.jalnorio.splitpic.newproject.SplitPicApp;
import com.jalnorio.splitpic.newproject.logic.opengl.camera.CameraHelper;
import com.jalnorio.splitpic.newproject.util.CameraReleaseExceptionHandler;
import com.jalnorio.splitpic.newproject.utils.iaputils.IabHelper;
import com.jalnorio.splitpic.newproject.utils.iaputils.IabResult;
import com.jalnorio.splitpic.newproject.utils.iaputils.Purchase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera screen: pick a layout, take one photo per part, then the editor opens.
 */
public class CameraActivity extends Activity {

    /**
     * Keys that EditorActivity reads back under the same names.
     */
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_LINES = "lines";
    public static final String EXTRA_MODE = "mode";

    /**
     * A button's index is its mode number: the i-th id selects mode i, from 0 to 5. These are the
     * same numbers EditorActivity's createFilter switches on.
     */
    private static final int[] LAYOUT_BUTTONS = {R.id.layout_1, R.id.layout_2, R.id.layout_3,
            R.id.layout_4, R.id.layout_5, R.id.layout_6};

    public interface PotoCallback2 {
        void onPictureTaken(Bitmap photo);

        void onPictureFail();
    }

    CameraHelper mHelper;
    int mMode = 0;
    private boolean mFlashOn = false;
    private View mTakePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mHelper = new CameraHelper(this, findViewById(R.id.camera_frame),
                findViewById(R.id.image_preview));
        // Replaces the process-wide default handler for uncaught exceptions on every thread,
        // handing it the helper.
        Thread.setDefaultUncaughtExceptionHandler(new CameraReleaseExceptionHandler(mHelper));
        // The helper keeps the mode and sets it up again on every resume.
        mHelper.setRender(mMode);

        for (int i = 0; i < LAYOUT_BUTTONS.length; i++) {
            // A final copy per pass lets each listener capture its own index instead of the loop
            // variable.
            final int mode = i;
            findViewById(LAYOUT_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseLayout(mode);
                }
            });
        }
        mTakePhoto = findViewById(R.id.take_photo);
        mTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        findViewById(R.id.flip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mHelper.flipCam();
                } catch (RuntimeException e) {
                    // A RuntimeException from flipping becomes a toast instead of ending the
                    // activity.
                    Toast.makeText(CameraActivity.this, R.string.flip_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flash state lives only in this field and starts off. Each tap flips it and
                // passes the new value to the helper.
                mFlashOn = !mFlashOn;
                mHelper.setFlashModeOn(mFlashOn);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHelper.onResume();
        // These buttons are hidden rather than disabled when the helper reports no second camera
        // or no flash. The check runs again on every resume.
        findViewById(R.id.flip).setVisibility(mHelper.canFlip() ? View.VISIBLE : View.GONE);
        findViewById(R.id.flash).setVisibility(mHelper.isFlashSupported() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        mHelper.onPause();
        super.onPause();
    }

    /**
     * Modes 4 and 5 are the paid layouts 5 and 6: unpaid, the purchase flow starts and the mode
     * changes only when it succeeds.
     */
    private void chooseLayout(final int mode) {
        // Example: mode 3, the fourth button, switches at once. Mode 4 for a user who is not pro
        // starts the purchase flow instead.
        if (mode < 4 || SplitPicApp.getInstance().isPro()) {
            setMode(mode);
            return;
        }
        SplitPicApp.getInstance().getInstantPurchase(new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isSuccess()) {
                    setMode(mode);
                } else {
                    Toast.makeText(CameraActivity.this, R.string.not_bought, Toast.LENGTH_LONG).show();
                }
            }
        }, this);
    }

    private void setMode(int mode) {
        mMode = mode;
        mHelper.setRender(mode);
    }

    private void takePhoto() {
        // Disabled so a second tap cannot start another capture while one runs. onPictureFail
        // enables it again.
        mTakePhoto.setEnabled(false);
        mHelper.takePicture(mTakePhoto, new PotoCallback2() {
            @Override
            public void onPictureTaken(Bitmap photo) {
                File file;
                try {
                    // Creates a uniquely named photo*.jpg in the private files directory and
                    // writes it at JPEG quality 90. An IOException takes the same path as a failed
                    // capture: a toast and the button enabled again.
                    file = File.createTempFile("photo", ".jpg", getFilesDir());
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                } catch (IOException e) {
                    onPictureFail();
                    return;
                }
                mHelper.restart(file.getPath());
                // Runs after the restart that adds the photo.
                mTakePhoto.post(new Runnable() {
                    @Override
                    public void run() {
                        // The isFinishing check keeps a late callback from opening the editor
                        // after this activity is already closing.
                        if (!isFinishing() && mHelper.isFinishedCheck()) {
                            openEditor();
                        }
                    }
                });
            }

            @Override
            public void onPictureFail() {
                Toast.makeText(CameraActivity.this, R.string.photo_failed, Toast.LENGTH_LONG).show();
                mTakePhoto.setEnabled(true);
            }
        });
    }

    private void openEditor() {
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putStringArrayListExtra(EXTRA_PHOTOS, mHelper.getPhotoList());
        intent.putExtra(EXTRA_LINES, mHelper.getLinePositions());
        intent.putExtra(EXTRA_MODE, mMode);
        startActivity(intent);
        // Finishing after startActivity removes the camera from the back stack, so Back in the
        // editor does not return here.
        finish();
    }
}
