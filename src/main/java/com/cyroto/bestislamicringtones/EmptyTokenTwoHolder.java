/*
 * Holds one shared EmptyTokenTwo, created when this class initializes.
 */
package com.cyroto.bestislamicringtones;

final class EmptyTokenTwoHolder {
  public static final EmptyTokenTwo token = new EmptyTokenTwo((byte) 0);
}
