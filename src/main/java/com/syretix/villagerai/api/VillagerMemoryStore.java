/*
 * Appends memory entries and reads back a limited list of recent ones per Pleeb.
 */
package com.syretix.villagerai.api;

import java.util.List;

public interface VillagerMemoryStore {
    void append(VillagerMemoryEntry entry);

    List<VillagerMemoryEntry> recentMemories(String pleebId, int limit);
}
