/*
 * Storage of relationship profiles per villager and subject, plus a query for a villager's top
 * links of one subject type with a limit.
 */
package com.syretix.villagerai.api;

import java.util.List;

public interface RelationshipRepository {
    RelationshipProfile getRelationship(String villagerId, RelationshipSubject subject);

    void saveRelationship(String villagerId, RelationshipSubject subject, RelationshipProfile profile);

    List<SocialLink> topRelationships(String villagerId, RelationshipSubjectType type, int limit);

    // Plain string subject ids are treated as players.
    default RelationshipProfile getRelationship(String villagerId, String subjectId) {
        return getRelationship(villagerId, RelationshipSubject.player(subjectId));
    }

    /**
     * Saving by plain id always writes under a PLAYER subject, so a villager id passed here is
     * stored as a player link rather than a villager one.
     */
    default void saveRelationship(String villagerId, String subjectId, RelationshipProfile profile) {
        saveRelationship(villagerId, RelationshipSubject.player(subjectId), profile);
    }
}
