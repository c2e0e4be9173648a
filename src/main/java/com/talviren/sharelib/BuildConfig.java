package com.talviren.sharelib;

public final class BuildConfig {
}
