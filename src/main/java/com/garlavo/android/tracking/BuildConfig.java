package com.garlavo.android.tracking;

public final class BuildConfig {
}
