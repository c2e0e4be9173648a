package com.talviren.bluervoice;

public final class BuildConfig {
}
