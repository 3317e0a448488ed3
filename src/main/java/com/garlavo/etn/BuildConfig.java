package com.garlavo.etn;

public final class BuildConfig {
}
