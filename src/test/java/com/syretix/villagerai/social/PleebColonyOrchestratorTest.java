/*
 * Drives one colony orchestrator through a fixed order of work cycles for a miner, a hauler and a
 * builder that share one job repository and logistics board. It checks how requests and stock pass
 * between them. JUnit creates a new instance for each test, so every test starts with an empty
 * board and no hires.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.PleebCareer;
import com.syretix.villagerai.api.PleebJobProfile;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class PleebColonyOrchestratorTest {
    private final InMemoryPleebJobRepository jobs = new InMemoryPleebJobRepository();
    private final PleebColonyOrchestrator colony = new PleebColonyOrchestrator(
            jobs, new DefaultPleebJobPlanner(), new InMemoryColonyLogisticsBoard());

    private PleebWorkResult work(String pleebId) {
        // Every cycle uses world "w" and the fixed Instant.EPOCH, so results do not depend on the
        // clock.
        return colony.runWorkCycle(pleebId, "w", Instant.EPOCH);
    }

    private void hire(String pleebId, PleebCareer career) {
        // Only the career is set; both sets are empty.
        jobs.saveProfile(pleebId, new PleebJobProfile(career, Set.of(), Set.of()));
    }

    @Test
    void minerHaulerAndBuilderShareTheLogisticsBoard() {
        hire("miner", PleebCareer.MINER);
        hire("hauler", PleebCareer.HAULER);
        hire("builder", PleebCareer.BUILDER);

        // The hauler works first, while no request exists, so its haul carries no request id.
        PleebWorkResult idleHaul = work("hauler");
        assertEquals("HAUL_ITEMS", idleHaul.taskType());
        assertFalse(idleHaul.tags().containsKey("request_id"));

        // With no stock, the builder files one request for building_blocks.
        PleebWorkResult starved = work("builder");
        assertEquals("BUILD_STRUCTURE", starved.taskType());
        assertEquals("building_blocks", starved.tags().get("item"));
        assertEquals(1, starved.pendingLogistics());

        // The hauler must claim the builder's request by its id and fill it, leaving none pending.
        PleebWorkResult hauled = work("hauler");
        assertEquals(starved.tags().get("request_id"), hauled.tags().get("request_id"));
        assertEquals("hauler", hauled.tags().get("claimed_by"));
        assertEquals(0, hauled.pendingLogistics());
        assertEquals(5, hauled.stockpileUnits()); // 20 blocks / 4

        // The builder then uses up those 5 units, leaving the stockpile at 0.
        PleebWorkResult built = work("builder");
        assertFalse(built.tags().containsKey("request_id"));
        assertEquals(0, built.stockpileUnits());

        // The miner posts a stone_bundle request, and the next haul turns it into stock.
        PleebWorkResult mined = work("miner");
        assertEquals("GATHER_RESOURCE", mined.taskType());
        assertEquals("stone_bundle", mined.tags().get("item"));
        assertEquals(1, mined.pendingLogistics());
        assertEquals(4, work("hauler").stockpileUnits()); // 16 stone / 4
    }

    @Test
    void unassignedPleebExplores() {
        // No profile was saved for this id, so it counts as unassigned.
        PleebWorkResult result = work("drifter");

        assertEquals("UNASSIGNED", result.primaryCareer());
        assertEquals("EXPLORE", result.taskType());
    }
}
