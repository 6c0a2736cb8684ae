package com.jalnorio.splitpic.newproject.utils.openglutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.FileNotFoundException;

public class BitmapUtil {
    /**
     * With positive width and height the result is scaled to exactly that size; otherwise each
     * side is raised to the next power of two. A decode failure becomes FileNotFoundException.
     */
    public static Bitmap imageResize(String path, int width, int height) throws FileNotFoundException {
        Bitmap bmp = imageResizeSafe(path, width, height);

        if (bmp == null) {
            throw new FileNotFoundException();
        }
        if (width > 0 && height > 0) {
            bmp = imageResize(bmp, width, height);
        } else {
            bmp = imageResize(bmp);
        }
        return bmp;
    }

    public static Bitmap imageResize(Context context, int res) throws FileNotFoundException {
        Bitmap bmp =
                BitmapFactory.decodeResource(context.getResources(), res);
        if (bmp == null) {
            throw new FileNotFoundException();
        }
        bmp = imageResize(bmp);
        return bmp;
    }

    /**
     * Scales each side up to the next power of two, e.g. 300x200 becomes 512x256. When a resize
     * happens the input is recycled and must not be used again; when sizes already match, the same
     * object is returned untouched.
     */
    public static Bitmap imageResize(Bitmap bitmapOrg) {

        final float newWidth = getNextHighestPO2(bitmapOrg.getWidth());
        final float newHeight = getNextHighestPO2(bitmapOrg.getHeight());

        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();

        Bitmap bitmap = bitmapOrg;
        if (width != newWidth || height != newHeight) {

            float scaleWidth = (newWidth) / width;
            float scaleHeight = (newHeight) / height;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
                    height, matrix, true);
            bitmapOrg.recycle();
            bitmap = resizedBitmap;
        }
        return bitmap;
    }

    /**
     * Stretches to exactly w by h without keeping aspect ratio. The input is recycled only when a
     * new bitmap is created.
     */
    public static Bitmap imageResize(Bitmap bitmapOrg, float w, float h) {

        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();

        Bitmap bitmap = bitmapOrg;
        if (width != w || height != h) {

            float scaleWidth = (w) / width;
            float scaleHeight = (h) / height;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
                    height, matrix, true);
            bitmapOrg.recycle();
            bitmap = resizedBitmap;
        }
        return bitmap;
    }

    public static Bitmap imageResizeSafe(String path, int width, int height) {
        Bitmap bmp;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, so no pixel memory is allocated
        // before the sample size is known.
        options.inJustDecodeBounds = true;
        bmp = BitmapFactory.decodeFile(path, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, width, height);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(path, options);
        return bmp;
    }

    /**
     * Example: a 4000x3000 image with 1000x1000 requested gives ratios 3 and 4 and picks 3. At
     * 12,000,000 pixels / 9 = 1,333,333, which is within the 2,000,000 cap, so it stays 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if ((height > reqHeight) || (width > reqWidth)) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;


            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize).

            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down
            // further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }

        }
        return inSampleSize;
    }

    /**
     * Fits the overlay inside a width by height canvas, keeping its aspect ratio and centring it.
     * The overlay is recycled. Example: a 400x400 overlay on 1000x500 scales 2.5 horizontally and
     * 1.25 vertically, so height fills and dst becomes 250..750 by 0..500.
     */
    public static Bitmap overlayBitmap(int width, int height, Bitmap overlay) {
        Bitmap base = Bitmap.createBitmap(width, height, overlay.getConfig());
        Rect src = new Rect(0, 0, overlay.getWidth(), overlay.getHeight());
        Rect dst = new Rect(0, 0, 0, 0);
        float scaleWidth;
        float scaleHeight;
        scaleWidth = (float) width / overlay.getWidth();
        scaleHeight = (float) height / overlay.getHeight();
        if (scaleHeight < scaleWidth) {
            dst.bottom = height;
            float ratio = (float) src.bottom / src.right;
            int size = (int) (height / ratio);
            int padding = (width - size) / 2;
            dst.left = padding;
            dst.right = padding + size;
        } else {
            dst.right = width;
            float ratio = (float) src.right / src.bottom;
            int size = (int) (width / ratio);
            int padding = (height - size) / 2;
            dst.top = padding;
            dst.bottom = padding + size;
        }
        Canvas c = new Canvas(base);
        // Fully transparent, so the letterbox bands stay clear.
        c.drawARGB(0, 0, 0, 0);
        c.drawBitmap(overlay, src, dst, null);
        overlay.recycle();
        return base;
    }

    /**
     * Rounds up to a power of two by copying the top set bit into every lower bit. Example: 300
     * becomes 299, then 511, and returns 512. An exact power such as 256 is returned unchanged.
     */
    public static int getNextHighestPO2(int n) {
        n -= 1;
        n = n | (n >> 1);
        n = n | (n >> 2);
        n = n | (n >> 4);
        n = n | (n >> 8);
        n = n | (n >> 16);
        n = n | (n >> 32);
        return n + 1;
    }
}
