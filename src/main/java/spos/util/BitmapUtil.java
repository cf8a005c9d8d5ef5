/*
 * Turns Android bitmaps into one-bit dot rows for a printer 384 dots wide, and gray byte buffers
 * back into bitmaps. On the print path an over-wide bitmap is scaled down to 384 pixels. Each
 * pixel is then thresholded to black or white through px2Byte and getGray, and eight dots are
 * packed per byte into rows of 48 bytes placed by alignment. getPreviewBytes uses the same
 * threshold but keeps one byte per pixel, and makeBitmap turns such bytes back into a gray bitmap.
 */
package spos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

import spos.common.driver.printer.AlignmentAttribute;

/**
 * Utility class for image bitmap to and from byte convertor.
 *
 */
public final class BitmapUtil {

    /**
     * Equals the 48 bytes of a print row times 8 dots; widths up to it are kept, wider ones are
     * scaled down to it.
     */
    private static final int THERMAL_PRINTER_MAX_WIDTH = 384;

    public static Bitmap makeBitmap(byte[] buff, int width, int height) {
        int[] data = new int[buff.length];
        for (int i = 0, iLength = buff.length; i < iLength; i++) {
            // Java bytes are signed, so -128..-1 are moved to 128..255; for example -1 becomes
            // 255, white.
            int color = buff[i];
            if (color < 0) {
                color = (256 + color);
            }
            data[i] = Color.rgb(color, color, color);
        }

        // Pixels are read row by row, so buff is expected to hold width*height gray values.
        return Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
    }

    public static byte[] getBytes(Bitmap bitmap, AlignmentAttribute alignment) {
        if (isBiggerThanThermalPaper(bitmap)) {
            bitmap = compressBitmap(bitmap, THERMAL_PRINTER_MAX_WIDTH);
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        return getBytes(bitmap, width, height, alignment);
    }

    /**
     * 将Bitmap转换为byte[]
     *
     * @param bitmap
     * @param imgWidth
     * @param imgHeight
     * @param alignment
     * @return byte[] 每行48字节的打印数据
     */
    public static byte[] getBytes(Bitmap bitmap, int imgWidth, int imgHeight, AlignmentAttribute alignment) {
        if (isBiggerThanThermalPaper(imgWidth)) {
            bitmap = compressBitmap(bitmap, imgWidth, imgHeight, THERMAL_PRINTER_MAX_WIDTH);
            imgWidth = bitmap.getWidth();
            imgHeight = bitmap.getHeight();
        }

        // Each row is 48 bytes, one bit per dot; the 3 extra rows in data are never written and
        // stay zero.
        int xSize = 48;
        int ySize = imgHeight;
        byte[] data = new byte[xSize * (ySize + 3)];

        for (int y = 0; y < ySize; y++) {
            byte[] b48 = new byte[xSize];
            // k starts one before the first byte and is incremented at each x divisible by 8, so
            // with LEFT (-1) dots 0..7 go to byte 0.
            int k = buildStartIndexByAlignment(imgWidth, alignment); // 设置对齐方式
            for (int x = 0; x < imgWidth; x++) {

                byte t = px2Byte(x, y, bitmap);
                if (x % 8 == 0) {
                    k++;
                } else {
                    // Earlier dots of the byte shift left, so after 8 dots the first one sits in
                    // the high bit; with width 10, dots 8 and 9 sit in bits 1 and 0 until the
                    // last-byte shift moves them to bits 7 and 6.
                    t = (byte) (t | (b48[k] << 1));
                }
                b48[k] = t;
                // The last byte of a row that is not a multiple of 8 wide moves its dots to the
                // high bits, where the first dot of each byte is.
                if (x == imgWidth - 1) {
                    b48[k] <<= 7 - x % 8;
                }
            }
            System.arraycopy(b48, 0, data, y * xSize, xSize);
        }

        return data;
    }


    /**
     * 将bitmap转换为byte[] 预览使用
     *
     * @param bitmap
     * @return
     */
    public static byte[] getPreviewBytes(Bitmap bitmap, int imgWidth, int imgHeight) {

        // One byte per pixel: 0xff where px2Byte reports white and 0 otherwise; passed to
        // makeBitmap this gives white and black pixels.
        byte[] data = new byte[imgWidth * imgHeight];
        for (int y = 0; y < imgHeight; y++) {
            for (int x = 0; x < imgWidth; x++) {
                byte t = px2Byte(x, y, bitmap);
                if (t == 0) {

                    data[y * imgWidth + x] = (byte) 0xff;
                }
            }
        }
        return data;
    }

    /**
     * 根据对齐方式计算每行的起始字节索引
     * @param width
     * @param alignment
     * @return
     */
    private static int buildStartIndexByAlignment(int width, AlignmentAttribute alignment) {
        int startIndex = -1;
        switch (alignment) {
            case CENTER:
                // Width 200 gives (48 - 25) / 2 = 11 and start 10, so bytes 11..35 are written;
                // width / 8 rounds down here, unlike RIGHT.
                int charNumOfLeftSize = (48 - (width / 8)) / 2;
                startIndex = charNumOfLeftSize - 1;
                break;
            case RIGHT:
                // For example, width 200 gives 48 - 25 - 1 = 22, so bytes 23..47 are written.
                startIndex = 48 - (width + 7) / 8 - 1;
                break;
            case LEFT:
            default:
                break;
        }

        return startIndex;
    }

    private static boolean isBiggerThanThermalPaper(Bitmap bitmap) {
        int width = bitmap.getWidth();
        return isBiggerThanThermalPaper(width);
    }

    private static boolean isBiggerThanThermalPaper(int width) {
        // Strictly greater, so a bitmap exactly 384 wide is not rescaled.
        if (width > THERMAL_PRINTER_MAX_WIDTH) {
            return true;
        } else {
            return false;
        }
    }

    private static Bitmap compressBitmap(Bitmap bitmap, final int reqWidth) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        return compressBitmap(bitmap, width, height, reqWidth);
    }

    private static Bitmap compressBitmap(Bitmap bitmap, final int width, final int height, final int reqWidth) {
        // The height keeps the aspect ratio and is at least 1; for example 1000x600 gives 384x230.
        final int reqHeight = Math.max(1, reqWidth * height / width);
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = calculateInSampleSize(width, height, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.outWidth = width;
        options.outHeight = height;
        final ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // The bitmap is encoded as lossless PNG and decoded again so that BitmapFactory applies
        // the sample size while decoding.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
        final byte[] data = bao.toByteArray();
        final Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Whole-number sampling can leave it off the requested size (500 wide stays 500), so the
        // sampled bitmap is scaled to it.
        return Bitmap.createScaledBitmap(bm, reqWidth, reqHeight, true);
    }

    private static int calculateInSampleSize(final int width, final int height, final int reqWidth, final int reqHeight) {
        int inSampleSize = 1; // 如果宽、高都不超过要求的尺寸就用原尺寸
        if (height > reqHeight || width > reqWidth) {
            if (width > height) { // 用较短的边计算采样率
                // With 1000x600 and 384x230 this is round(600 / 230) = 3, decoding about 333 wide
                // before the final scaling up to 384.
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }


    /**
     * 图片上每个像素为1位
     *
     * @param x
     * @param y
     * @param bitmap
     * @return 1表示黑色 ；0表示白色
     */
    private static byte px2Byte(int x, int y, Bitmap bitmap) {
        // Pixels outside the bitmap count as white, so an imgWidth or imgHeight larger than the
        // bitmap adds blank dots.
        if (x < bitmap.getWidth() && y < bitmap.getHeight()) {
            byte b = 0;
            int pixel = bitmap.getPixel(x, y);
            int red = (pixel & 0x00ff0000) >> 16;
            int green = (pixel & 0x0000ff00) >> 8;
            int blue = pixel & 0x000000ff;
            // A transparent pixel shows the white paper: its gray is laid over white by its alpha.
            int alpha = Color.alpha(pixel);
            // 算法有待精进
            if (getGray(red, green, blue) * alpha / 255 + 255 - alpha < 128) {
                // Opaque black gives 0 and marks a dot; fully transparent gives 255 whatever its
                // color; black at alpha 128 gives 0 + 127 = 127, just dark enough.
                b = 1;
            } else {
                b = 0;
            }
            return b;
        }
        return 0;
    }

    //计算像素点的灰度值。
    private static int getGray(final int r, final int g, final int b) {
        // The weights sum to 1, so gray stays within 0..255 and is truncated; pure red 255 gives
        // 76.
        int gray = (int) (0.29900 * r + 0.58700 * g + 0.11400 * b);  //灰度转化公式
        return gray;
    }

}
