/*
 * Stores relationship profiles under a composite string key of the form villager::TYPE::subjectId
 * and answers ranking queries by scanning keys with a prefix. A pair that was never saved reads as
 * RelationshipProfile.neutral() and is not stored.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.RelationshipProfile;
import com.syretix.villagerai.api.RelationshipRepository;
import com.syretix.villagerai.api.RelationshipSubject;
import com.syretix.villagerai.api.RelationshipSubjectType;
import com.syretix.villagerai.api.SocialLink;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryRelationshipRepository implements RelationshipRepository {
    private final Map<String, RelationshipProfile> relationships = new ConcurrentHashMap<>();

    @Override
    public RelationshipProfile getRelationship(String villagerId, RelationshipSubject subject) {
        return relationships.getOrDefault(key(villagerId, subject), RelationshipProfile.neutral());
    }

    @Override
    public void saveRelationship(String villagerId, RelationshipSubject subject, RelationshipProfile profile) {
        relationships.put(key(villagerId, subject), profile);
    }

    @Override
    public List<SocialLink> topRelationships(String villagerId, RelationshipSubjectType subjectType, int limit) {
        // The trailing separator stops one type name from matching another type whose name begins
        // with it.
        String prefix = villagerId + "::" + subjectType.name() + "::";
        // Ranks by trust + affection - fear, highest first; trust 40, affection 30 and fear 10
        // score 60, which sorts ahead of a score of 50. Each call scans every stored entry.
        return relationships.entrySet().stream()
                .filter(e -> e.getKey().startsWith(prefix))
                .sorted(Map.Entry.<String, RelationshipProfile>comparingByValue(
                        Comparator.comparingInt(p -> p.trust() + p.affection() - p.fear())).reversed())
                .limit(limit)
                .map(e -> new SocialLink(parseSubject(e.getKey()), e.getValue()))
                .toList();
    }

    private static String key(String villagerId, RelationshipSubject subject) {
        return villagerId + "::" + subject.type().name() + "::" + subject.id();
    }

    /**
     * Splitting into at most three parts keeps a subject id that itself contains :: whole in
     * parts[2].
     */
    private static RelationshipSubject parseSubject(String key) {
        String[] parts = key.split("::", 3);
        return new RelationshipSubject(RelationshipSubjectType.valueOf(parts[1]), parts[2]);
    }
}
