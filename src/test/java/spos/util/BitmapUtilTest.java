/*
 * Checks how BitmapUtil turns bitmaps into printer rows: 48 bytes per row, a set bit for a black
 * dot, the leftmost dot in the high bit, and three blank rows at the end. The tests cover
 * placement by alignment, scaling of bitmaps wider than the paper, and the one-byte-per-pixel
 * preview form with its way back to a Bitmap.
 */
package spos.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import spos.common.driver.printer.AlignmentAttribute;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    /** A 16-dot black square in the left half of a 32 by 16 picture of the given background. */
    private static Bitmap picture(int background) {
        Bitmap bitmap = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(background);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        return bitmap;
    }

    /** The row's bytes that are not white, as "index=value" pairs. */
    private static String inked(byte[] rows, int row) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 48; i++) {
            if (rows[row * 48 + i] != 0) {
                // Masking with 0xff shows the byte unsigned, so a full byte reads 255 rather than
                // -1.
                out.append(i).append('=').append(rows[row * 48 + i] & 0xff).append(' ');
            }
        }
        return out.toString().trim();
    }

    @Test
    public void getBytesPutsTheSquareWhereItsAlignmentSays() {
        Bitmap bitmap = picture(Color.WHITE);
        // 32 dots are 4 bytes: the square fills the first two of them.
        byte[] left = BitmapUtil.getBytes(bitmap, AlignmentAttribute.LEFT);
        // a transparent background is the white paper
        assertArrayEquals(left, BitmapUtil.getBytes(picture(Color.TRANSPARENT), AlignmentAttribute.LEFT));
        // 16 picture rows plus the 3 rows every result ends with.
        assertEquals((16 + 3) * 48, left.length);
        assertEquals("0=255 1=255", inked(left, 0));
        assertEquals("0=255 1=255", inked(left, 15));
        assertEquals("", inked(left, 16));
        // Centred, the 4-byte picture starts at byte (48 - 4) / 2 = 22, so the square's two bytes
        // are 22 and 23.
        assertEquals("22=255 23=255", inked(BitmapUtil.getBytes(bitmap, AlignmentAttribute.CENTER), 7));
        // Right-aligned, it starts at byte 48 - 4 = 44.
        assertEquals("44=255 45=255", inked(BitmapUtil.getBytes(bitmap, AlignmentAttribute.RIGHT), 7));

        // 20 dots: the last byte's 4 dots are its high bits.
        Bitmap narrow = Bitmap.createBitmap(20, 1, Bitmap.Config.ARGB_8888);
        narrow.eraseColor(Color.BLACK);
        // 20 dots are 2 full bytes and 4 dots, and 4 high bits are 0xF0 = 240.
        assertEquals("0=255 1=255 2=240", inked(BitmapUtil.getBytes(narrow, AlignmentAttribute.LEFT), 0));
        // Right alignment puts the 3-byte row at bytes 45 to 47 and keeps the partial byte's dots
        // in its high bits, so the paper's last 4 columns stay white.
        assertEquals("45=255 46=255 47=240", inked(BitmapUtil.getBytes(narrow, AlignmentAttribute.RIGHT), 0));
    }

    @Test
    public void widerBitmapsAreScaledToThePaper() {
        for (int width : new int[] { 500, 768 }) {
            Bitmap wide = Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888);
            wide.eraseColor(Color.BLACK);
            // Passing the bitmap's own size to this overload must give the same bytes as the
            // two-argument form.
            byte[] rows = BitmapUtil.getBytes(wide, width, 4, AlignmentAttribute.LEFT);
            assertArrayEquals(rows, BitmapUtil.getBytes(wide, AlignmentAttribute.LEFT));
            // Height shrinks by 384 / width in integer arithmetic: 500 gives 4 * 384 / 500 = 3
            // rows, and 768 gives 2.
            int height = 4 * 384 / width;
            assertEquals((height + 3) * 48, rows.length);
            for (int i = 0; i < height * 48; i++) {
                // -1 is the byte 0xff, eight black dots.
                assertEquals(-1, rows[i]);
            }
        }
    }

    @Test
    public void fullWidthRowsFitEveryAlignment() {
        Bitmap bitmap = Bitmap.createBitmap(384, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        // A 384-dot row leaves no margin, so every alignment must fill bytes 0 through 47.
        for (AlignmentAttribute alignment : AlignmentAttribute.values()) {
            byte[] rows = BitmapUtil.getBytes(bitmap, alignment);
            assertEquals(-1, rows[0]);
            assertEquals(-1, rows[47]);
        }
    }

    @Test
    public void previewBytesMakeThePictureAgain() {
        byte[] preview = BitmapUtil.getPreviewBytes(picture(Color.WHITE), 32, 16);
        // One byte per pixel, row by row: 0 for black and 0xff for white.
        assertEquals(32 * 16, preview.length);
        // Index 5 * 32 + 3 is pixel (3, 5), inside the square; 5 * 32 + 20 is pixel (20, 5), on
        // the background.
        assertEquals(0, preview[5 * 32 + 3]);
        assertEquals((byte) 0xff, preview[5 * 32 + 20]);

        Bitmap back = BitmapUtil.makeBitmap(preview, 32, 16);
        // (15, 15) is the square's last pixel and (16, 0) is the first background column, so the
        // edge survives the round trip.
        assertEquals(Color.BLACK, back.getPixel(15, 15));
        assertEquals(Color.WHITE, back.getPixel(16, 0));
    }
}
