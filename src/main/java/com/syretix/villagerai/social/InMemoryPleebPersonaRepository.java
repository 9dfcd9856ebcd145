/*
 * Keeps personas per Pleeb id and, unlike a plain lookup, creates and stores a default persona on
 * first read. As a result, hasPersona turns true after any getPersona call for that id.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.PleebPersona;
import com.syretix.villagerai.api.PleebPersonaRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryPleebPersonaRepository implements PleebPersonaRepository {
    private final Map<String, PleebPersona> store = new ConcurrentHashMap<>();

    @Override
    public PleebPersona getPersona(String pleebId) {
        // The default name uses at most the first six characters of the id; id abcdef1234 gives
        // Pleeb-abcdef and id ab gives Pleeb-ab.
        return store.computeIfAbsent(pleebId,
                id -> PleebPersona.defaultFor("Pleeb-" + id.substring(0, Math.min(6, id.length()))));
    }

    @Override
    public void savePersona(String pleebId, PleebPersona persona) {
        store.put(pleebId, persona);
    }

    @Override
    public boolean hasPersona(String pleebId) {
        return store.containsKey(pleebId);
    }
}
