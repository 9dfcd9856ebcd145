// Stand-in for the FinestFood library (com.syretix.finestfood): a small working replacement written from this mod's callers.
package com.syretix.finestfood.api;

import java.util.List;
import java.util.Objects;

public record DishDefinition(
        CookingId id,
        CookingId stationId,
        StationProcessType processType,
        List<IngredientRequirement> ingredients,
        int cookTimeTicks,
        int healthDelta,
        List<DishEffectDefinition> effects,
        boolean dangerous
) {
    public DishDefinition {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(stationId, "stationId");
        Objects.requireNonNull(processType, "processType");
        ingredients = List.copyOf(ingredients);
        effects = List.copyOf(effects);
        if (ingredients.isEmpty() || cookTimeTicks < 1) {
            throw new IllegalArgumentException("dish needs ingredients and cookTimeTicks >= 1: " + id);
        }
    }
}
