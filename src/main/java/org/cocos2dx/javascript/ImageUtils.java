/*
 * Converts between Android bitmaps, image files and Base64 strings, and shrinks bitmaps by pixel
 * size or by encoded size. bitToStr halves very large bitmaps, then re-encodes them as JPEG at
 * falling quality until the bytes fit about 100 KB, tracing its progress to JavaScript through
 * JniBridge.trace. The size-limited getZoomImage measures a bitmap with bitmapToByteArray and
 * rescales it through the width-and-height overload. Every method is static and keeps no state.
 */
package org.cocos2dx.javascript;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    public static String bitToStr(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        try {
            JniBridge.trace("  height=== " + bitmap.getHeight() + "  width === " + bitmap.getWidth());
            // Both sides must exceed 2000 pixels. Halving each side leaves a quarter of the
            // pixels: 3000x2400 becomes 1500x1200, while 3000x1500 is left as is.
            if (bitmap.getHeight() > 2000 && bitmap.getWidth() > 2000) {
                Matrix matrix = new Matrix();
                matrix.postScale(0.5f, 0.5f); //长和宽放大缩小的比例
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            baos = new ByteArrayOutputStream();
            JniBridge.trace("  BBBBB====111 ");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);//质量压缩方法，这里压缩50%，把压缩后的数据存放到baos中
            JniBridge.trace("质量压缩前baos.toByteArray().length == " + baos.toByteArray().length / 1024 + "K");
            // The loop compresses at options and then lowers it by 10, so it tries 50, 40, 30 and
            // 20 at most. It stops once options reaches 10, even if the result is still over 100
            // KB.
            int options = 50;
            //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            while (baos.toByteArray().length / 1024 > 100 && options > 10) {
                //重置baos即让下一次的写入覆盖之前的内容
                baos.reset();
                //第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
                //这里压缩options%，把压缩后的数据存放到baos中
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }
            baos.flush();
            baos.close();
            JniBridge.trace("质量压缩后baos.toByteArray().length == " + baos.toByteArray().length / 1024 + "K");
            // Base64.DEFAULT inserts line breaks into the text. Reading baos after close works
            // because closing a ByteArrayOutputStream has no effect.
            String newStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            JniBridge.trace("   SSS == " + newStr.length());
            return newStr;
        } catch (Exception e) {
            // Any failure ends here and gives null, including the exception a null bitmap raises.
            JniBridge.trace("  BBBBB====333 ");
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    JniBridge.trace("  BBBBB====444 ");
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reads the file into an array sized by available() in a single read, then encodes it. An
     * empty or null path, or any exception while opening or reading, gives null.
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //读入数组
            is.read(data);
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    //将string转为bitmap
    public static Bitmap strToBit(String str) {
        byte[] b;
        try {
            // A malformed string makes decode throw, and bytes that are not an image make
            // decodeByteArray return null; both end in null.
            b = Base64.decode(str, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 等比例缩放图片，直到不超过指定大小
     *
     * @param origin 原图
     * @param maxSizeKb 最大大小（KB）
     * @return 新的bitmap
     */
    public static Bitmap getZoomImage(Bitmap origin, double maxSizeKb) {
        if (origin == null) {
            return null;
        }
        if (origin.isRecycled()) {
            return null;
        }
        // Size is measured as lossless PNG bytes, so the limit applies to the PNG encoding.
        int size = bitmapToByteArray(origin, false).length / 1024;
        while (size > maxSizeKb) {
            // Dividing each side by the square root of the ratio divides the pixel count by the
            // ratio. For example, 400 KB against a 100 KB limit gives scale 4, so 1000x800 becomes
            // 500x400. PNG size does not follow pixel count exactly, so the loop re-measures and
            // may shrink the bitmap again.
            double scale = size / maxSizeKb;
            //根据比例算出新的图片大小
            double newDx = origin.getWidth() / Math.sqrt(scale);
            //根据比例算出新的图片大小
            double newDy = origin.getHeight() / Math.sqrt(scale);
            // Loops until PNG size is at or below maxSizeKb; each pass creates a new bitmap and leaves
            // the previous one unrecycled.
            origin = getZoomImage(origin, newDx, newDy);
            size = bitmapToByteArray(origin, false).length / 1024;
        }
        return origin;
    }

    /**
     * 适应宽高缩放图片
     *
     * @param src    原图
     * @param resBitMapDx 缩放后宽度
     * @param resBitMapDy 缩放后高度
     * @return 新的bitmap
     */
    public static Bitmap getZoomImage(Bitmap src, double resBitMapDx, double resBitMapDy) {
        if (src == null) {
            return null;
        }
        if (src.isRecycled()) {
            return null;
        }
        if (resBitMapDx <= 0 || resBitMapDy <= 0) {
            return null;
        }
        float width = src.getWidth();
        float height = src.getHeight();
        Matrix matrix = new Matrix();
        // The factors are target over source on each axis: 200x100 scaled to 100x100 uses 0.5 on x
        // and 1 on y.
        matrix.postScale((float) resBitMapDx / width,
            ((float) resBitMapDy) / height);
        return Bitmap.createBitmap(src, 0, 0, (int) width, (int) height, matrix,
            true);
    }

    /**
     * bitmap转为PNG字节数组
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // The bytes are already in output, so recycling here loses nothing, but the caller
            // must not use the bitmap afterwards.
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
        }

        return result;
    }
}
