/*
 * Distinguishes player subjects from villager subjects in relationship records.
 */
package com.syretix.villagerai.api;

public enum RelationshipSubjectType {
    PLAYER,
    VILLAGER
}
