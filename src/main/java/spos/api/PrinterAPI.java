/*
 * Binds to a thermal print service and lays out receipts locally before sending them. Text and
 * bitmaps are drawn onto a white 384 by 800 pixel canvas. When a line or image would reach row
 * 800, and before raw bytes, preview or printing, the used rows go to the service with printBitmap
 * and are also appended to a preview buffer. Text segments wait in a line cache until one ends
 * with a newline or carriage return, and then the whole line is drawn at one shared height. The
 * public methods other than init and getStatus catch any exception and return 9998.
 */
package spos.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import spos.aidl.IActionCallback;
import spos.aidl.IPrinterManager;
import spos.common.driver.printer.AlignmentAttribute;
import spos.common.driver.printer.Attribute;
import spos.common.driver.printer.FontSizeAttribute;
import spos.common.driver.printer.LineCachedMessage;
import spos.common.driver.printer.PreviewInfo;
import spos.common.driver.printer.PrintInfo;
import spos.common.driver.printer.PrintingListener;
import spos.common.driver.printer.PrintingResult;
import spos.common.util.LogUtil;
import spos.util.BitmapUtil;

public final class PrinterAPI extends GenericAPI {
	private static final String PRINT_SERVICE = "spos.service.ThermalPrintService";
	private static final String TAG = "PRINTER";
	
	private static final String ACTION_PRINTING = "spos.intent.action.ACTION_PRINTING";

	/* receipt layout constants */
	private static final int RECEIPT_LEFT_EDGE = 0;
	/**
	 * Canvas width in pixels: text wraps at it, alignment is measured against it, and preview
	 * divides its byte count by it to get rows.
	 */
	private static final int RECEIPT_DEFAULT_WIDTH = 384;
	/**
	 * Canvas height; a line or bitmap whose bottom would reach this row forces a flush before it
	 * is drawn.
	 */
	private static final int RECEIPT_DEFAULT_HEIGHT = 800;
	/**
	 * Extra pixels added below each wrapped text line and below each bitmap.
	 */
	private static final int RECEIPT_LINE_SPACING = 2;
	private static final int RECEIPT_DEFAULT_FONTSIZE = 12;
	private static final Typeface RECEIPT_DEFAULT_TYPEFACE = Typeface.MONOSPACE;
	/**
	 * Horizontal skew applied to italic text; a negative value slants the tops of glyphs to the
	 * right.
	 */
	private static final float RECEIPT_DEFAULT_SKEW_FACTOR = -0.25f;

	/**
	 * Service proxy, null until onServiceConnected runs and again after a disconnect; calls made
	 * while it is null throw NullPointerException, which the public methods report as 9998.
	 */
	private IPrinterManager printer;

	/**
	 * Text segments of the current, unfinished line, kept in the order they were printed.
	 */
	private List<LineCachedMessage> lineCache = new ArrayList<LineCachedMessage>();

	/**
	 * Canvas band of pending output; flush copies rows 0 to position.y out of it and repaints it
	 * white.
	 */
	private Bitmap receiptCache;

	/**
	 * x is where the next segment starts; y is the first unused canvas row, so (0,0) means nothing
	 * is pending.
	 */
	private Point position;

	/**
	 * Preview bytes of every band flushed since the last startPrinting or cancelPrinting.
	 */
	private ByteArrayOutputStream previewOutput;

	/**
	 * The canvas is built here, so text can be laid out before the service has connected.
	 */
	private PrinterAPI() {
		super();
		init();
	}

	/* binds to the printing service. asynchronous operation. */
	public static PrinterAPI init(Context context, final PrintingListener listener) {

		final PrinterAPI api = new PrinterAPI();
		api.context = context;

		final Intent intent = new Intent(ACTION_PRINTING);
		intent.setPackage(context.getPackageName());
		intent.setComponent(new ComponentName(BASE_PACKAGE, PRINT_SERVICE));
		api.conn = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LogUtil.d(TAG, "service connected comp: {}", name);
				api.printer = IPrinterManager.Stub.asInterface(service);
				// The canvas released when the service went away is made again.
				if (api.receiptCache == null)
					api.init();
				// The listener hears only of success; onServiceDisconnected does not call it.
				if (listener != null)
					listener.onResult(PrintingResult.success());
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				LogUtil.d(TAG, "service disconnected comp: {}", name);
				api.printer = null;
				// With the canvas gone, a later onServiceConnected runs init again, which also
				// replaces position and the preview buffer.
				api.receiptCache = null;
			}
		};
		// Binding is asynchronous, so the API is returned with printer still null.
		context.bindService(intent, api.conn, Context.BIND_AUTO_CREATE);

		return api;
	}

	@Override
	public int open() {
		int ret = 0;

		try {
			// Before the connection exists this throws NullPointerException, which becomes 9998
			// like any other failure.
			ret = printer.open();
		} catch (Exception ex) {
			LogUtil.e(TAG, "open error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* set printing density */
	public int setDensity(int level) {
		int ret = 0;

		try {
			ret = printer.setDensity(level);
		} catch (Exception ex) {
			LogUtil.e(TAG, "set density error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* get printing temperature */
	public int getTemperature() {
		int ret = 0;

		try {
			ret = printer.getTemperature();
		} catch (Exception ex) {
			LogUtil.e(TAG, "get temperature error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* print string, need to use printlnString to complete the printing */
	public int printString(String message, PrintInfo info) {
		int ret = 0;

		try {
			// An empty message is only logged; drawString then ignores it and 0 is returned.
			if (message == null || message.length() == 0) {
				LogUtil.w(TAG, "print message is null or empty");
			}
			// Returns 0 without drawing anything until a segment completes the line.
			ret = drawString(message, info);
		} catch (Exception ex) {
			LogUtil.e(TAG, "print error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* print string with new line */
	public int printlnString(String message, PrintInfo info) {
		// A null message becomes a bare newline, which completes any pending segments as one line.
		if (message == null) {
			message = "\n";
		} else {
			message = new StringBuilder(message).append("\n").toString();
		}
		return printString(message, info);
	}

	/* print bitmap with the given alignment */
	public int printBitmap(Bitmap bitmap, AlignmentAttribute alignment) {
		int ret = 0;

		try {
			ret = drawBitmap(bitmap, alignment);
		} catch (Exception ex) {
			LogUtil.e(TAG, "print error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* print raw bytes that are printer compatible */
	public int printBytes(byte[] raw) {
		int ret = 0;

		try {
			// The pending line is drawn and the canvas flushed first, so the laid-out band reaches
			// the service before the raw bytes.
			if (lineCache != null && !lineCache.isEmpty()) {
				ret = drawLineString();
			}
			if (ret != 0)
				return ret;
			
			ret = flush();
			if (ret != 0)
				return ret;
			
			ret = printer.printBytes(raw);
		} catch (Exception ex) {
			LogUtil.e(TAG, "print error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* get the preview image, with no actual printing */
	public int preview(PreviewInfo model) {
		int ret = 0;

		try {
			// Preview flushes just as printing does: the pending line is drawn and the band is
			// sent with printBitmap, but startPrinting is not called and the preview buffer is
			// kept.
			if (lineCache != null && !lineCache.isEmpty()) {
				ret = drawLineString();
			}

			if (ret != 0) {
				LogUtil.e(TAG, "draw cache message error {}", ret);
				return ret;
			}

			if (position.x > 0 || position.y > 0) {
				ret = flush();
			}

			if (ret != 0) {
				LogUtil.e(TAG, "flushing receipt out error {}", ret);
				return ret;
			}
			
			if (previewOutput.size() == 0) {
				LogUtil.w(TAG, "NO preview data?!");
				return ret;
			}

			byte[] data = previewOutput.toByteArray();
			// The division treats the buffer as 384 bytes per row, e.g. 38,400 bytes give 100
			// rows; a remainder is dropped.
			int height = data.length / RECEIPT_DEFAULT_WIDTH;
			Bitmap bitmap = BitmapUtil.makeBitmap(data, RECEIPT_DEFAULT_WIDTH, height);
			
			// With a null model the bitmap is built but not handed out, and 0 is still returned.
			if (model != null)
				model.setBitmap(bitmap);
		} catch (Exception ex) {
			LogUtil.e(TAG, "preview error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* start #printing, asynchronous operation */
	public int startPrinting(final PrintingListener listener, int timeout) {
		int ret = 0;

		try {
			// Failures before the service call reach the listener and the return value; after it,
			// the outcome arrives only through the callback.
			if (lineCache != null && !lineCache.isEmpty()) {
				ret = drawLineString();
			}

			if (ret != 0) {
				LogUtil.e(TAG, "draw cache message error {}", ret);
				listener.onResult(PrintingResult.fail(ret));
				return ret;
			}

			if (position.x > 0 || position.y > 0) {
				ret = flush();
			}

			if (ret != 0) {
				LogUtil.e(TAG, "flushing receipt out error {}", ret);
				listener.onResult(PrintingResult.fail(ret));
				return ret;
			}
			
			// The return value is the service's immediate answer; the final result comes later
			// through onResult as PrintingResult.of(code).
			ret = printer.startPrinting(new IActionCallback.Stub() {

				@Override
				public void onResult(int code, Bundle bundle) throws RemoteException {
					LogUtil.d(TAG, "printing callback {}", code);
					listener.onResult(PrintingResult.of(code));
				}

			}, timeout);
			
			// Preview data is cleared once the job is handed over, so the next preview starts
			// empty.
			resetPreview();
		} catch (Exception ex) {
			LogUtil.e(TAG, "printing error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* terminate current #printing */
	public int cancelPrinting() {
		int ret = 0;

		try {
			// Unflushed drawing and the pending line are discarded before the service is asked to
			// cancel; bands already flushed are not taken back here.
			reset();
			resetPreview();
			ret = printer.cancelPrinting();
		} catch (Exception ex) {
			LogUtil.e(TAG, "cancel error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* print again last #printing */
	public int reprinting() {
		int ret = 0;

		try {
			ret = printer.reprinting();
		} catch (Exception ex) {
			LogUtil.e(TAG, "reprinting error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	/* feed paper forward */
	public int feedPaper(int feed) {
		int ret = 0;

		try {
			ret = printer.feedPaper(feed);
		} catch (Exception ex) {
			LogUtil.e(TAG, "feed error : " + ex.getMessage(), ex);
			ret = 9998;
		}

		return ret;
	}

	@Override
	public int getStatus() {
		// Always 0; the service is not asked.
		return 0;
	}

	@Override
	public int close() {
		int ret = 0;

		try {
			ret = printer.close();
		} catch (Exception ex) {
			LogUtil.e(TAG, "close error : " + ex.getMessage(), ex);
			ret = 9998;
		} finally {
			// Unbinds even when the service call throws.
			unbind();
		}

		return ret;
	}

	/**
	 * Copies the text attributes of info into a Bundle keyed by Attribute names; info must not be
	 * null.
	 */
	private Bundle buildBundle(PrintInfo info) {
		Bundle bundle = new Bundle();
		bundle.putString(Attribute.ALIGNMENT.name(), info.getAlignment());
		bundle.putString(Attribute.FONTSIZE.name(), info.getFontSize());
		bundle.putBoolean(Attribute.BOLD.name(), info.isBold());
		bundle.putBoolean(Attribute.ITALIC.name(), info.isItalic());
		bundle.putBoolean(Attribute.UNDERLINE.name(), info.isUnderline());
		bundle.putBoolean(Attribute.REVERSE.name(), info.isReverse());
		return bundle;
	}

	private void putIntoLineCache(String message, PrintInfo info) {
		lineCache.add(new LineCachedMessage(message, info));
	}

	/**
	 * Only the last cached segment decides, so a newline inside an earlier or middle part of the
	 * text does not end the line.
	 */
	private boolean isLineComplete() {
		if (lineCache == null || lineCache.isEmpty())
			return false;
		
		LineCachedMessage cache = lineCache.get(lineCache.size() - 1);
		String message = cache.getMessage();		
		return (message.endsWith("\n") || message.endsWith("\r")); 
	}

	/**
	 * Returns the height of the tallest cached segment: wrapped line count times (font spacing +
	 * 2). One line is subtracted when the text starts or ends with a newline or carriage return,
	 * because StaticLayout counts the empty line this makes. For example, "Total\n" lays out as 2
	 * lines, counts as 1, and gives fontSpacing + 2 pixels.
	 */
	private int getLineMaxHeight() {
		int max = 0;
		for (LineCachedMessage cache : lineCache) {
			String msg = cache.getMessage();
			PrintInfo info = cache.getPrintInfo();
			Paint paint = buildFromPrintInfo(info);
			TextPaint text = new TextPaint(paint);     
			StaticLayout autoWrap = new StaticLayout(msg, text, RECEIPT_DEFAULT_WIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			int count = 0;
			if (msg.endsWith("\r") || msg.endsWith("\n") || msg.startsWith("\r") || msg.startsWith("\n")) {
				count = 1;
			}
			int space = (int)((text.getFontSpacing() + RECEIPT_LINE_SPACING) * ((autoWrap.getLineCount() - count)));
			if (space > max)
				max = space;
		}
		return max;
	}

	/**
	 * Empty text returns before caching, so it neither adds a segment nor completes a line.
	 */
	private int drawString(String message, PrintInfo info) {
		int ret = 0;

		if (message == null || message.length() == 0) {
			return ret;
		}
		
		putIntoLineCache(message, info);
		if (!isLineComplete()) {
			return ret;
		}

		ret = drawLineString();

		return ret;
	}

	private int drawLineString() {
		int ret = 0;
		int leftBlock = 0;
		int rightBlock = 0;
		// Measured before the overflow check, so the whole line moves to a fresh band together.
		int maxHeight = getLineMaxHeight();
		
		float height = (position.y + maxHeight);
		// Reaching row 800 or beyond flushes the canvas before drawing. flush() also empties the
		// line cache, so the pending line is kept across it.
		if (height - RECEIPT_DEFAULT_HEIGHT >= 0) {
			List<LineCachedMessage> line = new ArrayList<LineCachedMessage>(lineCache);
			ret = flush();
			lineCache.addAll(line);
			if (ret != 0)
				return ret;
		} 
		
		for (LineCachedMessage cache : lineCache) {
			String msg = cache.getMessage();
			PrintInfo inf = cache.getPrintInfo();
						
			Canvas canvas = new Canvas(receiptCache);
			Paint paint = buildFromPrintInfo(inf);
			TextPaint text = new TextPaint(paint);			
			StaticLayout autoWrap = new StaticLayout(msg, text, RECEIPT_DEFAULT_WIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			
			// Segments share the line side by side. Left ones start after the advance width of
			// earlier left segments. Right ones step in from the right edge by the advance width
			// of earlier right segments. Centred ones all start at x = 192.
			if (paint.getTextAlign() == Align.CENTER) {
				position.x = RECEIPT_DEFAULT_WIDTH / 2;
			} else if (paint.getTextAlign() == Align.RIGHT) {
				position.x = RECEIPT_DEFAULT_WIDTH;
				position.x -= rightBlock;
				rightBlock += text.measureText(msg);
			} else {
				position.x = RECEIPT_LEFT_EDGE;
				position.x += leftBlock;
				leftBlock += text.measureText(msg);
			}

			int offsetX = 0;
			int offsetY = 0;
			// Italic text is skewed by -0.25, so it is shifted left by a few pixels that grow with
			// the font size. With no font size, the default of 12 is XSMALL.
			if (inf != null && inf.isItalic()) {
				offsetX = getItalicOffset(inf.getFontSize() != null ? inf.getFontSize() : FontSizeAttribute.XSMALL.name());
			}
			
			int count = 0;
			if (msg.endsWith("\r") || msg.endsWith("\n") || msg.startsWith("\r") || msg.startsWith("\n")) {
				count = 1;
			}
			// Centres the segment vertically in the line: with maxHeight 30 and a segment 20
			// pixels tall, offsetY is (30 - 20) / 2 = 5.
			offsetY = (int) (maxHeight - (text.getFontSpacing() + RECEIPT_LINE_SPACING) * (autoWrap.getLineCount() - count)) / 2;

			canvas.save();
			canvas.translate(position.x - offsetX, position.y + offsetY);
			autoWrap.draw(canvas);
			canvas.restore();
		}
		
		// Clearing the cache and moving y down by the line height starts the next line at x = 0
		// below this one.
		lineCache.clear();
		position.x = RECEIPT_LEFT_EDGE;
		position.y += maxHeight;
		return ret;
	}
	
	private int getItalicOffset(String fontSize) {
		int offset = 0;
		// valueOf throws on an unknown name; the public callers turn that into 9998.
		switch (FontSizeAttribute.valueOf(fontSize)) {
		case XSMALL:
			offset = 1;
			break;
		case SMALL:
			offset = 2;
			break;
		case MEDIUM:
			offset = 3;
			break;
		case LARGE:
			offset = 4;
			break;
		case XLARGE:
			offset = 6;
			break;
		default:
			offset = 0;
			 break;
		}
		return offset;
	}
	
	private int drawBitmap(Bitmap bitmap, AlignmentAttribute alignment) {
		int ret = 0;
		// This canvas stays valid across the flush below, because flush repaints the same bitmap
		// instead of replacing it.
		Canvas canvas = new Canvas(receiptCache);
		Paint paint = new Paint();
		
		if (lineCache != null && !lineCache.isEmpty()) {
			ret = drawLineString();
		}

		if (ret != 0)
			return ret;

		float height = position.y + bitmap.getHeight();
		// A bitmap whose bottom would reach row 800 starts a fresh band: y = 700 and a 150-pixel
		// image give 850, so the band is flushed and the image is drawn at y = 0.
		if ( (height - RECEIPT_DEFAULT_HEIGHT) >= 0) {
			ret = flush();
			if (ret != 0)
				return ret;
		}

		// Any other alignment, null included, keeps x, which is 0 here. Centring a 200-pixel-wide
		// image puts it at (384 - 200) / 2 = 92.
		if (alignment == AlignmentAttribute.CENTER) {
			position.x = (RECEIPT_DEFAULT_WIDTH - bitmap.getWidth()) / 2;
		}
		else if (alignment == AlignmentAttribute.RIGHT) {
			position.x = (RECEIPT_DEFAULT_WIDTH - bitmap.getWidth());
		}
		
		canvas.drawBitmap(bitmap, position.x, position.y, paint);
		canvas.save();
		position.x = RECEIPT_LEFT_EDGE;
		// Two spacing pixels are left below the image.
		position.y += bitmap.getHeight() + RECEIPT_LINE_SPACING;
		return ret;
	}

	/**
	 * Null info or null fields fall back to monospace, left alignment and 12 pixels. Alignment
	 * must name a Paint.Align and font size must name a FontSizeAttribute, or valueOf throws.
	 */
	private Paint buildFromPrintInfo(PrintInfo info) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		if (info != null && info.getTypeface() != null) {
			paint.setTypeface(info.getTypeface());
		} else {
			paint.setTypeface(RECEIPT_DEFAULT_TYPEFACE);
		}
		
		if (info != null && info.getAlignment() != null) {
			paint.setTextAlign(Align.valueOf(info.getAlignment()));
		} else {
			paint.setTextAlign(Align.LEFT);
		}
		
		if (info != null && info.getFontSize() != null) {
			paint.setTextSize(transform(info.getFontSize()));
		} else {
			paint.setTextSize(RECEIPT_DEFAULT_FONTSIZE);
		}
		
		if (info != null && info.isBold()) {
			paint.setFakeBoldText(info.isBold());
		}
		
		if (info != null && info.isUnderline()) {
			paint.setUnderlineText(info.isUnderline());
		}
		
		if (info != null && info.isItalic()) {
			paint.setTextSkewX(RECEIPT_DEFAULT_SKEW_FACTOR);
		}
		
		return paint;
	}
	
	/**
	 * XSMALL to XLARGE map to 12, 16, 24, 32 and 40 pixels; the default branch keeps 12.
	 */
	private int transform(String fontSize) {
		int size = RECEIPT_DEFAULT_FONTSIZE;
		switch (FontSizeAttribute.valueOf(fontSize)) {
		case XSMALL:
			size = 12;
			break;
		case SMALL:
			size = 16;
			break;
		case MEDIUM:
			size = 24;
			break;
		case LARGE:
			size = 32;
			break;
		case XLARGE:
			size = 40;
			break;
		default:
			break;
		}
		return size;
	}

	/**
	 * Builds a white 384 by 800 canvas, puts position at the origin and starts an empty preview
	 * buffer. It runs from the constructor and again on reconnect, which discards earlier preview
	 * data.
	 */
	private void init() {
		receiptCache = Bitmap.createBitmap(RECEIPT_DEFAULT_WIDTH, RECEIPT_DEFAULT_HEIGHT, Config.ARGB_8888);
		receiptCache.setHasAlpha(true);
		Canvas canvas = new Canvas(receiptCache);
		canvas.drawColor(Color.WHITE);
		canvas.save();
		position = new Point();
		
		previewOutput = new ByteArrayOutputStream();
	}

	/**
	 * Sends rows 0 to position.y to the service as a centred bitmap, appends the same rows to the
	 * preview buffer, then clears the canvas, position and line cache. The service's code is
	 * returned, but the copy and reset happen whatever that code is.
	 */
	private int flush() {
		int ret = 0;
		
		try {
			// At the origin nothing has been drawn, so no call is made and 0 is returned.
			if (position.x == 0 && position.y == 0)
				return ret;
			AlignmentAttribute alignment = AlignmentAttribute.CENTER;
			Bundle bundle = new Bundle();
			bundle.putString(Attribute.ALIGNMENT.name(), alignment.name());
			byte[] out = BitmapUtil.getBytes(receiptCache, RECEIPT_DEFAULT_WIDTH, position.y, alignment);
			ret = printer.printBitmap(out, bundle);
			
			byte[] preview = BitmapUtil.getPreviewBytes(receiptCache, RECEIPT_DEFAULT_WIDTH, position.y);
			copyToPreview(preview);
			
			reset();
		} catch (RemoteException ex) {
			LogUtil.e(TAG, "flushing error : " + ex.getMessage(), ex);
			ret = 9998;
		}
		
		return ret;
	}

	/**
	 * Throws away pending drawing without sending it; the null checks let it run after a
	 * disconnect has cleared the canvas.
	 */
	private void reset() {
		if (position != null) {
			position.set(0, 0);
		}
		if (receiptCache != null) {
			Canvas canvas = new Canvas(receiptCache);
			canvas.drawColor(Color.WHITE);
			canvas.save();
		}
		if (lineCache != null) {
			lineCache.clear();
		}
	}

	/**
	 * Write errors are swallowed, so a failed copy only leaves the preview short.
	 */
	private void copyToPreview(byte[] data) {
		try {
			previewOutput.write(data);
		} catch (Exception ignored) {}
	}

	/**
	 * Called after startPrinting hands a job over and on cancelPrinting.
	 */
	private void resetPreview() {
		previewOutput.reset();
	}	
}
