package spos.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import spos.common.driver.printer.AlignmentAttribute;
import spos.common.driver.printer.PreviewInfo;
import spos.common.driver.printer.PrintInfo;
import spos.service.DeviceManager;

@RunWith(RobolectricTestRunner.class)
public class PrinterAPITest {

    private Application app;
    private DeviceManager manager;
    /**
     * One Recorder is handed both to init and to startPrinting, so rec.code holds the code of
     * whichever of its callbacks ran last.
     */
    private Recorder rec = new Recorder();
    private PrinterAPI printer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The services must be registered before init, because init's binding is answered by them.
        manager = new DeviceManager(app);
        printer = PrinterAPI.init(app, rec);
        // Without running the main looper the binding is not completed and printer calls give
        // 9998, as callsBeforeTheBindingGive9998 shows.
        DeviceManager.connect();
    }

    /**
     * Alignment and font size are passed as enum names such as "LEFT" and "LARGE".
     */
    private static PrintInfo style(String alignment, String fontSize, boolean bold) {
        PrintInfo info = new PrintInfo();
        info.setAlignment(alignment);
        info.setFontSize(fontSize);
        info.setBold(bold);
        return info;
    }

    /**
     * All black, so every dot the bitmap covers prints and the row bounds show its placement
     * exactly.
     */
    private static Bitmap square(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    /** The columns of the row's black dots, as {first, last}, or null when the row is white. */
    private static int[] dots(byte[] rows, int row) {
        int first = -1;
        int last = -1;
        for (int x = 0; x < 384; x++) {
            // Dot x is bit 7 - x % 8 of byte x / 8 in the row, so x = 10 tests byte 1 with mask
            // 0x20.
            if ((rows[row * 48 + x / 8] & (0x80 >> (x % 8))) != 0) {
                last = x;
                // first is set at the first black dot only, while last moves with every black dot,
                // giving the row's extent.
                first = first < 0 ? x : first;
            }
        }
        return first < 0 ? null : new int[] { first, last };
    }

    @Test
    public void receiptReachesThePrinter() {
        assertEquals(0, printer.open());
        // A line with no PrintInfo prints in the defaults, and the next lines follow it.
        assertEquals(0, printer.printlnString("no style", null));
        PrintInfo italic = new PrintInfo();
        italic.setItalic(true);
        assertEquals(0, printer.printlnString("italic", italic));
        assertEquals(0, printer.printlnString("TOTAL", style("LEFT", "LARGE", true)));
        assertEquals(0, printer.printlnString("thank you", style("RIGHT", "SMALL", false)));
        assertEquals(0, printer.printBitmap(square(100, 40), AlignmentAttribute.CENTER));
        // Reset before printing, so a 0 below proves the printing callback ran and reported
        // success.
        rec.code = -1;
        assertEquals(0, printer.startPrinting(rec, 30));

        assertEquals(0, rec.code);
        // All four lines and the bitmap fit on one page, so a single byte array arrives.
        assertEquals(1, manager.printer.paper.size());
        byte[] rows = manager.printer.paper.get(0);
        // Rows drawn, leaving out the three rows each page carries beyond them.
        int height = rows.length / 48 - 3;
        int left = 384;
        int right = 0;
        // Only text rows are scanned: the last 42 rows are the bitmap's 40 and the 2 rows after
        // it.
        for (int row = 0; row < height - 42; row++) {
            int[] line = dots(rows, row);
            // White rows give null and leave the bounds unchanged.
            left = line != null ? Math.min(left, line[0]) : left;
            right = line != null ? Math.max(right, line[1]) : right;
        }
        // The left line starts at the left edge; the right line ends at the right one.
        assertTrue(left < 10);
        assertTrue(right > 374);
        // The bitmap's 40 rows come last, centred: columns 142 to 241.
        for (int row = height - 42; row < height - 2; row++) {
            int[] line = dots(rows, row);
            assertEquals(142, line[0]);
            assertEquals(241, line[1]);
        }
        assertEquals(0, printer.close());
    }

    @Test
    public void previewShowsTheTextDrawn() {
        // The line is first drawn whole and previewed; cancelPrinting then empties the canvas so
        // the segmented version starts fresh.
        printer.printlnString("PAID IN FULL", style("LEFT", "LARGE", false));
        PreviewInfo whole = new PreviewInfo();
        printer.preview(whole);
        printer.cancelPrinting();
        // printString leaves the line open, and printlnString continues and ends it, so both
        // segments share one line.
        printer.printString("PAID ", style("LEFT", "LARGE", false));
        printer.printlnString("IN FULL", style("LEFT", "LARGE", false));
        PreviewInfo preview = new PreviewInfo();
        assertEquals(0, printer.preview(preview));

        Bitmap bitmap = preview.getBitmap();
        // A line built from segments shows the same as the line printed at once.
        assertTrue(whole.getBitmap().sameAs(bitmap));
        // The preview is as wide as the paper's 384 dots.
        assertEquals(384, bitmap.getWidth());
        int dark = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < 384; x++) {
                // A pixel counts as dark when its red channel is under 128.
                dark += Color.red(bitmap.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        // More than 100 dark pixels shows that text was drawn rather than a blank strip.
        assertTrue(dark > 100);
        // Text stays in its line: the pixels below the drawn rows are white.
        assertTrue(bitmap.getHeight() < 60);
    }

    @Test
    public void controlsReachThePrinter() {
        assertEquals(0, printer.setDensity(3));
        assertEquals(3, manager.printer.density);
        assertEquals(0, printer.feedPaper(5));
        assertEquals(5, manager.printer.fed);
        assertEquals(25, printer.getTemperature());

        printer.printlnString("VOID", style("CENTER", "MEDIUM", false));
        assertEquals(0, printer.printBytes(new byte[] { 0x1b, 0x40 }));
        // One startPrinting sends the pending VOID page and then the two raw bytes as a separate
        // entry.
        printer.startPrinting(rec, 30);
        List<byte[]> paper = manager.printer.paper;
        assertEquals(2, paper.size());
        // Pending text goes out before the raw bytes.
        assertEquals(2, paper.get(1).length);
        assertTrue(printer.getTemperature() > 25);

        // reprinting followed by startPrinting sends both entries again, taking the count from 2
        // to 4.
        assertEquals(0, printer.reprinting());
        printer.startPrinting(rec, 30);
        assertEquals(4, paper.size());

        printer.printlnString("DROPPED", style("LEFT", "MEDIUM", false));
        // Cancelling drops the pending DROPPED line, so the next startPrinting finds nothing,
        // reports NOTHING_PRESENTED and adds no page.
        assertEquals(0, printer.cancelPrinting());
        printer.startPrinting(rec, 30);
        assertEquals(DeviceManager.NOTHING_PRESENTED, rec.code);
        assertEquals(4, paper.size());
    }

    @Test
    public void aReconnectedServiceStillPrints() {
        // Simulates losing the service and getting the same binder back; printing must go through
        // the newly delivered binder.
        printer.conn.onServiceDisconnected(null);
        printer.conn.onServiceConnected(null, manager.printer);
        assertEquals(0, printer.printlnString("AGAIN", style("LEFT", "LARGE", false)));
        assertEquals(0, printer.startPrinting(rec, 30));
        assertEquals(1, manager.printer.paper.size());
    }

    @Test
    public void aLineReachingRow800FlushesTheCanvasFirst() {
        // After 780 bitmap rows, a LARGE line would cross row 800, so the canvas is sent as its
        // own page before the line is drawn.
        printer.printBitmap(square(384, 780), AlignmentAttribute.LEFT);
        printer.printlnString("NEXT PAGE", style("LEFT", "LARGE", false));
        printer.startPrinting(rec, 30);

        List<byte[]> paper = manager.printer.paper;
        assertEquals(2, paper.size());
        // The first page holds the bitmap's 780 rows plus 2 more rows, then the 3 extra rows, each
        // row 48 bytes.
        assertEquals((782 + 3) * 48, paper.get(0).length);
        // Ink in row 10 of the second page shows the line starts at the top of a fresh canvas.
        assertTrue(dots(paper.get(1), 10) != null);
    }

    @Test
    public void anEmptyMessageDrawsNothing() {
        // The empty string is accepted with 0 but leaves nothing to print, so no page arrives and
        // the callback reports NOTHING_PRESENTED.
        assertEquals(0, printer.printString("", style("LEFT", "LARGE", false)));
        printer.startPrinting(rec, 30);
        assertEquals(DeviceManager.NOTHING_PRESENTED, rec.code);
        assertTrue(manager.printer.paper.isEmpty());
    }

    @Test
    public void callsBeforeTheBindingGive9998() {
        // This instance never gets connect run after its init, so its binding is not complete; a
        // null Recorder is accepted here.
        PrinterAPI unbound = PrinterAPI.init(app, null);
        assertEquals(9998, unbound.setDensity(3));
        assertEquals(9998, unbound.startPrinting(rec, 30));
        assertFalse(manager.printer.density == 3);
    }
}
