/*
 * Picks a pleeb's next task. It loads the pleeb's job profile, asks the planner for the tasks
 * planned at the given instant and returns the one with the largest priority, or an empty Optional
 * when the plan is empty. It uses the same selection as the orchestrator's work cycle but changes
 * no state.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.PleebJobPlanner;
import com.syretix.villagerai.api.PleebJobRepository;
import com.syretix.villagerai.api.PleebJobTask;

import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * Selects the highest-priority task planned for the current profile.
 */
public class PleebJobScheduler {
    private final PleebJobRepository jobRepository;
    private final PleebJobPlanner planner;

    public PleebJobScheduler(PleebJobRepository jobRepository, PleebJobPlanner planner) {
        this.jobRepository = jobRepository;
        this.planner = planner;
    }

    public Optional<PleebJobTask> nextTaskFor(String pleebId, Instant now) {
        List<PleebJobTask> tasks = planner.plan(pleebId, jobRepository.getProfile(pleebId), now);
        return tasks.stream().max(Comparator.comparingInt(PleebJobTask::priority));
    }
}
