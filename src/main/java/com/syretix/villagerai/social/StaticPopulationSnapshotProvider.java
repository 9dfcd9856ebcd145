/*
 * Returns the same kind of snapshot for every world id: the id itself, a fixed 0 in the second
 * field, and the soft and hard caps given at construction.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.PopulationSnapshot;
import com.syretix.villagerai.api.PopulationSnapshotProvider;

public class StaticPopulationSnapshotProvider implements PopulationSnapshotProvider {

    private final int softCap;
    private final int hardCap;

    public StaticPopulationSnapshotProvider(int softCap, int hardCap) {
        this.softCap = softCap;
        this.hardCap = hardCap;
    }

    @Override
    public PopulationSnapshot snapshot(String worldId) {
        return new PopulationSnapshot(worldId, 0, softCap, hardCap);
    }
}
