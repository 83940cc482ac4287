/*
 * Stand-in for the platform interface com.android.internal.util.Predicate, which ACRA 4.9.0 calls
 * and which newer Android versions (and so Robolectric's SDK 35) no longer hold.
 */
package com.android.internal.util;

public interface Predicate<T> {

	boolean apply(T t);
}
