// Stand-in for the Flutter embedding's decoder options: pixels are decoded into software memory.
package embedding;

import android.graphics.ImageDecoder;

public final class DecoderSetup {
    public static void configure(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
