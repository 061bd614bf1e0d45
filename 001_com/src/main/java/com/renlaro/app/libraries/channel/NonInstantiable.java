/*
 * Final class with only a private constructor, so it cannot be instantiated from outside.
 */
package com.renlaro.app.libraries.channel;

public final class NonInstantiable {
  /**
   * 防止实例化
   */
  private NonInstantiable() {}
}
