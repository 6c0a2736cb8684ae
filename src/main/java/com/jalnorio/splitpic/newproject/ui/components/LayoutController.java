/*
 * Holds only the split layout enum; LayoutActivity turns its style extra into a constant with
 * valueOf, so each constant's name is the exact accepted extra value.
 */
package com.jalnorio.splitpic.newproject.ui.components;

public class LayoutController {

    /**
     * The split layouts that OpenGlLineRenderer builds lines for.
     */
    public enum layoutStyle {
        LAYOUT_STYLE_1_HOR, LAYOUT_STYLE_1_VERT, LAYOUT_STYLE_2_HOR, LAYOUT_STYLE_2_VERT,
        LAYOUT_STYLE_2_HOR_1_VERT, LAYOUT_STYLE_3_HOR, LAYOUT_STYLE_3_VERT, LAYOUT_STYLE_1_ROTATE,
        LAYOUT_STYLE_1_HOR_1_VERT, LAYOUT_STYLE_2_WITH_TILT, LAYOUT_STYLE_QUAD, LAYOUT_STYLE_CIRCLE
    }
}
