/*
 * Records one relationship change: the villager, the subject, before and after profiles, the cause
 * and the time.
 */
package com.syretix.villagerai.api;

import java.time.Instant;

public record RelationshipChangedEvent(
        String villagerId,
        RelationshipSubject subject,
        RelationshipProfile previous,
        RelationshipProfile current,
        String cause,
        Instant occurredAt
) {
}
