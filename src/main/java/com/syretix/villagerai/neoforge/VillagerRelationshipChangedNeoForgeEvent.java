/*
 * Wraps the platform-neutral RelationshipChangedEvent as a NeoForge bus event; bus listeners read
 * the original through delegate().
 */
package com.syretix.villagerai.neoforge;

import com.syretix.villagerai.api.RelationshipChangedEvent;

import net.neoforged.bus.api.Event;

public class VillagerRelationshipChangedNeoForgeEvent extends Event {
    private final RelationshipChangedEvent delegate;

    public VillagerRelationshipChangedNeoForgeEvent(RelationshipChangedEvent delegate) {
        this.delegate = delegate;
    }

    public RelationshipChangedEvent delegate() {
        return delegate;
    }
}
