package com.jalnorio.splitpic.newproject.utils.openglutils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    /** Job 7: imageResizeSafe samples by width and height: a 3000x4000 photo asked for 1080x1920
     *  decodes at inSampleSize 2 (1500x2000), not 3 as when the width stood in for the height. */
    @Test
    public void imageResizeSafeSamplesByWidthAndHeight() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Bitmap source = Bitmap.createBitmap(3000, 4000, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        source.recycle();

        Bitmap bmp = BitmapUtil.imageResizeSafe(photo.getPath(), 1080, 1920);
        assertEquals(1500, bmp.getWidth());
        assertEquals(2000, bmp.getHeight());
    }
}
