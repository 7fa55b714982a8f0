package com.cyroto.bestislamicringtones;

/**
 * Told about the ads a network shows in a view group.
 */
interface AdListener {
}
