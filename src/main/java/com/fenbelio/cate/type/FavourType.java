/*
 * Three constants, INITIALIZE, FAVOUR and UNFAVOUR, with ordinals zero to two.
 */
package com.fenbelio.cate.type;

public enum FavourType {
    INITIALIZE, FAVOUR, UNFAVOUR
}
