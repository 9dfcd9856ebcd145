/*
 * Runs the social update for one player interaction: it reads the stored relationship, applies the
 * base delta from RelationshipEngine and then trait adjustments from TraitInfluenceEngine, saves
 * the result, publishes a change event and appends a memory. Villager-to-villager changes follow
 * the same read, save, publish and append order, but they take caller-supplied deltas and skip
 * trait influence. The repository, memory store, trait repository and event publisher are shared
 * collaborators, and the class keeps no state of its own beyond them.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.MemoryType;
import com.syretix.villagerai.api.PleebTraitProfile;
import com.syretix.villagerai.api.PleebTraitRepository;
import com.syretix.villagerai.api.RelationshipChangedEvent;
import com.syretix.villagerai.api.RelationshipEventPublisher;
import com.syretix.villagerai.api.RelationshipProfile;
import com.syretix.villagerai.api.RelationshipRepository;
import com.syretix.villagerai.api.RelationshipSubject;
import com.syretix.villagerai.api.RelationshipSubjectType;
import com.syretix.villagerai.api.SocialContext;
import com.syretix.villagerai.api.SocialLink;
import com.syretix.villagerai.api.VillagerInteractionEvent;
import com.syretix.villagerai.api.VillagerMemoryEntry;
import com.syretix.villagerai.api.VillagerMemoryStore;

import java.time.Instant;
import java.util.List;

public class SocialSimulationService {

    private final RelationshipEngine relationshipEngine;
    private final VillagerMemoryStore memoryStore;
    private final RelationshipRepository relationshipRepository;
    private final RelationshipEventPublisher relationshipEvents;
    private final PleebTraitRepository traitRepository;

    public SocialSimulationService(
            RelationshipEngine relationshipEngine,
            VillagerMemoryStore memoryStore,
            RelationshipRepository relationshipRepository
    ) {
        // Defaults to a no-op publisher, so relationship changes are still saved but not
        // announced.
        this(relationshipEngine, memoryStore, relationshipRepository, RelationshipEventPublisher.noop());
    }

    public SocialSimulationService(
            RelationshipEngine relationshipEngine,
            VillagerMemoryStore memoryStore,
            RelationshipRepository relationshipRepository,
            RelationshipEventPublisher relationshipEvents
    ) {
        // Falls back to a trait repository that returns the neutral profile for every villager and
        // discards saves, so only the traits held by that neutral profile take effect.
        this(relationshipEngine, memoryStore, relationshipRepository, relationshipEvents, new PleebTraitRepository() {
            @Override
            public PleebTraitProfile getTraits(String pleebId) {
                return PleebTraitProfile.neutral();
            }

            @Override
            public void saveTraits(String pleebId, PleebTraitProfile profile) {
                // no-op default
            }
        });
    }

    public SocialSimulationService(
            RelationshipEngine relationshipEngine,
            VillagerMemoryStore memoryStore,
            RelationshipRepository relationshipRepository,
            RelationshipEventPublisher relationshipEvents,
            PleebTraitRepository traitRepository
    ) {
        this.relationshipEngine = relationshipEngine;
        this.memoryStore = memoryStore;
        this.relationshipRepository = relationshipRepository;
        this.relationshipEvents = relationshipEvents;
        this.traitRepository = traitRepository;
    }

    public SocialContext updateAndBuildContext(VillagerInteractionEvent event) {
        RelationshipSubject playerSubject = RelationshipSubject.player(event.playerId());
        RelationshipProfile current = relationshipRepository.getRelationship(event.villagerId(), playerSubject);
        // Traits are applied to the engine's output rather than the stored profile, so the saved
        // value carries both changes.
        RelationshipProfile updated = relationshipEngine.apply(event, current);
        PleebTraitProfile traits = traitRepository.getTraits(event.villagerId());
        updated = TraitInfluenceEngine.applyInfluence(event, updated, traits);

        relationshipRepository.saveRelationship(event.villagerId(), playerSubject, updated);
        // The event's before value is the profile read from storage, taken before either delta, so
        // listeners see the full combined change; the interaction type's name serves as the
        // reason.
        relationshipEvents.publish(new RelationshipChangedEvent(
                event.villagerId(),
                playerSubject,
                current,
                updated,
                event.interactionType().name(),
                Instant.now()
        ));
        // The memory is appended before the recent-memory read, so the returned context can
        // include this interaction among its eight entries.
        memoryStore.append(relationshipEngine.toMemory(event));

        List<VillagerMemoryEntry> recent = memoryStore.recentMemories(event.villagerId(), 8);
        return new SocialContext(updated, recent);
    }

    public RelationshipProfile updateVillagerToVillagerRelationship(
            String villagerId,
            String otherVillagerId,
            int trustDelta,
            int affectionDelta,
            int respectDelta,
            int fearDelta,
            String summary
    ) {
        // The other villager is stored under a villager subject, which is the subject type that
        // strongestVillagerLinks ranks.
        RelationshipSubject subject = RelationshipSubject.villager(otherVillagerId);
        RelationshipProfile current = relationshipRepository.getRelationship(villagerId, subject);
        RelationshipProfile updated = current.withDelta(trustDelta, affectionDelta, respectDelta, fearDelta);

        relationshipRepository.saveRelationship(villagerId, subject, updated);
        relationshipEvents.publish(new RelationshipChangedEvent(
                villagerId,
                subject,
                current,
                updated,
                "VILLAGER_SOCIAL_UPDATE",
                Instant.now()
        ));

        // The other villager's id fills the slot that player interactions use for the player id.
        // Impact is trust plus affection minus fear, with respect ignored: deltas of 3, 2, 5 and 1
        // give 3 + 2 - 1 = 4.
        memoryStore.append(new VillagerMemoryEntry(
                villagerId,
                otherVillagerId,
                MemoryType.GOSSIP,
                summary,
                trustDelta + affectionDelta - fearDelta,
                Instant.now()
        ));

        return updated;
    }

    /**
     * Only villager subjects are ranked; the ordering and how the limit is applied are left to the
     * repository.
     */
    public List<SocialLink> strongestVillagerLinks(String villagerId, int limit) {
        return relationshipRepository.topRelationships(villagerId, RelationshipSubjectType.VILLAGER, limit);
    }
}
