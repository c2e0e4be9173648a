/*
 * Declares an empty abstract class that cannot be instantiated directly.
 */
package com.talviren.sharelib;

public abstract class Constants {

}
