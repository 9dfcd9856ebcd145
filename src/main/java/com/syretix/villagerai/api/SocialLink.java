/*
 * Pairs a relationship subject with the profile held toward it.
 */
package com.syretix.villagerai.api;

public record SocialLink(RelationshipSubject subject, RelationshipProfile profile) {
}
