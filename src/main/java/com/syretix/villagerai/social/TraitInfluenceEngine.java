/*
 * Computes trait-based adjustments to a relationship profile for one interaction. Each trait the
 * villager holds adds a fixed amount for the current interaction type, the amounts are summed into
 * four totals, and a single withDelta call applies them. Only a static method is exposed, and the
 * private constructor blocks instances.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.InteractionType;
import com.syretix.villagerai.api.PleebTrait;
import com.syretix.villagerai.api.PleebTraitProfile;
import com.syretix.villagerai.api.RelationshipProfile;
import com.syretix.villagerai.api.VillagerInteractionEvent;

final class TraitInfluenceEngine {

    private TraitInfluenceEngine() {
    }

    static RelationshipProfile applyInfluence(
            VillagerInteractionEvent event,
            RelationshipProfile current,
            PleebTraitProfile traits
    ) {
        int trust = 0;
        int affection = 0;
        int respect = 0;
        int fear = 0;

        // Traits stack independently: a CLICK on a villager holding both FLIRTY and PRUDE nets +3
        // - 2 = +1 affection.
        if (event.interactionType() == InteractionType.CLICK) {
            if (traits.traits().contains(PleebTrait.FLIRTY)) {
                affection += 3;
            }
            if (traits.traits().contains(PleebTrait.ROMANCER)) {
                affection += 2;
            }
            if (traits.traits().contains(PleebTrait.PRUDE)) {
                affection -= 2;
            }
            if (traits.traits().contains(PleebTrait.FOUL_MOUTHED)) {
                respect -= 1;
            }
            if (traits.traits().contains(PleebTrait.CRAZY)) {
                fear += 1;
            }
        }

        if (event.interactionType() == InteractionType.GIFT) {
            if (traits.traits().contains(PleebTrait.GREEDY)) {
                trust += 2;
                affection -= 4;
                respect -= 2;
            }
            if (traits.traits().contains(PleebTrait.GIVING)) {
                respect += 3;
            }
            if (traits.traits().contains(PleebTrait.LOVER)) {
                affection += 4;
            }
            if (traits.traits().contains(PleebTrait.HORNY)) {
                affection += 3;
            }
            if (traits.traits().contains(PleebTrait.SEXY_PIRATE)) {
                affection += 2;
            }
            if (traits.traits().contains(PleebTrait.PRUDE)) {
                affection -= 1;
            }
        }

        // BRAVE and COWARDLY push fear in opposite directions by 8, so a villager holding both
        // gets no net fear change while respect still rises by 4 and trust falls by 3.
        if (event.interactionType() == InteractionType.HIT) {
            if (traits.traits().contains(PleebTrait.BRAVE)) {
                fear -= 8;
                respect += 4;
            }
            if (traits.traits().contains(PleebTrait.COWARDLY)) {
                fear += 8;
                trust -= 3;
            }
            if (traits.traits().contains(PleebTrait.EVIL)) {
                fear += 3;
            }
            if (traits.traits().contains(PleebTrait.LOYAL)) {
                respect += 2;
            }
        }

        // GOOD and EVIL apply to every interaction type, on top of the type-specific blocks; a HIT
        // on a BRAVE, EVIL villager totals fear -8 + 3 + 1 = -4, respect +4 and affection -1.
        if (traits.traits().contains(PleebTrait.GOOD)) {
            fear -= 1;
            affection += 1;
        }
        if (traits.traits().contains(PleebTrait.EVIL)) {
            fear += 1;
            affection -= 1;
        }

        // Totals of zero, as for types with no branch and no GOOD or EVIL trait, still pass
        // through withDelta.
        return current.withDelta(trust, affection, respect, fear);
    }
}
