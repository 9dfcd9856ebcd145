/*
 * Exercises a Pleeb's life in a test world booted with ambient reactions and chatter on. It covers
 * the LLM choosing a skin from offered candidates, the renderer drawing it, remarks to nearby
 * players, gossip that strengthens a bond, egg laying and the reproduction policy, save and load,
 * despawn, natural spawn rules and the biome modifier. All tests share one booted mod, so
 * TestWorld's static llmReply is set only inside try/finally and reset for later tests. Helpers
 * create dancer Pleebs, look up persona names, read the last message of a recorded LLM request and
 * find a skin's slim flag in the catalog.
 */
package com.syretix.villagerai.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.syretix.villagerai.api.PleebCareer;
import com.syretix.villagerai.api.PleebJobProfile;
import com.syretix.villagerai.api.PopulationSnapshot;
import com.syretix.villagerai.api.RelationshipProfile;
import com.syretix.villagerai.api.RelationshipSubject;
import com.syretix.villagerai.api.ReproductionState;
import com.syretix.villagerai.llm.core.AsyncInteractionResponder;
import com.syretix.villagerai.neoforge.client.PleebSkinProfile;
import com.syretix.villagerai.neoforge.client.PleebSkinSelector;
import com.syretix.villagerai.neoforge.entity.PleebEntity;
import com.syretix.villagerai.persistence.sqlite.SqlitePleebJobRepository;
import com.syretix.villagerai.persistence.sqlite.SqliteRelationshipRepository;
import com.syretix.villagerai.persistence.sqlite.SqliteReproductionRepository;
import com.syretix.villagerai.social.DefaultReproductionPolicy;
import com.syretix.villagerai.social.InMemoryPleebPersonaRepository;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PleebLifeTest {
    /**
     * Multiline pattern for prompt lines of the form "- id=<id>:", capturing the id up to the
     * first colon, so the offered skins can be read back in order.
     */
    private static final Pattern OFFERED = Pattern.compile("(?m)^- id=([^:]+):");

    /**
     * Instance-level TempDir, so each test method builds its world in its own fresh directory.
     */
    @TempDir
    Path worldDir;

    @BeforeAll
    static void boot() {
        // A 100-tick chatter cooldown with multiplier 2.0 gives the gossip pace of one exchange
        // every 50 ticks checked below.
        TestWorld.bootMod(Map.of("ambientReactionsEnabled", true, "ambientReactionCooldownTicks", 100,
                "socialChatterEnabled", true, "socialChatterCooldownTicks", 100, "chatterSpeedMultiplier", 2.0));
    }

    @Test
    void theLlmPicksAnOfferedSkinThatTheRendererDraws() throws Exception {
        TestWorld world = new TestWorld(worldDir);
        PleebEntity pleeb = pleeb(world, 0, 0);
        pleeb.setGender("woman");
        PleebSkinSelector selector = PleebSkinSelector.getInstance();
        // The selector's own pick for this UUID and gender is the fallback, so the test takes a
        // different candidate to prove the LLM's answer, not the fallback, was applied.
        List<String> candidates = selector.candidates(pleeb.getUUID(), "woman", 4).stream().map(PleebSkinProfile::id).toList();
        String fallback = selector.selectForGender(pleeb.getUUID(), "woman").id();
        String skin = candidates.stream().filter(id -> !id.equals(fallback)).findFirst().orElseThrow();
        // From here the stub LLM answers with the chosen skin id until the finally block clears
        // it.
        TestWorld.llmReply = skin;
        try {
            assertTrue(world.tickUntil(pleeb::hasSkinAssigned, 400));
        } finally {
            TestWorld.llmReply = null;
        }

        assertEquals(skin, pleeb.getAssignedSkinId());
        // Finds the skin request by the Pleeb's name in its last message, then requires the
        // offered ids to appear there in exactly the order candidates() returned them.
        JsonObject request = TestWorld.llmRequests.stream()
                .filter(r -> lastContent(r).contains("Pleeb name: " + name(pleeb))).findFirst().orElseThrow();
        assertEquals(candidates, OFFERED.matcher(lastContent(request)).results().map(m -> m.group(1)).toList());

        EntityRenderer<PleebEntity, ?> renderer = EntityRenderers.create(PleebRegistry.PLEEB_ENTITY.get(), new EntityRendererProvider.Context());
        List<String> skins = List.of(skin, "pleeb_baker", "pleeb_smith"); // the chosen one, then a slim and a wide one
        // Extracting all three states before submitting any one checks that each state keeps its
        // own skin, rather than reading the entity's current skin at submit time.
        List<SubmitNodeCollector.ModelSubmit> drawn = drawInOneFrame(renderer, pleeb, skins);
        for (int i = 0; i < skins.size(); i++) {
            // Each drawn model must use the skin's texture path and, following the catalog's slim
            // flag, the slim or wide player layer; for example, a slim skin must be drawn on
            // PLAYER_SLIM.
            assertEquals("grunclevillagerai:textures/entity/skins/" + skins.get(i) + ".png", drawn.get(i).texture().toString());
            assertEquals(catalogSlim(skins.get(i)) ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER,
                    ((HumanoidModel<?>) drawn.get(i).model()).root().layer(), skins.get(i));
        }
    }

    @Test
    void anUnmatchedLlmPickFallsBackToTheSelectorsSkin() {
        TestWorld world = new TestWorld(worldDir);
        // "???" matches no offered id, so the Pleeb must end up with the selector's own pick for
        // its UUID and gender.
        TestWorld.llmReply = "???";
        try {
            PleebEntity pleeb = pleeb(world, 0, 0);
            assertTrue(world.tickUntil(pleeb::hasSkinAssigned, 400));
            assertEquals(PleebSkinSelector.getInstance().selectForGender(pleeb.getUUID(), pleeb.getGender()).id(), pleeb.getAssignedSkinId());
        } finally {
            TestWorld.llmReply = null;
        }
    }

    @Test
    void aPlayerWithinSixteenBlocksHearsAnObservation() {
        TestWorld world = new TestWorld(worldDir);
        ServerPlayer steve = world.player("Steve", 5, 0);
        PleebEntity pleeb = pleeb(world, 0, 0);
        // Far stands 20 blocks from the Pleeb at x=300, outside the sixteen-block range, so that
        // Pleeb must produce no prompt naming Far and Far must hear nothing.
        ServerPlayer far = world.player("Far", 320, 0);
        pleeb(world, 300, 0);

        assertTrue(world.tickUntil(() -> !TestWorld.lines(steve).isEmpty(), 400));
        // Remarks reach the player as chat lines that start with the Pleeb's persona name in angle
        // brackets.
        assertTrue(TestWorld.lines(steve).get(0).startsWith("<" + name(pleeb) + "> "));
        assertTrue(TestWorld.prompts().stream().anyMatch(p -> p.contains("interaction=OBSERVE") && p.contains("target=Steve")
                && p.contains("pleeb_name=" + name(pleeb))));
        assertTrue(TestWorld.prompts().stream().noneMatch(p -> p.contains("target=Far")));
        assertTrue(TestWorld.lines(far).isEmpty());
    }

    @Test
    void aPleebReloadedWithItsChunkRemarksAgainAfterOneCooldown() throws Exception {
        TestWorld world = new TestWorld(worldDir);
        world.player("Steve", 5, 0);
        PleebEntity pleeb = pleeb(world, 0, 0);
        world.tick(600); // remarks at ticks 5, 105 ... 505; the next is due at 605
        TagValueOutput saved = TagValueOutput.createWithoutContext();
        pleeb.saveWithoutId(saved);
        // Discarding the entity and loading a copy from its saved tag stands in for a chunk unload
        // and reload.
        pleeb.discard();
        PleebEntity reloaded = PleebRegistry.PLEEB_ENTITY.get().create(world.level, EntitySpawnReason.COMMAND);
        reloaded.load(TagValueInput.create(saved.buildResult()));
        world.level.addFreshEntity(reloaded);
        Thread.sleep(AsyncInteractionResponder.DEFAULT_COOLDOWN_MS); // the responder's own pause between replies

        // Counts OBSERVE prompts so far; a new one must appear within 100 ticks, which is one
        // cooldown, so the reload must not push the next remark further out.
        long before = TestWorld.prompts().stream().filter(p -> p.contains("interaction=OBSERVE")).count();
        assertTrue(world.tickUntil(() -> TestWorld.prompts().stream().filter(p -> p.contains("interaction=OBSERVE")).count() > before, 100));
    }

    @Test
    void sideBySidePleebsGossipAtTheConfiguredPaceAndGrowCloser() {
        TestWorld world = new TestWorld(worldDir);
        PleebEntity first = pleeb(world, 0, 0);
        PleebEntity second = pleeb(world, 2, 0);

        world.tick(200); // gossip at ticks 5, 55, 105 and 155: every 100 / 2.0 ticks
        SqliteRelationshipRepository relationships = new SqliteRelationshipRepository(world.database);
        // Four exchanges leave trust 4 and affection 12 in both directions, consistent with +1
        // trust and +3 affection per exchange applied to each side.
        assertEquals(new RelationshipProfile(4, 12, 0, 0), relationships.getRelationship(first.getUUID().toString(),
                RelationshipSubject.villager(second.getUUID().toString())));
        assertEquals(new RelationshipProfile(4, 12, 0, 0), relationships.getRelationship(second.getUUID().toString(),
                RelationshipSubject.villager(first.getUUID().toString())));
        assertTrue(world.tickUntil(() -> TestWorld.prompts().stream().anyMatch(p -> p.contains("interaction=GOSSIP")
                && p.contains("pleeb_name=" + name(first)) && p.contains("talking_to=" + name(second))), 400));
    }

    @Test
    void aBondedPleebLaysOneEggDuringItsCooldownAndItsUnbondedMateNone() {
        TestWorld world = new TestWorld(worldDir);
        PleebEntity bonded = pleeb(world, 0, 0);
        PleebEntity mate = pleeb(world, 2, 0);
        // Only the bonded Pleeb's view of its mate is saved as a strong bond (20, 35); the mate's
        // view of the bonded Pleeb stays unsaved.
        new SqliteRelationshipRepository(world.database).saveRelationship(bonded.getUUID().toString(),
                RelationshipSubject.villager(mate.getUUID().toString()), new RelationshipProfile(20, 35, 0, 0));

        world.tick(100);
        List<ItemEntity> eggs = world.level.getEntities(EntityType.ITEM, item -> item.getItem().is(PleebRegistry.PLEEB_EGG_ITEM.get()));
        assertEquals(1, eggs.size());
        // The egg drops at the bonded Pleeb's X position, and the repository records one egg laid
        // and the mate as the last mate.
        assertEquals(bonded.getX(), eggs.get(0).getX());
        SqliteReproductionRepository states = new SqliteReproductionRepository(world.database);
        assertEquals(1, states.getState(bonded.getUUID().toString()).eggsLaid());
        assertEquals(mate.getUUID().toString(), states.getState(bonded.getUUID().toString()).lastMateId());
        assertEquals(0, states.getState(mate.getUUID().toString()).eggsLaid());
    }

    @Test
    void theReproductionPolicyRefusesAtTheHardCapAndInCooldown() {
        DefaultReproductionPolicy policy = new DefaultReproductionPolicy();
        RelationshipProfile bond = new RelationshipProfile(20, 35, 0, 0);
        ReproductionState fresh = ReproductionState.initial();
        // With the other snapshot values at 10, a second value of 9 allows an egg and 10 refuses
        // it, the hard cap.
        assertTrue(policy.canLayEgg("w", "a", "b", bond, fresh, new PopulationSnapshot("w", 9, 10, 10), 0L));
        assertFalse(policy.canLayEgg("w", "a", "b", bond, fresh, new PopulationSnapshot("w", 10, 10, 10), 0L));

        ReproductionState cooling = new ReproductionState(0.5, 1000L, 1, "b");
        // The cooling state stores 1000: at time 999 the policy refuses, and at exactly 1000 it
        // allows again, so the cooldown ends inclusive of the stored value.
        assertFalse(policy.canLayEgg("w", "a", "b", bond, cooling, new PopulationSnapshot("w", 2, 16, 32), 999L));
        assertTrue(policy.canLayEgg("w", "a", "b", bond, cooling, new PopulationSnapshot("w", 2, 16, 32), 1000L));
    }

    @Test
    void skinGenderAndHomeSurviveSaveAndLoad() {
        TestWorld world = new TestWorld(worldDir);
        PleebEntity pleeb = world.pleeb(0, 0);
        pleeb.setAssignedSkinId("pleeb_baker");
        pleeb.setGender("woman");
        pleeb.setHomePos(new BlockPos(10, 64, -5));
        TagValueOutput saved = TagValueOutput.createWithoutContext();
        pleeb.saveWithoutId(saved);

        // A fresh entity created and loaded from the saved tag must restore the skin id, gender
        // and home position.
        PleebEntity loaded = PleebRegistry.PLEEB_ENTITY.get().create(world.level, EntitySpawnReason.COMMAND);
        loaded.load(TagValueInput.create(saved.buildResult()));
        assertEquals("pleeb_baker", loaded.getAssignedSkinId());
        assertEquals("woman", loaded.getGender());
        assertEquals(new BlockPos(10, 64, -5), loaded.getHomePos());
    }

    @Test
    void farFromThePlayerAZombieDespawnsButAPleebStays() {
        TestWorld world = new TestWorld(worldDir);
        world.player("Steve", 0, 0);
        PleebEntity pleeb = world.pleeb(300, 0);
        // The zombie and the Pleeb are both 300 blocks from the only player; after one tick the
        // zombie is removed and the Pleeb is not.
        Zombie zombie = EntityType.ZOMBIE.spawn(world.level, new BlockPos(300, 64, 0), EntitySpawnReason.COMMAND);

        world.tick(1);
        assertTrue(zombie.isRemoved());
        assertFalse(pleeb.isRemoved());
    }

    @Test
    void pleebsNeverPickUpEggs() {
        TestWorld world = new TestWorld(worldDir);
        PleebEntity pleeb = world.pleeb(0, 0);
        // wantsToPickUp must reject a stack of Pleeb eggs.
        assertFalse(pleeb.wantsToPickUp(world.level, new ItemStack(PleebRegistry.PLEEB_EGG_ITEM.get())));
    }

    @Test
    void naturalSpawnsAvoidChestsAndCrowdsAndTheBiomeModifierAddsThemToTheOverworld() throws Exception {
        TestWorld world = new TestWorld(worldDir);
        // An empty spot at the origin allows a spawn, while a chest placed 8 blocks from x=500
        // blocks the spawn there.
        assertTrue(naturalSpawn(world, new BlockPos(0, 64, 0)));
        world.level.setBlock(new BlockPos(508, 64, 0), Blocks.CHEST.defaultBlockState(), 3);
        assertFalse(naturalSpawn(world, new BlockPos(500, 64, 0)));
        // Eleven Pleebs spaced 10 blocks apart near x=2000 still allow a spawn; the twelfth, added
        // at (1900, -100), turns the same spot into a refusal.
        for (int i = 0; i < 11; i++) {
            world.pleeb(2000 + i * 10, 100);
        }
        assertTrue(naturalSpawn(world, new BlockPos(2000, 64, 0)));
        world.pleeb(1900, -100);
        assertFalse(naturalSpawn(world, new BlockPos(2000, 64, 0)));

        // The shipped biome modifier must add spawns to overworld biomes, and its first spawner's
        // type must resolve to the registered Pleeb entity type.
        try (var in = getClass().getResourceAsStream("/data/grunclevillagerai/neoforge/biome_modifier/pleeb_spawns.json")) {
            JsonObject modifier = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals("neoforge:add_spawns", modifier.get("type").getAsString());
            assertEquals("#minecraft:is_overworld", modifier.get("biomes").getAsString());
            String type = modifier.getAsJsonArray("spawners").get(0).getAsJsonObject().getAsJsonObject("data").get("type").getAsString();
            assertSame(PleebRegistry.PLEEB_ENTITY.get(), BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(type)));
        }
    }

    /**
     * Every Pleeb made through this helper gets a dancer job profile with empty sets before the
     * test ticks.
     */
    private static PleebEntity pleeb(TestWorld world, int x, int z) {
        PleebEntity pleeb = world.pleeb(x, z);
        new SqlitePleebJobRepository(world.database).saveProfile(pleeb.getUUID().toString(),
                new PleebJobProfile(PleebCareer.DANCER, Set.of(), Set.of())); // works in place
        return pleeb;
    }

    /**
     * The assertions rely on a new InMemoryPleebPersonaRepository giving the same name for a UUID
     * that the mod used in its prompts and chat lines.
     */
    private static String name(PleebEntity pleeb) {
        return new InMemoryPleebPersonaRepository().getPersona(pleeb.getUUID().toString()).name();
    }

    private static boolean naturalSpawn(TestWorld world, BlockPos pos) {
        return SpawnPlacements.checkSpawnRules(PleebRegistry.PLEEB_ENTITY.get(), world.level, EntitySpawnReason.NATURAL, pos, world.level.getRandom());
    }

    /**
     * Returns the content of the final message in a recorded request, where the user prompt sits
     * after the system prompt.
     */
    private static String lastContent(JsonObject request) {
        var messages = request.getAsJsonArray("messages");
        return messages.get(messages.size() - 1).getAsJsonObject().get("content").getAsString();
    }

    /**
     * Scans every pool in the skin catalog for the id and returns its slim flag; an id found in no
     * pool fails the test.
     */
    private static boolean catalogSlim(String skin) throws Exception {
        try (var in = PleebLifeTest.class.getResourceAsStream("/assets/grunclevillagerai/textures/entity/skins/pleeb_skin_catalog.json")) {
            for (Map.Entry<String, JsonElement> pool : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                for (JsonElement entry : pool.getValue().getAsJsonArray()) {
                    if (entry.getAsJsonObject().get("id").getAsString().equals(skin)) {
                        return entry.getAsJsonObject().get("slim").getAsBoolean();
                    }
                }
            }
        }
        throw new AssertionError("skin not in catalog: " + skin);
    }

    // As the game draws a frame: the states of all Pleebs in view are extracted before any is submitted.
    private static <S extends EntityRenderState> List<SubmitNodeCollector.ModelSubmit> drawInOneFrame(
            EntityRenderer<PleebEntity, S> renderer, PleebEntity pleeb, List<String> skins) {
        List<S> states = new ArrayList<>();
        for (String id : skins) {
            // Each state is extracted right after the skin is switched, so it captures that skin
            // id.
            pleeb.setAssignedSkinId(id);
            states.add(renderer.createRenderState(pleeb, 0.0F));
        }
        SubmitNodeCollector collector = new SubmitNodeCollector();
        // All states are submitted into one collector, and the loop above expects its models in
        // submit order, matching the order of skins.
        states.forEach(state -> renderer.submit(state, new PoseStack(), collector, new CameraRenderState()));
        return collector.models();
    }
}
