/*
 * Checks ImageUtils in Robolectric with real bitmaps. The tests build seeded random bitmaps,
 * round-trip them through Base64 strings, scale them by a byte limit and to exact sizes, and
 * assert the null results expected for bad input. An AppActivity is created before each test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE mode gives real pixel data, compression and decoding, which the size and byte-count
 * checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * The fixed seed 7 makes every run produce the same pixels. Random noise compresses poorly, so
     * the byte limit is really exercised. OR-ing 0xff000000 keeps every pixel opaque.
     */
    private static Bitmap noise(int width, int height) {
        int[] pixels = new int[width * height];
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void bitToStrHalvesOnlyImagesOver2000BothWays() {
        // At 2400x2200 both sides exceed 2000, so the image is expected back halved at 1200x1100.
        // At 2400x1500 only the width exceeds 2000, so it is expected back unchanged.
        Bitmap big = ImageUtils.strToBit(ImageUtils.bitToStr(noise(2400, 2200)));
        assertEquals(1200, big.getWidth());
        assertEquals(1100, big.getHeight());
        Bitmap wide = ImageUtils.strToBit(ImageUtils.bitToStr(noise(2400, 1500)));
        assertEquals(2400, wide.getWidth());
        assertEquals(1500, wide.getHeight());
    }

    @Test
    public void imageToBase64AndStrToBit() throws Exception {
        File file = File.createTempFile("image", ".bin");
        byte[] bytes = {1, 2, 3, (byte) 0xff, 0};
        Files.write(file.toPath(), bytes);
        // The expected result is the DEFAULT Base64 encoding of the file's raw bytes, including
        // the 0xff and 0 bytes.
        assertEquals(Base64.encodeToString(bytes, Base64.DEFAULT), ImageUtils.imageToBase64(file.getPath()));
        assertNull(ImageUtils.imageToBase64(null));
        assertNull(ImageUtils.imageToBase64(""));
        assertNull(ImageUtils.imageToBase64(file.getPath() + ".missing"));
        // Valid Base64 that does not decode to an image must give null rather than an exception.
        assertNull(ImageUtils.strToBit(Base64.encodeToString("plain text".getBytes(), Base64.DEFAULT)));
    }

    @Test
    public void getZoomImageKeepsUnderTheLimit() {
        Bitmap zoomed = ImageUtils.getZoomImage(noise(400, 400), 100);
        // The limit is in KB with integer division, so a result of 103,423 bytes still counts as
        // 100 and passes.
        assertTrue(ImageUtils.bitmapToByteArray(zoomed, false).length / 1024 <= 100);
        assertNull(ImageUtils.getZoomImage(null, 100));
        Bitmap recycled = noise(10, 10);
        recycled.recycle();
        // A recycled bitmap is treated like null.
        assertNull(ImageUtils.getZoomImage(recycled, 100));
    }

    @Test
    public void getZoomImageToSizeAndPngBytes() {
        Bitmap zoomed = ImageUtils.getZoomImage(noise(300, 200), 150, 50);
        assertEquals(150, zoomed.getWidth());
        assertEquals(50, zoomed.getHeight());
        // A zero target width gives null.
        assertNull(ImageUtils.getZoomImage(zoomed, 0, 50));

        byte[] png = ImageUtils.bitmapToByteArray(zoomed, true);
        Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(150, decoded.getWidth());
        assertEquals(50, decoded.getHeight());
        // Passing true is expected to recycle the given bitmap, so zoomed cannot be drawn after
        // bitmapToByteArray. The PNG bytes were decoded before this check.
        assertTrue(zoomed.isRecycled());
    }
}
