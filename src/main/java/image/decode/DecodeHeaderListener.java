/*
 * Sets up an ImageDecoder once an image header has been read. It fixes the output to sRGB and
 * software memory, then reports the header's width and height to native code under the request
 * target's handle.
 */
package image.decode;

import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.util.Size;

import common.DecodeTarget;

import embedding.BitmapDecoder;

import io.flutter.embedding.engine.FlutterJNI;

public final class DecodeHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public final BitmapDecoder request;

    public DecodeHeaderListener(BitmapDecoder bitmapDecoder) {
        this.request = bitmapDecoder;
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        imageDecoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
        // A software allocator gives a bitmap whose pixels are held in ordinary memory and can be
        // read from the CPU, unlike a hardware bitmap.
        imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        DecodeTarget decodeTarget = request.target;
        // With no target the callback is skipped, but the decoder settings above still apply.
        if (decodeTarget != null) {
            // Report the decoded image size to the native side
            Size size = imageInfo.getSize();
            FlutterJNI.nativeImageHeaderCallback(decodeTarget.handle, size.getWidth(), size.getHeight());
        }
    }
}
