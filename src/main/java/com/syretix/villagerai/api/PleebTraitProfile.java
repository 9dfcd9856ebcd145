/*
 * Set of traits for a Pleeb; neutral() yields one with no traits.
 */
package com.syretix.villagerai.api;

import java.util.Set;

public record PleebTraitProfile(Set<PleebTrait> traits) {
    public static PleebTraitProfile neutral() {
        return new PleebTraitProfile(Set.of());
    }
}
