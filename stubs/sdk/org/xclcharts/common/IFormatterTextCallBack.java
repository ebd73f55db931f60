/*
 * Stand-in for XCL-Charts' IFormatterTextCallBack (org.xclcharts.common), a chart renderer library
 * that is not served. It is not the library's code.
 */
package org.xclcharts.common;

/**
 * Turns a label's text into the text shown.
 */
public interface IFormatterTextCallBack {

    String textFormatter(String value);
}
