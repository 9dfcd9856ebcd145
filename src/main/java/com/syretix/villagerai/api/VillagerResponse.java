/*
 * A villager's reply message plus a list of side-effect strings.
 */
package com.syretix.villagerai.api;

import java.util.List;

public record VillagerResponse(String villagerId, String message, List<String> sideEffects) {
}
