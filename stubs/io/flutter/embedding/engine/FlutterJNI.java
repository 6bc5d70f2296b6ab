// Stand-in for the Flutter engine's native interface. The engine is not rebuilt: the image header
// callback keeps the size it is told for each decode target handle.
package io.flutter.embedding.engine;

import android.util.Size;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FlutterJNI {
    public static final Map<Long, Size> headerSizes = new ConcurrentHashMap<>();

    /**
     * This stub only records the size, unlike the engine's native method.
     */
    public static void nativeImageHeaderCallback(long handle, int width, int height) {
        headerSizes.put(handle, new Size(width, height));
    }
}
