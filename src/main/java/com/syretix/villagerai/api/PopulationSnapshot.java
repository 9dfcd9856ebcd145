/*
 * Current Pleeb count for one world alongside its soft and hard caps.
 */
package com.syretix.villagerai.api;

public record PopulationSnapshot(String worldId, int currentPleebCount, int softCap, int hardCap) {
}
