/*
 * Storage for reproduction state, keyed by villager id.
 */
package com.syretix.villagerai.api;

public interface ReproductionRepository {
    ReproductionState getState(String villagerId);

    void saveState(String villagerId, ReproductionState state);
}
