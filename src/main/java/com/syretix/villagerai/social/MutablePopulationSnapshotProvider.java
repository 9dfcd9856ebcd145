/*
 * Holds fixed soft and hard caps plus a per-world Pleeb count set from outside, and builds a new
 * population snapshot on demand. A world whose count was never updated reports 0.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.PopulationSnapshot;
import com.syretix.villagerai.api.PopulationSnapshotProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MutablePopulationSnapshotProvider implements PopulationSnapshotProvider {
    private final int softCap;
    private final int hardCap;
    private final Map<String, Integer> worldCounts = new ConcurrentHashMap<>();

    public MutablePopulationSnapshotProvider(int softCap, int hardCap) {
        this.softCap = softCap;
        this.hardCap = hardCap;
    }

    /**
     * Overwrites rather than adds, so callers pass the full current count.
     */
    public void updateCount(String worldId, int currentPleebCount) {
        worldCounts.put(worldId, currentPleebCount);
    }

    @Override
    public PopulationSnapshot snapshot(String worldId) {
        return new PopulationSnapshot(worldId, worldCounts.getOrDefault(worldId, 0), softCap, hardCap);
    }
}
