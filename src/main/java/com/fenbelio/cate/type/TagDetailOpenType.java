/*
 * Two constants, COMMON and REPLY, with ordinals zero and one.
 */
package com.fenbelio.cate.type;

public enum TagDetailOpenType {
    COMMON, REPLY
}
