/*
 * Job assignment for one Pleeb: a primary career plus secondary careers and free-form tags.
 */
package com.syretix.villagerai.api;

import java.util.Set;

public record PleebJobProfile(PleebCareer primaryCareer, Set<PleebCareer> secondaryCareers, Set<String> customTags) {
    public PleebJobProfile {
        // Nulls become UNASSIGNED or empty sets, and given sets are copied into immutable ones, so
        // later changes to the caller's set do not reach the profile.
        primaryCareer = primaryCareer == null ? PleebCareer.UNASSIGNED : primaryCareer;
        secondaryCareers = secondaryCareers == null ? Set.of() : Set.copyOf(secondaryCareers);
        customTags = customTags == null ? Set.of() : Set.copyOf(customTags);
    }

    public static PleebJobProfile unassigned() {
        return new PleebJobProfile(PleebCareer.UNASSIGNED, Set.of(), Set.of());
    }
}
