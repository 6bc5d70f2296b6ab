/*
 * Decodes image bytes through the base BitmapDecoder and scales the result to
 * decodeParams.targetSize. Mode 0 handles a null base result by decoding the raw bytes with
 * BitmapFactory, turning them by decodeParams.rotation, and then scaling. Any other mode scales
 * the base result directly, with no fallback and no rotation.
 */
package image.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import common.DecodeTarget;

import embedding.BitmapDecoder;

import java.nio.ByteBuffer;

import util.BitmapUtils;

public final class RotatingBitmapDecoder extends BitmapDecoder {
    public final int mode;

    public RotatingBitmapDecoder(DecodeTarget decodeTarget, int mode) {
        super(7, decodeTarget);
        this.mode = mode;
    }

    @Override
    public final Bitmap decode(ByteBuffer byteBuffer, DecodeParams decodeParams) {
        switch (this.mode) {
            case 0:
                Bitmap bitmap = super.decode(byteBuffer, decodeParams);
                if (bitmap == null) {
                    // Fall back to BitmapFactory and apply the requested rotation to what it decodes
                    int remaining = byteBuffer.remaining();
                    byte[] bytes = new byte[remaining];
                    byteBuffer.get(bytes);
                    // rewind sets the position back to zero, so the buffer can be read again
                    // afterwards.
                    byteBuffer.rewind();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // ARGB_8888 gives four bytes per pixel with an alpha channel.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, remaining, options);
                    if (decodeParams.rotation != 0 && decoded != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(decodeParams.rotation);
                        // The filter flag smooths the rotated pixels. As an example, a 400x300
                        // image turned by 90 degrees comes out 300x400 before resizing.
                        Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                        // The unrotated bitmap is recycled at once to free its pixel memory, and
                        // only the rotated copy is passed on.
                        decoded.recycle();
                        bitmap = BitmapUtils.resize(rotated, decodeParams.targetSize);
                    } else {
                        bitmap = BitmapUtils.resize(decoded, decodeParams.targetSize);
                    }
                }
                return bitmap;
            default:
                return BitmapUtils.resize(super.decode(byteBuffer, decodeParams), decodeParams.targetSize);
        }
    }
}
