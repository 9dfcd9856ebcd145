/*
 * Decides whether a Pleeb may lay an egg by applying gates in order: population at or above the
 * hard cap, an active cooldown, then affection under 35 or trust under 20. If all pass, fertility
 * is scaled down by population pressure between the soft and hard caps. The world id and mate id
 * are not consulted.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.PopulationSnapshot;
import com.syretix.villagerai.api.RelationshipProfile;
import com.syretix.villagerai.api.ReproductionPolicy;
import com.syretix.villagerai.api.ReproductionState;

public class DefaultReproductionPolicy implements ReproductionPolicy {
    @Override
    public boolean canLayEgg(String worldId, String pleebId, String matePleebId, RelationshipProfile relationship,
            ReproductionState reproductionState, PopulationSnapshot populationSnapshot, long nowEpochSeconds) {
        if (populationSnapshot.currentPleebCount() >= populationSnapshot.hardCap()) {
            return false;
        }
        if (nowEpochSeconds < reproductionState.cooldownUntilEpochSeconds()) {
            return false;
        }
        if (relationship.affection() < 35 || relationship.trust() < 20) {
            return false;
        }

        // Pressure is the share of the soft-to-hard band already filled; count 90 with soft 80 and
        // hard 100 gives 10/20 = 0.5. Below the soft cap it is 0, and Math.max(1, …) avoids
        // dividing by zero when the caps are equal.
        double populationPressure = (double) Math.max(0,
                populationSnapshot.currentPleebCount() - populationSnapshot.softCap())
                / Math.max(1, populationSnapshot.hardCap() - populationSnapshot.softCap());
        // Pressure is capped at 0.9, so fertility is cut at most to a tenth. Fertility 0.6 at
        // pressure 0.5 gives 0.3, which passes the 0.25 threshold.
        double adjustedFertility = reproductionState.fertility() * (1.0 - Math.min(0.9, populationPressure));
        return adjustedFertility >= 0.25;
    }
}
