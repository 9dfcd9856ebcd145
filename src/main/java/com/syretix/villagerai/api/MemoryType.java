/*
 * Categories a villager memory entry is filed under.
 */
package com.syretix.villagerai.api;

public enum MemoryType {
    CONVERSATION,
    GIFT,
    CONFLICT,
    JOB_EVENT,
    GOSSIP,
    OBSERVATION
}
