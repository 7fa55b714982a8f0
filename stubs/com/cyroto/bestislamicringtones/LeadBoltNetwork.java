/*
 * Stand-in for the LeadBolt ad network's SDK, which this project does not have: it is never ready
 * and shows no ad.
 */
package com.cyroto.bestislamicringtones;

public final class LeadBoltNetwork extends NoAdNetwork {
}
