/*
 * Declares an empty class with no fields or methods.
 */
package com.talviren.bluervoice.utils;

public class TextMeasure {

}
