package com.miralor;

/**
 * Nox action.
 */
public interface INoxAction<T> {
  /**
   * Do work
   */
  boolean call(T t);
}
