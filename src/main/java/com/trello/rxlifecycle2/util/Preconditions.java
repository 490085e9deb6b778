/*
 * Offers one null check that returns its argument unchanged or throws NullPointerException
 * carrying the given name.
 */
package com.trello.rxlifecycle2.util;

import java.util.Objects;

/**
 * Simple check for proper parameter values throughout RxLifecycle.
 */
@SuppressWarnings("WeakerAccess")
public final class Preconditions {

  public static <T> T checkNotNull(T reference, String name) {
      return Objects.requireNonNull(reference, name);
  }
}
