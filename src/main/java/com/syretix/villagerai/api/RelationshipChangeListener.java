/*
 * Callback that receives one relationship change event at a time.
 */
package com.syretix.villagerai.api;

@FunctionalInterface
public interface RelationshipChangeListener {
    void onRelationshipChanged(RelationshipChangedEvent event);
}
