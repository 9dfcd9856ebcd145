/*
 * Bundles a villager's relationship with a player and its recent memories.
 */
package com.syretix.villagerai.api;

import java.util.List;

public record SocialContext(RelationshipProfile relationshipWithPlayer, List<VillagerMemoryEntry> recentMemories) {
}
