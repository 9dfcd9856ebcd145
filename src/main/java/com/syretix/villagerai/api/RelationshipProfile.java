/*
 * Four-axis standing of a villager toward a subject, where withDelta keeps each axis within -100
 * to 100.
 */
package com.syretix.villagerai.api;

public record RelationshipProfile(int trust, int affection, int respect, int fear) {
    public static RelationshipProfile neutral() {
        return new RelationshipProfile(0, 0, 0, 0);
    }

    /**
     * Deltas are added and then clamped, e.g. trust 90 with +25 gives 100 and fear -95 with -10
     * gives -100.
     */
    public RelationshipProfile withDelta(int trustDelta, int affectionDelta, int respectDelta, int fearDelta) {
        return new RelationshipProfile(
                clamp(trust + trustDelta),
                clamp(affection + affectionDelta),
                clamp(respect + respectDelta),
                clamp(fear + fearDelta)
        );
    }

    private static int clamp(int value) {
        return Math.max(-100, Math.min(100, value));
    }
}
