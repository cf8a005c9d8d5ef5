/*
 * Out parameter: the caller passes an instance and reads the bitmap back once something sets it;
 * until then it is null.
 */
package spos.common.driver.printer;

import android.graphics.Bitmap;

/**
 * Receives the preview of what is queued for printing.
 */
public class PreviewInfo {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
