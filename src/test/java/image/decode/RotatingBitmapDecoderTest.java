/*
 * Checks RotatingBitmapDecoder, built from a decode target and a mode. The decoded header size
 * must reach FlutterJNI under the target's handle, and the result must be resized to the requested
 * size. In mode 0, undecodable ImageDecoder input must fall back to BitmapFactory, with rotation
 * done before the resize. Test images are generated PNGs whose red and blue edge bands reveal the
 * turn.
 */
package image.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;

import common.DecodeTarget;

import embedding.BitmapDecoder.DecodeParams;

import io.flutter.embedding.engine.FlutterJNI;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class RotatingBitmapDecoderTest {

    /** A PNG whose left half is red and right half blue, with noise in the middle so that it compresses little. */
    private static byte[] png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Fixed seed, so the PNG bytes are the same on every run.
        Random random = new Random(1);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Only the outer quarters are solid: for width 20, columns 0-4 are red, 15-19 blue
                // and 5-14 random.
                image.setRGB(x, y, x < width / 4 ? 0xff0000 : x >= width * 3 / 4 ? 0x0000ff : random.nextInt());
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    @Test
    public void decodeReportsTheHeaderSizeToTheTargetAndResizes() throws Exception {
        // headerSizes is reached through the class and shared by all tests, so it is cleared
        // before each check.
        FlutterJNI.headerSizes.clear();
        Bitmap bitmap = new RotatingBitmapDecoder(new DecodeTarget(42), 1)
                .decode(ByteBuffer.wrap(png(20, 10)), new DecodeParams(90, new Size(4, 2)));
        assertEquals(new Size(20, 10), FlutterJNI.headerSizes.get(42L));
        assertEquals(4, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());

        FlutterJNI.headerSizes.clear();
        // Without a target nothing is reported, and without a target size the bitmap keeps its
        // decoded width of 20.
        bitmap = new RotatingBitmapDecoder(null, 1).decode(ByteBuffer.wrap(png(20, 10)), new DecodeParams(0, null));
        assertTrue(FlutterJNI.headerSizes.isEmpty());
        assertEquals(20, bitmap.getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void modeZeroFallsBackToBitmapFactoryThenRotatesAndResizes() throws Exception {
        // ImageDecoder refuses a truncated PNG; BitmapFactory decodes its first rows.
        byte[] png = png(200, 100);
        byte[] truncated = Arrays.copyOf(png, png.length / 2);
        Bitmap bitmap = new RotatingBitmapDecoder(new DecodeTarget(7), 0)
                .decode(ByteBuffer.wrap(truncated), new DecodeParams(90, new Size(50, 100)));
        // A clockwise turn makes the 200x100 image 100x200, sending column x to row x and row y to
        // column 99-y. Halving to 50x100 puts red in rows 0-24 and blue in rows 75-99. Column 45
        // maps back to original row 9, near the top, among the rows the cut data still holds.
        assertEquals(50, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // Turned clockwise: the red left edge is on top, the blue right edge at the bottom.
        assertEquals(Color.RED, bitmap.getPixel(45, 2));
        assertEquals(Color.BLUE, bitmap.getPixel(45, 97));
        // Bytes that neither decoder can read give no bitmap, rotation or not.
        assertNull(new RotatingBitmapDecoder(new DecodeTarget(7), 0)
                .decode(ByteBuffer.wrap(new byte[] {1, 2, 3}), new DecodeParams(90, new Size(50, 100))));
    }
}
