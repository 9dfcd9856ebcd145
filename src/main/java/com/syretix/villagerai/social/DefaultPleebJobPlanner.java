/*
 * Builds the task list for one Pleeb from its job profile. The primary career is expanded at base
 * priority 100 and each secondary career at 65. Each assigned career adds two shared maze tasks
 * plus its career-specific ones. When nothing was added at all, the Pleeb falls back to
 * low-priority exploring and socializing. Every task gets a fresh random id, the caller's
 * timestamp and a fixed source tag, so two calls with the same input give equal content but
 * different ids.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.JobTaskType;
import com.syretix.villagerai.api.PleebCareer;
import com.syretix.villagerai.api.PleebJobPlanner;
import com.syretix.villagerai.api.PleebJobProfile;
import com.syretix.villagerai.api.PleebJobTask;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DefaultPleebJobPlanner implements PleebJobPlanner {
    /**
     * Stateless, and returns a new mutable list on each call. The list is in insertion order:
     * primary tasks first, then secondary careers in the profile's iteration order, then any
     * fallback. Ordering by priority is left to the caller.
     */
    @Override
    public List<PleebJobTask> plan(String pleebId, PleebJobProfile profile, Instant now) {
        List<PleebJobTask> tasks = new ArrayList<>();

        // Base 100 gives maze upkeep at 88 and exploring at 82; for example, a BUILDER primary
        // also adds building at 106 and design at 102.
        addTasksForCareer(tasks, pleebId, profile.primaryCareer(), now, 100);
        for (PleebCareer secondary : profile.secondaryCareers()) {
            // Secondary careers use base 65, which gives upkeep 53, exploring 47 and, for a MINER,
            // mining at 65. A career repeated in the profile is not filtered out, so it adds its
            // tasks again with new ids.
            addTasksForCareer(tasks, pleebId, secondary, now, 65);
        }

        // Empty only when the primary and every secondary are UNASSIGNED, because any other career
        // adds at least the two shared tasks.
        if (tasks.isEmpty()) {
            tasks.add(task(pleebId, JobTaskType.EXPLORE, "Wander and scout for work opportunities.", 20, now));
            tasks.add(task(pleebId, JobTaskType.SOCIALIZE, "Chat with nearby Pleebs and players.", 15, now));
        }

        return tasks;
    }

    private void addTasksForCareer(List<PleebJobTask> tasks, String pleebId, PleebCareer career, Instant now,
            int basePriority) {
        // UNASSIGNED adds nothing, not even the shared maze tasks, which is what lets plan
        // recognise an idle Pleeb by an empty list.
        if (career == PleebCareer.UNASSIGNED) {
            return;
        }
        // The Math.max floors keep the shared tasks positive for small bases. For example, base 10
        // gives max(5, -2) = 5 here and max(4, -8) = 4 for exploring.
        tasks.add(task(pleebId, JobTaskType.MAZE_MAINTENANCE,
                "Support maze life: expand, patrol, and maintain corridors.", Math.max(5, basePriority - 12), now));
        tasks.add(task(pleebId, JobTaskType.EXPLORE, "Explore and map maze routes.", Math.max(4, basePriority - 18),
                now));

        // Career-specific tasks follow the shared ones. BUILDER's +6 and +2 rank its work above
        // the base, while HAULER's second task (-3) and HOARDER's audit (-4) sit just below it.
        switch (career) {
            case HAULER -> {
                tasks.add(task(pleebId, JobTaskType.HAUL_ITEMS, "Move resources from mines to storage.", basePriority,
                        now));
                tasks.add(task(pleebId, JobTaskType.HAUL_ITEMS, "Refill builder chests near maze sectors.",
                        basePriority - 3, now));
            }
            case BUILDER -> {
                tasks.add(task(pleebId, JobTaskType.BUILD_STRUCTURE, "Build maze walls using chest materials.",
                        basePriority + 6, now));
                tasks.add(task(pleebId, JobTaskType.DESIGN_MAZE, "Plan next maze corridor segment.", basePriority + 2,
                        now));
            }
            case MINER ->
                tasks.add(task(pleebId, JobTaskType.GATHER_RESOURCE, "Mine stone and ore for construction.",
                        basePriority, now));
            case LUMBERJACK ->
                tasks.add(task(pleebId, JobTaskType.GATHER_RESOURCE, "Chop trees and stockpile logs for builders.",
                        basePriority, now));
            case FORESTER ->
                tasks.add(task(pleebId, JobTaskType.FARM, "Plant and maintain sapling groves for lumber supply.",
                        basePriority, now));
            case GUARD ->
                tasks.add(task(pleebId, JobTaskType.PATROL, "Patrol the maze perimeter.", basePriority, now));
            case GARDENER ->
                tasks.add(task(pleebId, JobTaskType.FARM, "Maintain crop plots and decorative hedges.", basePriority,
                        now));
            case COOK ->
                tasks.add(task(pleebId, JobTaskType.COOK_MEAL, "Cook meals for workers.", basePriority, now));
            case MEDIC ->
                tasks.add(task(pleebId, JobTaskType.HEAL_ALLY, "Care for injured Pleebs.", basePriority, now));
            case DANCER ->
                tasks.add(task(pleebId, JobTaskType.ENTERTAIN, "Perform to raise morale.", basePriority, now));
            case BARTENDER ->
                tasks.add(task(pleebId, JobTaskType.SERVE_DRINKS, "Run drinks at social hub.", basePriority, now));
            case WAITER ->
                tasks.add(task(pleebId, JobTaskType.SERVE_TABLES, "Serve meals and gather tips.", basePriority, now));
            case HOOKER ->
                tasks.add(task(pleebId, JobTaskType.OFFER_ADULT_SERVICE,
                        "Offer adult-roleplay social service for consenting adults.", basePriority, now));
            case ROBBER ->
                tasks.add(task(pleebId, JobTaskType.STEAL, "Skim valuables from weakly guarded stashes.", basePriority,
                        now));
            case WIZARD ->
                tasks.add(task(pleebId, JobTaskType.CAST_MAGIC, "Cast utility spells around the maze.", basePriority,
                        now));
            case ENCHANTER ->
                tasks.add(task(pleebId, JobTaskType.ENCHANT_GEAR, "Enchant tools for workers and guards.",
                        basePriority, now));
            case WARRIOR ->
                tasks.add(task(pleebId, JobTaskType.EXPLORE, "Wander hostile routes and clear threats.", basePriority,
                        now));
            case ARCHER ->
                tasks.add(task(pleebId, JobTaskType.PATROL, "Take ranged guard positions near chokepoints.",
                        basePriority, now));
            case TRADER ->
                tasks.add(task(pleebId, JobTaskType.TRADE, "Trade surplus resources for missing goods.", basePriority,
                        now));
            case HOARDER -> {
                tasks.add(task(pleebId, JobTaskType.STORE_ITEMS, "Sort and fill chest networks.", basePriority, now));
                tasks.add(task(pleebId, JobTaskType.MAZE_MAINTENANCE, "Audit supply caches across maze nodes.",
                        basePriority - 4, now));
            }
            // A career with no case here still keeps the two shared tasks added above.
            default -> {
            }
        }
    }

    /**
     * Builds one task with a random UUID string id, a single-entry immutable metadata map naming
     * this planner as the source, and the caller's timestamp.
     */
    private PleebJobTask task(String pleebId, JobTaskType type, String summary, int priority, Instant now) {
        return new PleebJobTask(UUID.randomUUID().toString(), pleebId, type, summary, priority,
                Map.of("source", "default-planner"), now);
    }
}
