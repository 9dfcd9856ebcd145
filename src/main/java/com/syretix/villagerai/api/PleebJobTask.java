/*
 * One planned unit of work for a Pleeb with its type, summary, priority, metadata and creation
 * time.
 */
package com.syretix.villagerai.api;

import java.time.Instant;
import java.util.Map;

public record PleebJobTask(String taskId,
                           String pleebId,
                           JobTaskType type,
                           String summary,
                           int priority,
                           Map<String, String> metadata,
                           Instant createdAt) {
    public PleebJobTask {
        // Metadata is copied into an immutable map, with null treated as empty.
        metadata = metadata == null ? Map.of() : Map.copyOf(metadata);
    }
}
