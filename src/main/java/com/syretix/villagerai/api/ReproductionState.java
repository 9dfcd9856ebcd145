/*
 * Per-villager breeding record: fertility, cooldown end in epoch seconds, eggs laid and last mate
 * id.
 */
package com.syretix.villagerai.api;

public record ReproductionState(double fertility, long cooldownUntilEpochSeconds, int eggsLaid, String lastMateId) {
    public static ReproductionState initial() {
        return new ReproductionState(0.5D, 0L, 0, "");
    }
}
