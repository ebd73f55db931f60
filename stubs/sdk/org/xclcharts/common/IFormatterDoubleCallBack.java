/*
 * Stand-in for XCL-Charts' IFormatterDoubleCallBack (org.xclcharts.common), a chart renderer
 * library that is not served. It is not the library's code.
 */
package org.xclcharts.common;

/**
 * Turns a data value into the text shown beside its point.
 */
public interface IFormatterDoubleCallBack {

    String doubleFormatter(Double value);
}
