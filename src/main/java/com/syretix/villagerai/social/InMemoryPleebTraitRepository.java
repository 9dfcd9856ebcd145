/*
 * Caches trait profiles per Pleeb id. An unsaved Pleeb's traits are seeded from its id on first
 * read, so the same id always starts with the same traits. saveTraits replaces the seeded profile.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.PleebTrait;
import com.syretix.villagerai.api.PleebTraitProfile;
import com.syretix.villagerai.api.PleebTraitRepository;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryPleebTraitRepository implements PleebTraitRepository {
    private final Map<String, PleebTraitProfile> traitsByPleebId = new ConcurrentHashMap<>();

    @Override
    public PleebTraitProfile getTraits(String pleebId) {
        return traitsByPleebId.computeIfAbsent(pleebId, this::seedTraitsFromId);
    }

    @Override
    public void saveTraits(String pleebId, PleebTraitProfile profile) {
        traitsByPleebId.put(pleebId, profile);
    }

    private PleebTraitProfile seedTraitsFromId(String pleebId) {
        PleebTrait[] values = PleebTrait.values();
        // The name-based UUID makes the hash depend only on the id's bytes in the platform default
        // charset. The three shifted reads below then pick up to three traits, fewer when indexes
        // coincide, because the set drops duplicates.
        int hash = UUID.nameUUIDFromBytes(pleebId.getBytes()).hashCode();
        EnumSet<PleebTrait> selected = EnumSet.noneOf(PleebTrait.class);
        selected.add(values[Math.floorMod(hash, values.length)]);
        selected.add(values[Math.floorMod(hash >>> 3, values.length)]);
        selected.add(values[Math.floorMod(hash >>> 6, values.length)]);

        // Keep a light contrast by removing contradictory opposites when both selected.
        List<PleebTrait> conflicts = List.of(
                PleebTrait.GOOD, PleebTrait.EVIL,
                PleebTrait.GREEDY, PleebTrait.GIVING,
                PleebTrait.COWARDLY, PleebTrait.BRAVE);
        // Reads the list in pairs, and when both traits of a pair are present the second is
        // removed. So GOOD wins over EVIL, GREEDY over GIVING and COWARDLY over BRAVE.
        for (int i = 0; i < conflicts.size(); i += 2) {
            if (selected.contains(conflicts.get(i)) && selected.contains(conflicts.get(i + 1))) {
                selected.remove(conflicts.get(i + 1));
            }
        }

        // The profile gets its own copy of the working set.
        return new PleebTraitProfile(EnumSet.copyOf(selected));
    }
}
