/*
 * Keys for a render request's inputs and the rendered result.
 */
package spos.common.driver.qbar;

public enum RenderAttribute {
    RENDER_TYPE, RENDER_MESSAGE, RENDER_WIDTH, RENDER_HEIGHT, RENDER_RESULT
}
