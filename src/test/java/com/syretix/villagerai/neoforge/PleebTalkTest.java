/*
 * Tests how Pleebs answer players with ambient remarks and chatter switched off, chat wrapped at
 * 30 characters over at most 2 lines, and a 20-block chat range. Each test gets a fresh world with
 * Steve at the origin, the stub LLM marked up and the recorded requests cleared. Chat, click, gift
 * and attack events are posted on the NeoForge event bus, and the world ticks until lines arrive.
 * Guards carry a GUARD job profile. The checks cover the prompts sent, the lines heard, the
 * fallback line when the LLM is down, the per-Pleeb cooldown, and what the SQLite stores keep
 * across a reopened world.
 */
package com.syretix.villagerai.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syretix.villagerai.api.PleebCareer;
import com.syretix.villagerai.api.PleebJobProfile;
import com.syretix.villagerai.api.RelationshipSubject;
import com.syretix.villagerai.neoforge.entity.PleebEntity;
import com.syretix.villagerai.persistence.sqlite.SqlitePleebJobRepository;
import com.syretix.villagerai.persistence.sqlite.SqliteRelationshipRepository;
import com.syretix.villagerai.persistence.sqlite.SqliteVillagerMemoryStore;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PleebTalkTest {
    @TempDir
    Path worldDir;
    TestWorld world;
    ServerPlayer steve;

    @BeforeAll
    static void boot() {
        TestWorld.bootMod(Map.of("ambientReactionsEnabled", false, "socialChatterEnabled", false,
                "chatWrapChars", 30, "chatWrapLines", 2, "chatRangeBlocks", 20));
    }

    @BeforeEach
    void startWorld() {
        world = new TestWorld(worldDir);
        steve = world.player("Steve", 0, 0);
        // llmDown and llmRequests are static on TestWorld, so they are reset before each test to
        // keep earlier tests from leaking into this one.
        TestWorld.llmDown = false;
        TestWorld.llmRequests.clear();
    }

    @Test
    void chatNearAPleebIsAnsweredInWrappedLinesToNearbyPlayersAndRemembered() {
        // Alex at x=25 is 23 blocks from the Pleeb at x=2, beyond the 20-block range, so Alex must
        // receive nothing.
        ServerPlayer alex = world.player("Alex", 25, 0);
        PleebEntity pleeb = guard(2, 0);
        // The expected name is "Pleeb-" followed by the first six characters of the UUID string.
        String name = "Pleeb-" + pleeb.getUUID().toString().substring(0, 6);
        world.tick(5);

        NeoForge.EVENT_BUS.post(new ServerChatEvent(steve, "hello there pleeb"));

        assertTrue(world.tickUntil(() -> !steve.receivedMessages().isEmpty(), 1000));
        List<String> heard = TestWorld.lines(steve);
        // With 30-character lines and a 2-line limit, the reply must arrive as exactly two lines,
        // each no longer than 30 characters.
        assertEquals(2, heard.size());
        assertTrue(heard.get(0).startsWith("<" + name + "> " + name), heard.get(0));
        assertTrue(heard.stream().allMatch(line -> line.length() <= 30), heard.toString());
        assertTrue(alex.receivedMessages().isEmpty());
        // Finds the TALK request by the content of its second message, then reads its first
        // message, the system prompt.
        String system = TestWorld.llmRequests.stream().map(r -> r.getAsJsonArray("messages"))
                .filter(m -> m.get(1).getAsJsonObject().get("content").getAsString().contains("interaction=TALK"))
                .findFirst().orElseThrow().get(0).getAsJsonObject().get("content").getAsString();
        assertTrue(system.contains("named " + name + ".") && system.contains("Trait baseline:") && system.contains("world=minecraft:overworld"), system);
        String prompt = TestWorld.prompts().stream().filter(p -> p.contains("interaction=TALK")).findFirst().orElseThrow();
        assertTrue(prompt.contains("interaction=TALK; payload=hello there pleeb;") && prompt.contains("pleeb_name=" + name)
                && prompt.contains("fov=Steve") && prompt.contains("weather=clear") && prompt.contains("career_primary=GUARD"), prompt);
        String pleebId = pleeb.getUUID().toString();
        // Chatting must raise the guard's trust toward Steve above zero and store the chat text as
        // its most recent memory summary.
        assertTrue(new SqliteRelationshipRepository(world.database).getRelationship(pleebId,
                RelationshipSubject.player(steve.getUUID().toString())).trust() > 0);
        assertEquals("hello there pleeb", new SqliteVillagerMemoryStore(world.database).recentMemories(pleebId, 1).get(0).summary());
    }

    @Test
    void clickGiftAndHitReachTheLlmAndADownServerGivesTheFallbackLine() {
        // A click with an empty hand reaches one guard and an emerald gift reaches a second; their
        // two replies make four lines for Steve.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(steve, InteractionHand.MAIN_HAND, guard(2, 0)));
        steve.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EMERALD));
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(steve, InteractionHand.MAIN_HAND, guard(-2, 0)));
        assertTrue(world.tickUntil(() -> TestWorld.lines(steve).size() == 4, 1000));
        assertTrue(TestWorld.prompts().stream().anyMatch(p -> p.contains("interaction=CLICK; payload=;")));
        assertTrue(TestWorld.prompts().stream().anyMatch(p -> p.contains("interaction=GIFT; payload=Emerald;")));

        // With the LLM marked down, an attack on a third guard must still produce a fifth line,
        // the fallback ending "Hey! Watch it!".
        TestWorld.llmDown = true;
        NeoForge.EVENT_BUS.post(new AttackEntityEvent(steve, guard(0, 2)));
        assertTrue(world.tickUntil(() -> TestWorld.lines(steve).size() == 5, 1000));
        assertTrue(TestWorld.lines(steve).get(4).endsWith("> Hey! Watch it!"), TestWorld.lines(steve).toString());
    }

    @Test
    void aSecondEventWithinTheCooldownSaysNothing() {
        PleebEntity pleeb = guard(2, 0);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(steve, InteractionHand.MAIN_HAND, pleeb));
        // A click and then an attack on the same Pleeb right away: only the first reaches the LLM,
        // so exactly one prompt contains "interaction=".
        NeoForge.EVENT_BUS.post(new AttackEntityEvent(steve, pleeb));
        assertTrue(world.tickUntil(() -> !TestWorld.lines(steve).isEmpty(), 1000));
        int heard = TestWorld.lines(steve).size();
        // The condition never holds, so this simply runs all 100 ticks while checking that no late
        // reply appears.
        world.tickUntil(() -> false, 100);
        assertEquals(heard, TestWorld.lines(steve).size());
        assertEquals(1, TestWorld.prompts().stream().filter(p -> p.contains("interaction=")).count());
    }

    @Test
    void relationshipAndMemoriesSurviveAReopenedWorld() {
        PleebEntity pleeb = guard(2, 0);
        NeoForge.EVENT_BUS.post(new ServerChatEvent(steve, "remember the blue door"));
        assertTrue(world.tickUntil(() -> !steve.receivedMessages().isEmpty(), 1000));
        // Stopping the server closes the world, so the new TestWorld on the same directory reopens
        // the same database.
        world.server.stop();

        TestWorld reopened = new TestWorld(worldDir);
        ServerPlayer again = reopened.player("Steve", 0, 0);
        // Reusing both UUIDs makes the new player and Pleeb the same ones the relationship and
        // memory stores already know.
        again.setUUID(steve.getUUID());
        PleebEntity same = reopened.pleeb(2, 0);
        same.setUUID(pleeb.getUUID());
        NeoForge.EVENT_BUS.post(new ServerChatEvent(again, "do you remember me"));
        assertTrue(reopened.tickUntil(() -> !again.receivedMessages().isEmpty(), 1000));
        String prompt = TestWorld.prompts().stream().filter(p -> p.contains("payload=do you remember me")).findFirst().orElseThrow();
        // The memory list is newest first and includes the current message, so two chats give "do
        // you remember me | remember the blue door".
        assertTrue(prompt.contains("last_3_things_target_said=do you remember me | remember the blue door"), prompt);
        assertTrue(prompt.contains("relationship(trust/affection/respect/fear)=6/"), prompt);
    }

    /**
     * Spawns a Pleeb and saves a GUARD profile for it, which the TALK prompt reports as
     * career_primary=GUARD.
     */
    private PleebEntity guard(int x, int z) {
        PleebEntity pleeb = world.pleeb(x, z);
        new SqlitePleebJobRepository(world.database).saveProfile(pleeb.getUUID().toString(),
                new PleebJobProfile(PleebCareer.GUARD, Set.of(), Set.of()));
        return pleeb;
    }
}
