/*
 * Boots the mod with ambient reactions and social chatter both switched off, then places two
 * dancer Pleebs side by side with a player three blocks away. It waits until both Pleebs have
 * skins, which the test treats as proof that the LLM hook ran. It then watches for 200 more ticks
 * and checks three things: the player hears nothing, no OBSERVE or GOSSIP prompt is sent, and the
 * pair's relationship stays neutral.
 */
package com.syretix.villagerai.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syretix.villagerai.api.PleebCareer;
import com.syretix.villagerai.api.PleebJobProfile;
import com.syretix.villagerai.api.RelationshipProfile;
import com.syretix.villagerai.api.RelationshipSubject;
import com.syretix.villagerai.neoforge.entity.PleebEntity;
import com.syretix.villagerai.persistence.sqlite.SqlitePleebJobRepository;
import com.syretix.villagerai.persistence.sqlite.SqliteRelationshipRepository;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PleebChatterDisabledTest {
    @BeforeAll
    static void boot() {
        // The cooldowns and the 2.0 speed multiplier match the enabled setup in PleebLifeTest, so
        // only the two flags differ.
        TestWorld.bootMod(Map.of("ambientReactionsEnabled", false, "ambientReactionCooldownTicks", 100,
                "socialChatterEnabled", false, "socialChatterCooldownTicks", 100, "chatterSpeedMultiplier", 2.0));
    }

    @Test
    void disabledPleebsNeitherRemarkNorGossip(@TempDir Path worldDir) {
        TestWorld world = new TestWorld(worldDir);
        ServerPlayer steve = world.player("Steve", 3, 0);
        PleebEntity first = world.pleeb(0, 0);
        PleebEntity second = world.pleeb(2, 0);
        SqlitePleebJobRepository jobs = new SqlitePleebJobRepository(world.database);
        // Both Pleebs get the same dancer profile with empty sets that PleebLifeTest gives to
        // Pleebs that do chatter when enabled.
        for (PleebEntity pleeb : new PleebEntity[] {first, second}) {
            jobs.saveProfile(pleeb.getUUID().toString(), new PleebJobProfile(PleebCareer.DANCER, Set.of(), Set.of()));
        }

        assertTrue(world.tickUntil(() -> first.hasSkinAssigned() && second.hasSkinAssigned(), 1000)); // the hook reached the LLM
        // tickUntil reports false when its condition never holds within the limit, so this asserts
        // that 200 ticks pass with no line reaching Steve.
        assertFalse(world.tickUntil(() -> !TestWorld.lines(steve).isEmpty(), 200));
        assertTrue(TestWorld.prompts().stream().noneMatch(p -> p.contains("interaction=OBSERVE") || p.contains("interaction=GOSSIP")));
        // A relationship nobody has touched reads back as the neutral profile, so any gossip would
        // have changed it.
        assertEquals(RelationshipProfile.neutral(), new SqliteRelationshipRepository(world.database)
                .getRelationship(first.getUUID().toString(), RelationshipSubject.villager(second.getUUID().toString())));
    }
}
