/*
 * Holds one shared EmptyTokenOne, created when this class initializes.
 */
package com.cyroto.bestislamicringtones;

final class EmptyTokenOneHolder {
  public static final EmptyTokenOne token = new EmptyTokenOne((byte) 0);
}
