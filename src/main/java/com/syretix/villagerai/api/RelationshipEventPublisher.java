/*
 * Sink for relationship change events; noop() returns one that discards them.
 */
package com.syretix.villagerai.api;

public interface RelationshipEventPublisher {
    void publish(RelationshipChangedEvent event);

    static RelationshipEventPublisher noop() {
        return event -> {
        };
    }
}
