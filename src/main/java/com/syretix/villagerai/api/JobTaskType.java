/*
 * Categories of work a planned job task can have; each PleebJobTask record carries exactly one of
 * these types in its type field.
 */
package com.syretix.villagerai.api;

public enum JobTaskType {
    GATHER_RESOURCE,
    HAUL_ITEMS,
    BUILD_STRUCTURE,
    PATROL,
    FARM,
    COOK_MEAL,
    HEAL_ALLY,
    ENTERTAIN,
    SERVE_DRINKS,
    SERVE_TABLES,
    OFFER_ADULT_SERVICE,
    STEAL,
    CAST_MAGIC,
    ENCHANT_GEAR,
    TRADE,
    STORE_ITEMS,
    EXPLORE,
    DESIGN_MAZE,
    MAZE_MAINTENANCE,
    SOCIALIZE
}
