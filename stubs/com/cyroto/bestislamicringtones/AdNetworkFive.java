/*
 * Stand-in for an outside ad network's SDK, which this project does not have: it is never ready
 * and shows no ad.
 */
package com.cyroto.bestislamicringtones;

public final class AdNetworkFive extends NoAdNetwork {
}
