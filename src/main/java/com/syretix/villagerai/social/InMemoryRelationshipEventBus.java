/*
 * Delivers each published relationship change synchronously, on the caller's thread, to the
 * listeners subscribed when iteration starts, in subscription order. The copy-on-write list lets
 * subscribe run during a publish without disturbing it. An exception thrown by a listener stops
 * delivery to the listeners after it.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.RelationshipChangeListener;
import com.syretix.villagerai.api.RelationshipChangedEvent;
import com.syretix.villagerai.api.RelationshipEventPublisher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InMemoryRelationshipEventBus implements RelationshipEventPublisher {
    private final List<RelationshipChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void subscribe(RelationshipChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void publish(RelationshipChangedEvent event) {
        for (RelationshipChangeListener listener : listeners) {
            listener.onRelationshipChanged(event);
        }
    }
}
