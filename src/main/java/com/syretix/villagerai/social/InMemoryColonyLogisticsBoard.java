/*
 * Keeps per-world logistics requests and a per-world stockpile counter in memory. A request is
 * created OPEN, claimed oldest-first by a Pleeb to become CLAIMED, then completed to DONE. Each
 * change replaces the immutable record in the map rather than mutating it. Claiming, completing
 * and stockpile changes are synchronized on the board so their check-then-write steps cannot
 * interleave with each other, while creation and reads go straight to the concurrent maps.
 */
package com.syretix.villagerai.social;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryColonyLogisticsBoard {
    /**
     * Keyed by request id; DONE requests stay in the map, and no method removes entries.
     */
    private final Map<String, LogisticsRequest> requests = new ConcurrentHashMap<>();
    /**
     * A single integer amount per world, not split by item.
     */
    private final Map<String, Integer> stockpileByWorld = new ConcurrentHashMap<>();

    public LogisticsRequest createRequest(String worldId, String item, int quantity, String source,
            String destination) {
        LogisticsRequest request = new LogisticsRequest(
                UUID.randomUUID().toString(),
                worldId,
                item,
                quantity,
                source,
                destination,
                "OPEN",
                "",
                System.currentTimeMillis());
        requests.put(request.requestId(), request);
        return request;
    }

    /**
     * Oldest means the smallest creation time in milliseconds, and ties fall to the map's
     * iteration order. Returns empty when the world has no OPEN request.
     */
    public synchronized Optional<LogisticsRequest> claimOldestOpen(String worldId, String pleebId) {
        return requests.values().stream()
                .filter(r -> r.worldId().equals(worldId) && "OPEN".equals(r.status()))
                .min(Comparator.comparingLong(LogisticsRequest::createdAtMillis))
                .map(r -> {
                    LogisticsRequest claimed = r.withStatus("CLAIMED", pleebId);
                    requests.put(claimed.requestId(), claimed);
                    return claimed;
                });
    }

    /**
     * Unknown ids are ignored. The stored claimant is carried over, and whatever the current
     * status is becomes DONE.
     */
    public synchronized void complete(String requestId) {
        LogisticsRequest request = requests.get(requestId);
        if (request != null) {
            requests.put(requestId, request.withStatus("DONE", request.claimedByPleebId()));
        }
    }

    /**
     * Counts both OPEN and CLAIMED requests for the world.
     */
    public int pendingCount(String worldId) {
        return (int) requests.values().stream().filter(r -> r.worldId().equals(worldId) && !"DONE".equals(r.status()))
                .count();
    }

    public synchronized void addStockpile(String worldId, int amount) {
        stockpileByWorld.merge(worldId, amount, Integer::sum);
    }

    /**
     * Succeeds only when the whole amount is available, otherwise leaves the count untouched; 5
     * held with 8 asked returns false, while 8 held with 5 asked leaves 3.
     */
    public synchronized boolean consumeStockpile(String worldId, int amount) {
        int current = stockpileByWorld.getOrDefault(worldId, 0);
        if (current < amount) {
            return false;
        }
        stockpileByWorld.put(worldId, current - amount);
        return true;
    }

    public int stockpile(String worldId) {
        return stockpileByWorld.getOrDefault(worldId, 0);
    }

    public record LogisticsRequest(
            String requestId,
            String worldId,
            String item,
            int quantity,
            String source,
            String destination,
            String status,
            String claimedByPleebId,
            long createdAtMillis) {
        /**
         * A null claimant is stored as an empty string, which asTags relies on when it calls
         * isBlank.
         */
        public LogisticsRequest withStatus(String newStatus, String claimedByPleebId) {
            return new LogisticsRequest(requestId, worldId, item, quantity, source, destination, newStatus,
                    claimedByPleebId == null ? "" : claimedByPleebId, createdAtMillis);
        }

        /**
         * Builds a new mutable map on each call. claimed_by is left out while unclaimed, and
         * worldId and createdAtMillis are never included.
         */
        public Map<String, String> asTags() {
            Map<String, String> tags = new HashMap<>();
            tags.put("request_id", requestId);
            tags.put("item", item);
            tags.put("quantity", Integer.toString(quantity));
            tags.put("source", source);
            tags.put("destination", destination);
            tags.put("status", status);
            if (!claimedByPleebId.isBlank()) {
                tags.put("claimed_by", claimedByPleebId);
            }
            return tags;
        }
    }
}
