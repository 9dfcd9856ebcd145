/*
 * Turns a villager interaction event into two results: a fixed relationship delta applied to the
 * current profile, and a memory entry recording the event. Both are stateless switches over the
 * interaction type, so the same event type always yields the same delta, memory type and impact.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.InteractionType;
import com.syretix.villagerai.api.MemoryType;
import com.syretix.villagerai.api.RelationshipProfile;
import com.syretix.villagerai.api.VillagerInteractionEvent;
import com.syretix.villagerai.api.VillagerMemoryEntry;

import java.time.Instant;

public class RelationshipEngine {

    /**
     * Arguments to withDelta are trust, affection, respect and fear; HIT is the only case that
     * lowers trust or raises fear, by 12 and 16.
     */
    public RelationshipProfile apply(VillagerInteractionEvent event, RelationshipProfile current) {
        return switch (event.interactionType()) {
            case CLICK -> current.withDelta(2, 1, 0, 0);
            case TALK -> current.withDelta(3, 2, 1, 0);
            case GIFT -> current.withDelta(8, 12, 3, 0);
            case HIT -> current.withDelta(-12, -18, -8, 16);
            case OBSERVE -> current.withDelta(0, 0, 1, 0);
            case GOSSIP -> current.withDelta(1, 3, 0, 0);
            case EMOTE -> current.withDelta(1, 4, 0, -1);
        };
    }

    public VillagerMemoryEntry toMemory(VillagerInteractionEvent event) {
        MemoryType type = switch (event.interactionType()) {
            case TALK -> MemoryType.CONVERSATION;
            case GIFT -> MemoryType.GIFT;
            case HIT -> MemoryType.CONFLICT;
            case OBSERVE -> MemoryType.OBSERVATION;
            case GOSSIP -> MemoryType.CONVERSATION;
            case CLICK, EMOTE -> MemoryType.CONVERSATION;
        };

        // Only HIT records a negative impact; every other type, gifts included, stores the same
        // +10.
        int emotionalImpact = event.interactionType() == InteractionType.HIT ? -20 : 10;

        return new VillagerMemoryEntry(
                event.villagerId(),
                event.playerId(),
                type,
                event.payload(),
                emotionalImpact,
                Instant.now()
        );
    }
}
