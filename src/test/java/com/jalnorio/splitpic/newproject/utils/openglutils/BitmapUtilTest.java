package com.jalnorio.splitpic.newproject.utils.openglutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    /** imageResizeSafe samples by width and height: a 3000x4000 photo asked for 1080x1920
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

    /** overlayBitmap fits by aspect ratio: a 200x100 overlay on 1000x800 fills the width at 150..650. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void overlayBitmapFitsTheOverlayByItsAspectRatio() {
        Bitmap overlay = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        overlay.eraseColor(Color.RED);
        Bitmap base = BitmapUtil.overlayBitmap(1000, 800, overlay);
        assertEquals(Color.TRANSPARENT, base.getPixel(500, 100));
        assertEquals(Color.RED, base.getPixel(500, 400));
        assertEquals(Color.RED, base.getPixel(2, 400));
    }

    /** Timer.countFPS measures from start() on the same clock: ten frames at once give a high rate. */
    @Test
    public void countFpsMeasuresFromStart() {
        Timer.start();
        for (int i = 0; i < 10; i++) {
            Timer.countFPS();
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TAG");
        String fps = logs.get(logs.size() - 1).msg;
        assertTrue(fps, fps.startsWith("FPS: ") && Float.parseFloat(fps.substring(5)) > 100);
    }
}
