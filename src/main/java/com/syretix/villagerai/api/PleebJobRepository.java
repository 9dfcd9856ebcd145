/*
 * Storage for job profiles, keyed by Pleeb id.
 */
package com.syretix.villagerai.api;

public interface PleebJobRepository {
    PleebJobProfile getProfile(String pleebId);

    void saveProfile(String pleebId, PleebJobProfile profile);
}
