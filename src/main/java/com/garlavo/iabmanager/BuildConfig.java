package com.garlavo.iabmanager;

public final class BuildConfig {
}
