/*
 * Stand-in for XCL-Charts' ToolTip (org.xclcharts.renderer.info), a chart renderer library that is
 * not served. It is not the library's code.
 */
package org.xclcharts.renderer.info;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lines of text shown in a chart's tooltip.
 */
public class ToolTip {
    private final List<String> texts = new ArrayList<String>();

    public void addToolTip(String text, Paint paint) {
        texts.add(text);
    }

    /**
     * The lines added so far, oldest first.
     */
    public List<String> getToolTips() {
        return Collections.unmodifiableList(texts);
    }
}
