/*
 * Identifies who a relationship is with, a player or a villager, by id; the factories fix the type
 * so callers only pass the id.
 */
package com.syretix.villagerai.api;

public record RelationshipSubject(RelationshipSubjectType type, String id) {
    public static RelationshipSubject player(String playerId) {
        return new RelationshipSubject(RelationshipSubjectType.PLAYER, playerId);
    }

    public static RelationshipSubject villager(String villagerId) {
        return new RelationshipSubject(RelationshipSubjectType.VILLAGER, villagerId);
    }
}
