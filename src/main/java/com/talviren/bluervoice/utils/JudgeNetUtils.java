/*
 * Declares a utility class that has no fields or methods.
 */
package com.talviren.bluervoice.utils;

public class JudgeNetUtils {}
