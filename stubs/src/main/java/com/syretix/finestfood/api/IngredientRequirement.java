// Stand-in for the FinestFood library (com.syretix.finestfood): a small working replacement written from this mod's callers.
package com.syretix.finestfood.api;

import java.util.Objects;

public record IngredientRequirement(CookingId ingredientId, int count) {
    public IngredientRequirement {
        Objects.requireNonNull(ingredientId, "ingredientId");
        if (count < 1) {
            throw new IllegalArgumentException("ingredient count must be at least 1: " + ingredientId);
        }
    }
}
