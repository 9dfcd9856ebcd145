/*
 * Decides whether a pleeb lays an egg with a given mate and records the outcome. It gathers the
 * pleeb's reproduction state, its relationship toward the mate and the world's population
 * snapshot, and leaves the yes-or-no to the policy. Only a yes writes a new state back to the
 * repository. A refusal stores nothing and returns the current state with the reason
 * "policy_blocked".
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.EggLayDecision;
import com.syretix.villagerai.api.PopulationSnapshot;
import com.syretix.villagerai.api.PopulationSnapshotProvider;
import com.syretix.villagerai.api.RelationshipProfile;
import com.syretix.villagerai.api.RelationshipRepository;
import com.syretix.villagerai.api.RelationshipSubject;
import com.syretix.villagerai.api.ReproductionPolicy;
import com.syretix.villagerai.api.ReproductionRepository;
import com.syretix.villagerai.api.ReproductionState;

/**
 * Evaluates and applies egg-laying state updates.
 */
public class PleebReproductionService {
    private final ReproductionRepository reproductionRepository;
    private final RelationshipRepository relationshipRepository;
    private final PopulationSnapshotProvider populationSnapshotProvider;
    private final ReproductionPolicy policy;
    /**
     * Added to the lay time to form the second component of each newly saved state.
     */
    private final long cooldownSeconds;

    public PleebReproductionService(ReproductionRepository reproductionRepository,
                                    RelationshipRepository relationshipRepository,
                                    PopulationSnapshotProvider populationSnapshotProvider,
                                    ReproductionPolicy policy,
                                    long cooldownSeconds) {
        this.reproductionRepository = reproductionRepository;
        this.relationshipRepository = relationshipRepository;
        this.populationSnapshotProvider = populationSnapshotProvider;
        this.policy = policy;
        this.cooldownSeconds = cooldownSeconds;
    }

    public EggLayDecision evaluate(String worldId, String pleebId, String matePleebId, long nowEpochSeconds) {
        ReproductionState state = reproductionRepository.getState(pleebId);
        RelationshipProfile relationship = relationshipRepository.getRelationship(pleebId, RelationshipSubject.villager(matePleebId));
        PopulationSnapshot snapshot = populationSnapshotProvider.snapshot(worldId);

        boolean layEgg = policy.canLayEgg(worldId, pleebId, matePleebId, relationship, state, snapshot, nowEpochSeconds);
        if (!layEgg) {
            return EggLayDecision.no("policy_blocked", state);
        }

        // Each egg lowers fertility by 2%, with a floor of 0.05. For example, 0.5 becomes 0.49,
        // and 0.05 would become 0.049 but stays at 0.05. The egg count also rises by one and the
        // mate is recorded.
        ReproductionState next = new ReproductionState(
                Math.max(0.05, state.fertility() * 0.98),
                nowEpochSeconds + cooldownSeconds,
                state.eggsLaid() + 1,
                matePleebId
        );
        // The state is saved before returning, so the decision carries the same state that was
        // stored.
        reproductionRepository.saveState(pleebId, next);
        return EggLayDecision.yes("egg_laid", next);
    }
}
