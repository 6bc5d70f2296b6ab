// Stand-in for the Flutter embedding's image decoder: the base decode runs ImageDecoder with the
// app's DecodeHeaderListener, and a source it cannot decode yields null.
package embedding;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.util.Size;

import common.DecodeTarget;

import image.decode.DecodeHeaderListener;

import java.io.IOException;
import java.nio.ByteBuffer;

public class BitmapDecoder {
    /** The engine's decode target, or null. */
    public final DecodeTarget target;

    /** The kind is the engine's own; this stand-in keeps only the target. */
    public BitmapDecoder(int kind, DecodeTarget target) {
        this.target = target;
    }

    public Bitmap decode(ByteBuffer byteBuffer, DecodeParams decodeParams) {
        try {
            return ImageDecoder.decodeBitmap(ImageDecoder.createSource(byteBuffer), new DecodeHeaderListener(this));
        } catch (IOException e) {
            return null;
        }
    }

    /** What the engine asks of one decode: a rotation in degrees and the size to end at. */
    public static final class DecodeParams {
        public final int rotation;
        public final Size targetSize;

        public DecodeParams(int rotation, Size targetSize) {
            this.rotation = rotation;
            this.targetSize = targetSize;
        }
    }
}
