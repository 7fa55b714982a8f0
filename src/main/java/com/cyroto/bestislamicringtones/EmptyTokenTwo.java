/*
 * Stateless marker; code outside it must use the package-private byte constructor.
 */
package com.cyroto.bestislamicringtones;

public final class EmptyTokenTwo {
  private EmptyTokenTwo() {}

  EmptyTokenTwo(byte unused) {
    this();
  }
}
