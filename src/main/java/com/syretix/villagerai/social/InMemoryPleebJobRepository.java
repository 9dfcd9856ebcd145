/*
 * Stores job profiles per Pleeb id in a concurrent map. A Pleeb with no saved profile reads as
 * PleebJobProfile.unassigned(), which is returned without being stored, so saveProfile is the only
 * write.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.PleebJobProfile;
import com.syretix.villagerai.api.PleebJobRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryPleebJobRepository implements PleebJobRepository {
    private final Map<String, PleebJobProfile> profiles = new ConcurrentHashMap<>();

    @Override
    public PleebJobProfile getProfile(String pleebId) {
        return profiles.getOrDefault(pleebId, PleebJobProfile.unassigned());
    }

    @Override
    public void saveProfile(String pleebId, PleebJobProfile profile) {
        profiles.put(pleebId, profile);
    }
}
