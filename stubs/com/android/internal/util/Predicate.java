/*
 * Stand-in for the platform's hidden interface com.android.internal.util.Predicate. Fresco 1.3.0
 * (image pipeline caches, ImagePipeline) is built against it; the platform dropped it in Android 11,
 * so the SDK 35 host lacks it. Its one member, as Fresco calls it.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
