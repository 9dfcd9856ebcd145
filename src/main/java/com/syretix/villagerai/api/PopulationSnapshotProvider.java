/*
 * Supplies the population snapshot for a given world id.
 */
package com.syretix.villagerai.api;

public interface PopulationSnapshotProvider {
    PopulationSnapshot snapshot(String worldId);
}
