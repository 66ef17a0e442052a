package com.zenretra.jglib.util;

/**
 * 16.16 fixed point arithmetic.
 */
public final class FPMath {
  /**
   * Convert a float to fixed point
   */
  public static int fpValue (float value) {
    return (int) (value * 65536.0f);
  }
}
