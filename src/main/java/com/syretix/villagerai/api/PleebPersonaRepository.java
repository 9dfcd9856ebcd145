/*
 * Storage for personas by Pleeb id, with an existence check.
 */
package com.syretix.villagerai.api;

public interface PleebPersonaRepository {
    PleebPersona getPersona(String pleebId);

    void savePersona(String pleebId, PleebPersona persona);

    boolean hasPersona(String pleebId);
}
