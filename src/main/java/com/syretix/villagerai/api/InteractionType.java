/*
 * Kinds of interaction a villager event can carry, from clicks to emotes.
 */
package com.syretix.villagerai.api;

public enum InteractionType {
    CLICK,
    HIT,
    GIFT,
    TALK,
    GOSSIP,
    OBSERVE,
    EMOTE
}
