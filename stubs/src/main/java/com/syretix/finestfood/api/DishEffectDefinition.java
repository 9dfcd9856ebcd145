// Stand-in for the FinestFood library (com.syretix.finestfood): a small working replacement written from this mod's callers.
package com.syretix.finestfood.api;

import java.util.Objects;

public record DishEffectDefinition(String effectId, int durationTicks, int amplifier) {
    public DishEffectDefinition {
        Objects.requireNonNull(effectId, "effectId");
        if (durationTicks < 1 || amplifier < 0) {
            throw new IllegalArgumentException("effect needs durationTicks >= 1 and amplifier >= 0: " + effectId);
        }
    }
}
