/*
 * Mutable style bean whose defaults are plain text: no alignment or size set, every flag false and
 * no typeface.
 */
package spos.common.driver.printer;

import android.graphics.Typeface;

/**
 * Style of a printed text segment. alignment is an AlignmentAttribute name and fontSize a
 * FontSizeAttribute name; null leaves the printer's default.
 */
public class PrintInfo {
    /**
     * Stored as free strings rather than enum values, so nothing here rejects a name outside
     * AlignmentAttribute or FontSizeAttribute. Pass AlignmentAttribute.CENTER.name() rather than a
     * hand-typed string.
     */
    private String alignment;
    private String fontSize;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean reverse;
    /**
     * Android Typeface for the segment; null until setTypeface is called.
     */
    private Typeface typeface;

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
