/*
 * Declares only an empty nested permission class with no constants.
 */
package com.talviren.bluervoice;

public final class Manifest {
    public static final class permission {
    }
}
