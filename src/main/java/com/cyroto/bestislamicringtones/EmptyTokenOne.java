/*
 * Stateless marker; code outside it must use the package-private byte constructor.
 */
package com.cyroto.bestislamicringtones;

public final class EmptyTokenOne {
  private EmptyTokenOne() {}

  EmptyTokenOne(byte unused) {
    this();
  }
}
