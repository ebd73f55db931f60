/*
 * Declares six constants, TITLE through ENROLL, with ordinals zero to five.
 */
package com.fenbelio.cate.type;

public enum CPBuildType {
    TITLE, COST, HOTEL, NAME, PHONE, ENROLL
}
