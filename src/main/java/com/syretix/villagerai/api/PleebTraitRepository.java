/*
 * Storage for trait profiles, keyed by Pleeb id.
 */
package com.syretix.villagerai.api;

public interface PleebTraitRepository {
    PleebTraitProfile getTraits(String pleebId);

    void saveTraits(String pleebId, PleebTraitProfile profile);
}
