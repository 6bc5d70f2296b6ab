/*
 * Holds one static helper that stretches a bitmap to an exact width and height with filtering,
 * passing the input through untouched when either argument is null.
 */
package util;

import android.graphics.Bitmap;
import android.util.Size;

/**
 * Bitmap helpers of the image decoders; FontLoader extends it.
 */
public class BitmapUtils {

    /**
     * Scales the bitmap to the target size; without a bitmap or a target size it is returned as it is.
     */
    public static Bitmap resize(Bitmap bitmap, Size targetSize) {
        if (bitmap == null || targetSize == null) {
            return bitmap;
        }
        // Aspect ratio is not kept: a 20x10 bitmap asked to be 4x4 comes out square.
        return Bitmap.createScaledBitmap(bitmap, targetSize.getWidth(), targetSize.getHeight(), true);
    }
}
