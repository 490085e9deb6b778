/*
 * Marker annotation with no members, kept only in source and dropped from class files.
 */
package com.jalvavia.rsi.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Api {
}
