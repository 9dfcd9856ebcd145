/*
 * Contract that turns one villager interaction event into a response.
 */
package com.syretix.villagerai.api;

public interface InteractionResponder {
    VillagerResponse respond(VillagerInteractionEvent event);
}
