/*
 * Three constants, AT, COMMENT and FAVOUR, with ordinals zero to two.
 */
package com.fenbelio.cate.type;

public enum MsgType {
    AT, COMMENT, FAVOUR
}
