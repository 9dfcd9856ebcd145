/*
 * Careers a Pleeb can hold as primary or secondary in a job profile; UNASSIGNED is the fallback
 * for a missing primary career.
 */
package com.syretix.villagerai.api;

public enum PleebCareer {
    UNASSIGNED,
    HAULER,
    BUILDER,
    MINER,
    LUMBERJACK,
    FORESTER,
    GUARD,
    GARDENER,
    COOK,
    MEDIC,
    DANCER,
    BARTENDER,
    WAITER,
    HOOKER,
    ROBBER,
    WIZARD,
    ENCHANTER,
    WARRIOR,
    ARCHER,
    TRADER,
    HOARDER
}
