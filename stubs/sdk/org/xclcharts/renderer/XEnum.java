/*
 * Stand-in for XCL-Charts' XEnum (org.xclcharts.renderer), a chart renderer library that is not
 * served. It is not the library's code.
 */
package org.xclcharts.renderer;

public final class XEnum {

    private XEnum() {
    }

    /** How a series' area is drawn. */
    public enum DataAreaStyle {
        FILL, STROKE
    }
}
