package com.garlavo.headerrecyclerview;

public final class BuildConfig {
}
