/*
 * Stores reproduction state per Pleeb id. An unknown Pleeb reads as ReproductionState.initial(),
 * which is not stored, so nothing is kept until saveState is called.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.ReproductionRepository;
import com.syretix.villagerai.api.ReproductionState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryReproductionRepository implements ReproductionRepository {
    private final Map<String, ReproductionState> states = new ConcurrentHashMap<>();

    @Override
    public ReproductionState getState(String pleebId) {
        return states.getOrDefault(pleebId, ReproductionState.initial());
    }

    @Override
    public void saveState(String pleebId, ReproductionState state) {
        states.put(pleebId, state);
    }
}
