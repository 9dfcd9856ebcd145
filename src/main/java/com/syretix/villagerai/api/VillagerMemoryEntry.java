/*
 * One remembered event about a subject, with type, summary, emotional impact and timestamp.
 */
package com.syretix.villagerai.api;

import java.time.Instant;

public record VillagerMemoryEntry(
        String villagerId,
        String subjectId,
        MemoryType type,
        String summary,
        int emotionalImpact,
        Instant occurredAt
) {
}
