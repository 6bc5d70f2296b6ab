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

    public RotatingBitmapDecoder(DecodeTarget decodeTarget, int i) {
        super(7, decodeTarget);
        this.mode = i;
    }

    @Override
    public final Bitmap decode(ByteBuffer byteBuffer, DecodeParams decodeParams) {
        // Only mode 0 falls back to BitmapFactory when the base decoder yields null. Every other
        // mode resizes whatever the base decoder returns.
        switch (this.mode) {
            case 0:
                Bitmap decode = super.decode(byteBuffer, decodeParams);
                if (decode == null) {
                    // Fall back to BitmapFactory and apply the requested rotation
                    int remaining = byteBuffer.remaining();
                    byte[] bArr = new byte[remaining];
                    byteBuffer.get(bArr);
                    // rewind sets the position to 0, not back to where this read began.
                    byteBuffer.rewind();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bArr, 0, remaining, options);
                    if (decodeParams.rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(decodeParams.rotation);
                        // A new bitmap is created with the rotation applied. Filtering is on so
                        // that non-right-angle rotations are smoothed.
                        Bitmap createBitmap = Bitmap.createBitmap(decodeByteArray, 0, 0, decodeByteArray.getWidth(), decodeByteArray.getHeight(), matrix, true);
                        decodeByteArray.recycle();
                        // Resizing happens after rotation, so targetSize applies to the rotated
                        // dimensions.
                        decode = BitmapUtils.resize(createBitmap, decodeParams.targetSize);
                    } else {
                        decode = BitmapUtils.resize(decodeByteArray, decodeParams.targetSize);
                    }
                }
                return decode;
            default:
                return BitmapUtils.resize(super.decode(byteBuffer, decodeParams), decodeParams.targetSize);
        }
    }
}
