/*
 * One interaction between a player and a villager, with its type, free-text payload, timestamp and
 * string tags.
 */
package com.syretix.villagerai.api;

import java.time.Instant;
import java.util.Map;

public record VillagerInteractionEvent(
        String villagerId,
        String playerId,
        InteractionType interactionType,
        String payload,
        Instant occurredAt,
        Map<String, String> tags
) {
}
