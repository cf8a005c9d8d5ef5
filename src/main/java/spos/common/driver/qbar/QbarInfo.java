/*
 * Mutable description of a code to render. width and height default to 0, and renderType and
 * message to null, when unset. getHints returns the live map rather than a copy, and there is no
 * setter, so callers add hints by putting into it directly.
 */
package spos.common.driver.qbar;

import java.util.HashMap;
import java.util.Map;

/**
 * What to render: the code's type, its message, the image size, and extra hints for the renderer.
 */
public class QbarInfo {
    private String renderType;
    private String message;
    private int width;
    private int height;
    /**
     * Created eagerly, so getHints never returns null.
     */
    private Map<String, String> hints = new HashMap<String, String>();

    public String getRenderType() {
        return renderType;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Map<String, String> getHints() {
        return hints;
    }
}
