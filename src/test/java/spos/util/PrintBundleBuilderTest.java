/*
 * Checks that PrintBundleBuilder writes each print attribute into a Bundle under the Attribute
 * constant's name. Alignment, font size and gray are written as enum names and the style flags as
 * booleans, with LEFT, MEDIUM and NORMAL for values not chosen.
 */
package spos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import spos.common.driver.printer.AlignmentAttribute;
import spos.common.driver.printer.Attribute;
import spos.common.driver.printer.FontSizeAttribute;

@RunWith(RobolectricTestRunner.class)
public class PrintBundleBuilderTest {

    @Test
    public void buildHoldsChosenValuesAndDefaults() {
        Bundle bundle = PrintBundleBuilder.builder().withAligment(AlignmentAttribute.RIGHT)
                .withFontSize(FontSizeAttribute.XLARGE).withBold(true).withUnderline(true).build();

        assertEquals("RIGHT", bundle.getString(Attribute.ALIGNMENT.name()));
        assertEquals("XLARGE", bundle.getString(Attribute.FONTSIZE.name()));
        assertEquals("NORMAL", bundle.getString(Attribute.GRAY.name()));
        assertTrue(bundle.getBoolean(Attribute.BOLD.name()));
        assertTrue(bundle.getBoolean(Attribute.UNDERLINE.name()));
        // The fallback of true makes these checks fail when the key is missing, so they prove an
        // explicit false was written.
        assertFalse(bundle.getBoolean(Attribute.ITALIC.name(), true));
        assertFalse(bundle.getBoolean(Attribute.REVERSE.name(), true));

        // A builder with nothing chosen still writes alignment and font size entries.
        Bundle defaults = PrintBundleBuilder.builder().build();
        assertEquals("LEFT", defaults.getString(Attribute.ALIGNMENT.name()));
        assertEquals("MEDIUM", defaults.getString(Attribute.FONTSIZE.name()));
    }
}
