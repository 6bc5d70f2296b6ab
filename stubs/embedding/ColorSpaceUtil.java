// Stand-in for the Flutter embedding's color space helper.
package embedding;

import android.graphics.ColorSpace;

public final class ColorSpaceUtil {
    public static ColorSpace srgb() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }
}
