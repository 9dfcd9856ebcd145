/*
 * Rule deciding whether a villager may lay an egg with a partner, given their relationship,
 * reproduction state, world population and the current time in epoch seconds.
 */
package com.syretix.villagerai.api;

public interface ReproductionPolicy {
    boolean canLayEgg(
            String villagerId,
            String partnerId,
            String worldId,
            RelationshipProfile relationship,
            ReproductionState state,
            PopulationSnapshot snapshot,
            long nowEpochSeconds
    );
}
