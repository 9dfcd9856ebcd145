/*
 * Bridges the platform-neutral relationship publisher to NeoForge: each published
 * RelationshipChangedEvent is wrapped and posted on the game-wide NeoForge event bus.
 */
package com.syretix.villagerai.neoforge;

import com.syretix.villagerai.api.RelationshipChangedEvent;
import com.syretix.villagerai.api.RelationshipEventPublisher;

import net.neoforged.neoforge.common.NeoForge;

public class NeoForgeRelationshipEventPublisher implements RelationshipEventPublisher {
    @Override
    public void publish(RelationshipChangedEvent event) {
        NeoForge.EVENT_BUS.post(new VillagerRelationshipChangedNeoForgeEvent(event));
    }
}
