package com.gartator.pkgviewer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
