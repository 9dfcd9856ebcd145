/*
 * Appends memories for all villagers to one shared copy-on-write list. Recency queries filter on
 * the villager id and sort newest first by occurredAt.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.VillagerMemoryEntry;
import com.syretix.villagerai.api.VillagerMemoryStore;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InMemoryVillagerMemoryStore implements VillagerMemoryStore {
    private final List<VillagerMemoryEntry> entries = new CopyOnWriteArrayList<>();

    @Override
    public void append(VillagerMemoryEntry entry) {
        entries.add(entry);
    }

    @Override
    public List<VillagerMemoryEntry> recentMemories(String villagerId, int limit) {
        // Every query filters and sorts the full list, and every append copies the whole backing
        // array.
        return entries.stream()
                .filter(x -> x.villagerId().equals(villagerId))
                .sorted(Comparator.comparing(VillagerMemoryEntry::occurredAt).reversed())
                .limit(limit)
                .toList();
    }
}
