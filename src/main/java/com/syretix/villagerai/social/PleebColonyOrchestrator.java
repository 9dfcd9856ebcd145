/*
 * Runs one work cycle for a pleeb. It loads the pleeb's job profile, asks the planner for
 * candidate tasks, keeps the one with the highest priority and dispatches on its type to handlers
 * that post, claim, complete or stock against the world's logistics board. That board is the only
 * state shared between cycles and pleebs. Both return paths go through result(), which reads the
 * pending count and stockpile after the handler has run, so the reported figures include that
 * handler's changes.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.PleebCareer;
import com.syretix.villagerai.api.PleebJobPlanner;
import com.syretix.villagerai.api.PleebJobProfile;
import com.syretix.villagerai.api.PleebJobRepository;
import com.syretix.villagerai.api.PleebJobTask;

import java.time.Instant;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Coordinates Pleeb job choices and colony-scale logistics.
 */
public class PleebColonyOrchestrator {
    private final PleebJobRepository jobRepository;
    private final PleebJobPlanner planner;
    private final InMemoryColonyLogisticsBoard logisticsBoard;

    public PleebColonyOrchestrator(PleebJobRepository jobRepository,
                                   PleebJobPlanner planner,
                                   InMemoryColonyLogisticsBoard logisticsBoard) {
        this.jobRepository = jobRepository;
        this.planner = planner;
        this.logisticsBoard = logisticsBoard;
    }

    public PleebWorkResult runWorkCycle(String pleebId, String worldId, Instant now) {
        PleebJobProfile profile = jobRepository.getProfile(pleebId);
        // An empty plan yields an empty Optional, which takes the idle branch below.
        Optional<PleebJobTask> taskOpt = planner.plan(pleebId, profile, now).stream()
                .max(Comparator.comparingInt(PleebJobTask::priority));

        if (taskOpt.isEmpty()) {
            // result() adds tags, so the map must be mutable
            return result(profile.primaryCareer(), "IDLE", "Idle and waiting for assignment.", worldId, new HashMap<>());
        }

        PleebJobTask task = taskOpt.get();
        Map<String, String> tags = new HashMap<>();
        tags.put("job_task_type", task.type().name());

        String summary;
        // Only gather, haul and build add logistics tags. Store and design leave just the task
        // type. Any other type reuses the planner's own summary text.
        switch (task.type()) {
            case GATHER_RESOURCE -> summary = runGather(worldId, tags);
            case HAUL_ITEMS -> summary = runHaul(pleebId, worldId, tags);
            case STORE_ITEMS -> summary = runStore(worldId);
            case BUILD_STRUCTURE -> summary = runBuild(worldId, tags);
            case DESIGN_MAZE -> summary = "Drafted a fresh maze segment blueprint.";
            default -> summary = task.summary();
        }

        return result(profile.primaryCareer(), task.type().name(), summary, worldId, tags);
    }

    private String runGather(String worldId, Map<String, String> tags) {
        // Each gather posts a fresh request for 16 stone bundles from the mine to the central
        // depot, which a later haul cycle can claim.
        InMemoryColonyLogisticsBoard.LogisticsRequest req = logisticsBoard.createRequest(worldId, "stone_bundle", 16, "mine", "central_depot");
        tags.putAll(req.asTags());
        return "Mined resources and posted a haul request.";
    }

    private String runHaul(String pleebId, String worldId, Map<String, String> tags) {
        // Claiming is keyed by pleeb, so the request is taken before it is completed. With no open
        // request the cycle changes nothing on the board.
        Optional<InMemoryColonyLogisticsBoard.LogisticsRequest> claim = logisticsBoard.claimOldestOpen(worldId, pleebId);
        if (claim.isEmpty()) {
            return "No haul requests available; scouting for cargo.";
        }
        logisticsBoard.complete(claim.get().requestId());
        // A haul turns a quarter of the request's quantity into stockpile units, with at least
        // one. For example, 16 gives 4 units, while 3 gives 0, which is raised to 1.
        logisticsBoard.addStockpile(worldId, Math.max(1, claim.get().quantity() / 4));
        tags.putAll(claim.get().asTags());
        return "Fulfilled haul order to central stockpile.";
    }

    private String runStore(String worldId) {
        logisticsBoard.addStockpile(worldId, 1);
        return "Sorted chests and increased stockpile efficiency.";
    }

    private String runBuild(String worldId, Map<String, String> tags) {
        // When consumeStockpile reports success, nothing is posted. Otherwise building stalls and
        // a 20-block request is posted instead.
        if (logisticsBoard.consumeStockpile(worldId, 5)) {
            return "Built a maze corridor section from stockpile materials.";
        }
        InMemoryColonyLogisticsBoard.LogisticsRequest req = logisticsBoard.createRequest(worldId, "building_blocks", 20, "resource_nodes", "builder_chest");
        tags.putAll(req.asTags());
        return "Paused building and requested more blocks.";
    }

    /**
     * Adds the career and board figures to the caller's tags, then hands back an unmodifiable
     * copy, so later changes to the working map do not reach the result.
     */
    private PleebWorkResult result(PleebCareer career, String taskType, String summary, String worldId, Map<String, String> tags) {
        tags.put("career_primary", career.name());
        tags.put("logistics_pending", Integer.toString(logisticsBoard.pendingCount(worldId)));
        tags.put("stockpile_units", Integer.toString(logisticsBoard.stockpile(worldId)));
        return new PleebWorkResult(
                career.name(),
                taskType,
                summary,
                logisticsBoard.pendingCount(worldId),
                logisticsBoard.stockpile(worldId),
                Map.copyOf(tags)
        );
    }
}
