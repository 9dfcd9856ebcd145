/*
 * Exercises the in-memory social stores one at a time: relationship ranking, memory ordering,
 * seeded traits, event fan-out, concurrent use of the logistics board and the fixed population
 * snapshot. Each test builds its own store, so no state passes between tests. Only the logistics
 * test uses threads, racing eight workers on one board.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.MemoryType;
import com.syretix.villagerai.api.PleebTrait;
import com.syretix.villagerai.api.PopulationSnapshot;
import com.syretix.villagerai.api.RelationshipChangedEvent;
import com.syretix.villagerai.api.RelationshipProfile;
import com.syretix.villagerai.api.RelationshipSubject;
import com.syretix.villagerai.api.RelationshipSubjectType;
import com.syretix.villagerai.api.SocialLink;
import com.syretix.villagerai.api.VillagerMemoryEntry;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InMemoryStoresTest {
    @Test
    void topRelationshipsRanksByTrustPlusAffectionMinusFearAndParsesSubjects() {
        // Reading the first two values as trust and affection and the fourth as fear, the player
        // scores are: feared 50 + 50 - 90 = 10, mc::steve 30 + 20 = 50, friend 40 + 40 = 80.
        InMemoryRelationshipRepository repo = new InMemoryRelationshipRepository();
        repo.saveRelationship("v1", RelationshipSubject.player("feared"), new RelationshipProfile(50, 50, 0, 90));
        repo.saveRelationship("v1", RelationshipSubject.player("mc::steve"), new RelationshipProfile(30, 20, 0, 0));
        // A bare string subject is saved here and must come back as
        // RelationshipSubject.player("friend").
        repo.saveRelationship("v1", "friend", new RelationshipProfile(40, 40, -50, 0));
        // The villager "best" and v2's "other" outscore everyone but must be left out, one by
        // subject type and the other by villager id.
        repo.saveRelationship("v1", RelationshipSubject.villager("best"), new RelationshipProfile(100, 100, 0, 0));
        repo.saveRelationship("v2", RelationshipSubject.player("other"), new RelationshipProfile(100, 100, 0, 0));

        // With a limit of 2, "feared", the lowest-scoring player, is dropped.
        List<SocialLink> top = repo.topRelationships("v1", RelationshipSubjectType.PLAYER, 2);

        assertEquals(List.of(RelationshipSubject.player("friend"), RelationshipSubject.player("mc::steve")),
                top.stream().map(SocialLink::subject).toList());
        assertEquals(new RelationshipProfile(40, 40, -50, 0), top.get(0).profile());
    }

    @Test
    void recentMemoriesReturnsOnlyThatVillagersNewestFirstUpToLimit() {
        InMemoryVillagerMemoryStore store = new InMemoryVillagerMemoryStore();
        // Entries are appended out of time order, so "newest first" must come from the timestamps
        // (30, 20, 10), not from insertion order. The v2 entry at 40 is the newest overall but
        // belongs to another villager.
        store.append(memory("v1", "middle", 20));
        store.append(memory("v1", "newest", 30));
        store.append(memory("v2", "someone else", 40));
        store.append(memory("v1", "oldest", 10));

        assertEquals(List.of("newest", "middle"),
                store.recentMemories("v1", 2).stream().map(VillagerMemoryEntry::summary).toList());
    }

    @Test
    void seededTraitsAreStableAndNeverHoldAContradictoryPair() {
        InMemoryPleebTraitRepository repo = new InMemoryPleebTraitRepository();
        List<List<PleebTrait>> opposites = List.of(
                List.of(PleebTrait.GOOD, PleebTrait.EVIL),
                List.of(PleebTrait.GREEDY, PleebTrait.GIVING),
                List.of(PleebTrait.COWARDLY, PleebTrait.BRAVE));
        // Across 5000 ids, each trait set must hold one to three traits, contain neither member of
        // any opposite pair alongside the other, and match the set a fresh repository gives for
        // the same id. The result therefore depends only on the id.
        for (int i = 0; i < 5000; i++) {
            Set<PleebTrait> traits = repo.getTraits("pleeb-" + i).traits();
            assertFalse(traits.isEmpty());
            assertTrue(traits.size() <= 3);
            for (List<PleebTrait> pair : opposites) {
                assertFalse(traits.containsAll(pair), "pleeb-" + i + " has " + traits);
            }
            assertEquals(traits, new InMemoryPleebTraitRepository().getTraits("pleeb-" + i).traits());
        }
    }

    @Test
    void eventBusDeliversEachEventToEverySubscriberInOrder() {
        InMemoryRelationshipEventBus bus = new InMemoryRelationshipEventBus();
        List<String> received = new ArrayList<>();
        // Each subscriber tags what it records, so the list shows both delivery and the order of
        // subscription.
        bus.subscribe(e -> received.add("a:" + e.cause()));
        bus.subscribe(e -> received.add("b:" + e.cause()));

        bus.publish(new RelationshipChangedEvent("v1", RelationshipSubject.player("p1"),
                RelationshipProfile.neutral(), RelationshipProfile.neutral(), "gift", Instant.EPOCH));

        assertEquals(List.of("a:gift", "b:gift"), received);
    }

    @Test
    void workersClaimingAndDrawingAtOnceGetEachRequestAndEachUnitOfStockOnce() throws Exception {
        // There are 300 single-item requests and 20000 stock units. Each worker draws one unit per
        // loop pass and tries a claim after each draw, so every request must be claimed exactly
        // once and every unit drawn exactly once.
        InMemoryColonyLogisticsBoard board = new InMemoryColonyLogisticsBoard();
        for (int i = 0; i < 300; i++) {
            board.createRequest("w", "cobblestone", 1, "mine", "depot");
        }
        board.addStockpile("w", 20000);
        List<String> claimed = new CopyOnWriteArrayList<>();
        AtomicInteger drawn = new AtomicInteger();
        // The barrier holds all threads until the eighth arrives, so they start contending
        // together. Its count must equal the number of workers, or await never returns.
        CyclicBarrier start = new CyclicBarrier(8);
        List<Thread> workers = new ArrayList<>();
        for (int w = 0; w < 8; w++) {
            String pleeb = "pleeb-" + w;
            workers.add(Thread.ofPlatform().start(() -> {
                try {
                    start.await();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
                board.claimOldestOpen("w", pleeb).ifPresent(r -> claimed.add(r.requestId()));
                // The loop ends only when a draw fails, which must happen exactly when the stock
                // reaches zero.
                while (board.consumeStockpile("w", 1)) {
                    drawn.incrementAndGet();
                    board.claimOldestOpen("w", pleeb).ifPresent(r -> claimed.add(r.requestId()));
                }
            }));
        }
        // Joining every worker makes all their claims and draws visible before the asserts.
        for (Thread worker : workers) {
            worker.join();
        }

        assertEquals(300, claimed.size());
        // Set.copyOf removes duplicates, so a size of 300 means no request id was handed out
        // twice.
        assertEquals(300, Set.copyOf(claimed).size());
        assertEquals(20000, drawn.get());
        assertEquals(0, board.stockpile("w"));
    }

    @Test
    void staticPopulationSnapshotReportsTheWorldWithNoPleebsAndTheFixedCaps() {
        // The population count must be 0, with 12 and 30 passed straight through from the
        // constructor.
        assertEquals(new PopulationSnapshot("overworld", 0, 12, 30),
                new StaticPopulationSnapshotProvider(12, 30).snapshot("overworld"));
    }

    /**
     * All test memories share player p1 and the conversation type; only villager, summary and
     * timestamp vary.
     */
    private static VillagerMemoryEntry memory(String villagerId, String summary, long epochSecond) {
        return new VillagerMemoryEntry(villagerId, "p1", MemoryType.CONVERSATION, summary, 0,
                Instant.ofEpochSecond(epochSecond));
    }
}
