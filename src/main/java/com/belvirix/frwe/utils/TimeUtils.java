/*
 * Declares an empty class that has no fields or methods.
 */
package com.belvirix.frwe.utils;

public class TimeUtils {
}
