/*
 * Immutable result of an egg-laying check: whether to lay an egg, a reason string, and the
 * reproduction state to carry forward.
 */
package com.syretix.villagerai.api;

public record EggLayDecision(boolean layEgg, String reason, ReproductionState nextState) {
    public static EggLayDecision no(String reason, ReproductionState state) {
        return new EggLayDecision(false, reason, state);
    }

    public static EggLayDecision yes(String reason, ReproductionState state) {
        return new EggLayDecision(true, reason, state);
    }
}
