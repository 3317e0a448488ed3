package com.garlavo.appengine;

public final class BuildConfig {
}
