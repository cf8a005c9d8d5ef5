/*
 * Collects text print attributes, starting from defaults, through chained setters that each return
 * the same builder, and build writes all seven into a new Bundle keyed by the names of the
 * Attribute constants. Enum values are stored by name as strings and flags as booleans, so every
 * key is present even when never set.
 */
package spos.util;

import android.os.Bundle;

import spos.common.driver.printer.AlignmentAttribute;
import spos.common.driver.printer.Attribute;
import spos.common.driver.printer.FontSizeAttribute;
import spos.common.driver.printer.GrayAttribute;

public final class PrintBundleBuilder {
    private AlignmentAttribute alignment = AlignmentAttribute.LEFT;
    private FontSizeAttribute fontSize = FontSizeAttribute.MEDIUM;
    private GrayAttribute gray = GrayAttribute.NORMAL;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    private boolean reverse = false;

    /**
     * Private, so instances come only from builder().
     */
    private PrintBundleBuilder() {

    }

    public static PrintBundleBuilder builder() {
        return new PrintBundleBuilder();
    }

    /**
     * A null stored here or by withFontSize or withGray makes build throw NullPointerException
     * when it calls name().
     */
    public PrintBundleBuilder withAligment(AlignmentAttribute alignment) {
        this.alignment = alignment;
        return this;
    }

    public PrintBundleBuilder withFontSize(FontSizeAttribute fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public PrintBundleBuilder withGray(GrayAttribute gray) {
        this.gray = gray;
        return this;
    }

    public PrintBundleBuilder withBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public PrintBundleBuilder withItalic(boolean italic) {
        this.italic = italic;
        return this;
    }

    public PrintBundleBuilder withUnderline(boolean underline) {
        this.underline = underline;
        return this;
    }

    public PrintBundleBuilder withReverse(boolean reverse) {
        this.reverse = reverse;
        return this;
    }

    public Bundle build() {
        // A new Bundle is made on each call, so one builder can produce several bundles and later
        // setter calls do not change earlier ones.
        final Bundle result = new Bundle();
        result.putString(Attribute.ALIGNMENT.name(), this.alignment.name());
        result.putString(Attribute.FONTSIZE.name(), this.fontSize.name());
        result.putString(Attribute.GRAY.name(), this.gray.name());
        result.putBoolean(Attribute.BOLD.name(), this.bold);
        result.putBoolean(Attribute.ITALIC.name(), this.italic);
        result.putBoolean(Attribute.UNDERLINE.name(), this.underline);
        result.putBoolean(Attribute.REVERSE.name(), this.reverse);
        return result;
    }
}
