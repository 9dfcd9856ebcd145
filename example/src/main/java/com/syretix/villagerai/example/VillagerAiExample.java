/*
 * Runs the mod through four scripted scenes in one world and prints what each one produced. The
 * scenes are a cook at a pot station, a player talking to a Pleeb, six Pleebs working with chests
 * and blocks, and a pair of Pleebs that gossip, get skins and lay eggs. main loads the mod and
 * builds the server in a new temporary directory. It also sets the static server, level and
 * database fields that every helper reads, so the scenes can run only after that. The world moves
 * only when this code ticks the server. LLM replies arrive asynchronously, so awaitReply and until
 * poll a player's received messages between ticks.
 */
package com.syretix.villagerai.example;

import com.syretix.finestfood.api.CookingService;
import com.syretix.villagerai.api.PleebCareer;
import com.syretix.villagerai.api.PleebJobProfile;
import com.syretix.villagerai.api.RelationshipProfile;
import com.syretix.villagerai.api.RelationshipSubject;
import com.syretix.villagerai.llm.core.AsyncInteractionResponder;
import com.syretix.villagerai.neoforge.PleebRegistry;
import com.syretix.villagerai.neoforge.VillagerAiNeoForgeMod;
import com.syretix.villagerai.neoforge.entity.PleebEntity;
import com.syretix.villagerai.neoforge.finestfood.FinestFoodRegistry;
import com.syretix.villagerai.persistence.sqlite.SqlitePleebJobRepository;
import com.syretix.villagerai.persistence.sqlite.SqliteRelationshipRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import com.mojang.blaze3d.vertex.PoseStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The host's part and no more: boots the mod through the stand-in game as NeoForge would, makes a small world,
 * posts the events a player's actions would post, ticks, and prints what came back.
 * Start the LLM stand-in first (see README); the mod's default config points at http://localhost:18080.
 */
public final class VillagerAiExample {
    /**
     * Shared by every helper and assigned in main before the first scene; until then they are
     * null.
     */
    private static MinecraftServer server;
    private static ServerLevel level;
    /**
     * The mod's database file name under the world directory; the scenes open their own
     * repositories on it to print what was stored.
     */
    private static Path database;

    public static void main(String[] args) throws Exception {
        // Raises the mod class's logger to debug and sends the simple logger to standard output
        // with short names and no thread names, so the mod's debug lines, such as changed work
        // summaries, appear among the printed results.
        System.setProperty("org.slf4j.simpleLogger.log.com.syretix.villagerai.neoforge.VillagerAiNeoForgeMod", "debug");
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        System.setProperty("org.slf4j.simpleLogger.showShortLogName", "true");
        // The returned bus is the one the mod registers its content and data-generator listeners
        // on, and it is kept for the data run at the end. With the client dist the mod also
        // registers its client events.
        IEventBus modBus = ModLoader.loadMod(VillagerAiNeoForgeMod.class, Dist.CLIENT);
        section("Registered by grunclevillagerai");
        // Keeps only ids in the mod's namespace from each of the five registries and prints their
        // paths, so game content stays out of the lists.
        for (Registry<?> registry : List.of(BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU)) {
            System.out.println(registry.key().identifier() + ": " + registry.keySet().stream()
                    .filter(id -> id.getNamespace().equals("grunclevillagerai")).map(id -> id.getPath()).toList());
        }
        // orElseThrow stops the run here when the cooking runtime failed to start, because the mod
        // only logs that failure and leaves the service empty.
        CookingService food = VillagerAiNeoForgeMod.finestfoodService().orElseThrow();
        System.out.printf("FinestFood runtime: %d stations, %d ingredients, %d dishes%n",
                food.stations().size(), food.ingredients().size(), food.dishes().size());

        // A new temporary directory for each run means an empty database, so the relationships,
        // job profiles and eggs printed below come from this run alone.
        Path world = Files.createTempDirectory("pleeb-world");
        database = world.resolve("grunclevillagerai.db");
        server = new MinecraftServer(world, 1234L);
        level = server.overworld();
        // The mod ignores player interactions, attacks and chat until it has seen a server start,
        // so every scene runs after this call.
        server.start();
        kitchen(player("Cook", 0, 0));
        // Alex stands 400 blocks from Steve's spot. Pleeb replies go only to players within chat
        // range, and the count printed at the end of talk shows how many reached him.
        talk(player("Steve", 200, 0), player("Alex", 200, 400));
        work(player("Foreman", 400, -40));
        socialAndEggs(player("Watcher", 600, 30));
        section("Data run");
        // Posting the server data event on the mod bus reaches the mod's data listeners; each path
        // the providers write is printed relative to the world directory.
        modBus.post(new GatherDataEvent.Server(world.resolve("generated"))).runProviders()
                .forEach(path -> System.out.println(world.relativize(path)));
        server.stop();
        // System.exit ends the process even if other threads are still alive.
        System.exit(0);
    }

    /**
     * Plays one cooking cycle using only clicks on a pot. The cook puts in two carrots one use at
     * a time, then a potato, then makes a sneaking use with a book in the off hand. After sixty
     * ticks comes another use and a drawing of the open screen, and after eighty more ticks a last
     * use. The dish is then read from the inventory, described and eaten. The station block
     * decides what each use does; the scene only prints the messages the cook receives from each.
     */
    private static void kitchen(ServerPlayer cook) {
        section("Cooking at a pot station (J9-J11)");
        BlockPos pot = new BlockPos(1, 64, 0);
        // Flag 3 both updates neighbours and sends the change to clients, the usual flags for
        // placing a block.
        level.setBlock(pot, FinestFoodRegistry.POT_STATION_BLOCK.get().defaultBlockState(), 3);
        cook.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CARROT, 2));
        use(cook, pot);
        use(cook, pot);
        cook.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POTATO));
        use(cook, pot);
        cook.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.BOOK));
        cook.setShiftKeyDown(true);
        use(cook, pot);
        cook.setShiftKeyDown(false);
        // Clearing the off hand and sneaking turns later uses back into plain clicks.
        cook.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        tick(60);
        use(cook, pot);
        GuiGraphics gui = new GuiGraphics();
        // Draws the client's current screen into a GuiGraphics that records its text, so the
        // screen left open by the last use can be printed line by line.
        Minecraft.getInstance().screen.renderWithTooltipAndSubtitles(gui, 0, 0, 0.0F);
        gui.drawnText().forEach(line -> System.out.println("  screen | " + line));
        tick(80);
        use(cook, pot);
        // The dish is read from inventory slot 0, where the last use is expected to have put it.
        ItemStack dish = cook.getInventory().getItem(0);
        List<Component> tooltip = new ArrayList<>();
        // Posting the tooltip event lets listeners append lines to the list. Tints print as
        // six-digit hex, e.g. 16711680 becomes #FF0000.
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(dish, tooltip));
        System.out.println("Took " + dish + "; tooltip " + tooltip.stream().map(Component::getString).toList()
                + "; tints " + new ItemModelResolver().tintLayers(dish).stream().map(c -> String.format("#%06X", c)).toList());
        // Health drops to 10 first so the printed health shows what eating restored. Each effect
        // prints as its registry key and remaining duration in ticks.
        cook.setHealth(10.0F);
        dish.finishUsingItem(level, cook);
        System.out.println("Ate it: health 10.0 -> " + cook.getHealth() + ", effects " + cook.getActiveEffects().stream()
                .map(e -> BuiltInRegistries.MOB_EFFECT.getKey(e.getEffect().value()) + " " + e.getDuration() + "t").toList());
    }

    /**
     * Tries each way a player reaches a Pleeb and waits for one reply after each: doing nothing, a
     * right-click with an empty hand, a right-click holding an emerald, an attack, and a chat
     * line. The mod turns the last four into CLICK, GIFT, HIT and TALK interactions. The scene
     * ends by reading back the relationship the database holds between the Pleeb and Steve.
     */
    private static void talk(ServerPlayer steve, ServerPlayer farAway) throws InterruptedException {
        section("Talking to a Pleeb (J2)");
        PleebEntity pleeb = pleeb(203, 0);
        // The first wait needs no action from Steve. At three blocks away he is inside the Pleeb's
        // sixteen-block sight range, so with ambient reactions enabled the Pleeb remarks on him
        // from its own tick.
        awaitReply(steve);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(steve, InteractionHand.MAIN_HAND, pleeb));
        awaitReply(steve);
        steve.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EMERALD));
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(steve, InteractionHand.MAIN_HAND, pleeb));
        awaitReply(steve);
        NeoForge.EVENT_BUS.post(new AttackEntityEvent(steve, pleeb));
        awaitReply(steve);
        // Chat goes to the nearest Pleeb within chat range of Steve, which here is the only one
        // nearby.
        NeoForge.EVENT_BUS.post(new ServerChatEvent(steve, "Seen any creepers around the farm?"));
        awaitReply(steve);
        System.out.println("Alex, 400 blocks away, heard " + farAway.receivedMessages().size() + " lines");
        // Looked up by the Pleeb's UUID with Steve as a player subject.
        System.out.println("Stored relationship with Steve: " + new SqliteRelationshipRepository(database)
                .getRelationship(pleeb.getUUID().toString(), RelationshipSubject.player(steve.getUUID().toString())));
    }

    /**
     * Builds a small work site: a mine chest with raw iron, an empty depot chest and a builder
     * chest with cobblestone. It adds iron ore, an oak log, ripe wheat and a zombie to act on. One
     * Pleeb per career spawns beside its target, with its career saved straight to the database.
     * After forty ticks the chests, the three blocks and the guard's target are printed.
     */
    private static void work(ServerPlayer foreman) {
        section("Pleeb work and the maze tower (J4, J5)");
        ChestBlockEntity mine = chest(new BlockPos(400, 64, 0), "Mine", new ItemStack(Items.RAW_IRON, 5));
        ChestBlockEntity depot = chest(new BlockPos(402, 64, 0), "Depot");
        ChestBlockEntity builder = chest(new BlockPos(404, 64, 0), "Builder", new ItemStack(Items.COBBLESTONE, 64));
        level.setBlock(new BlockPos(398, 64, 6), Blocks.IRON_ORE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(410, 64, 6), Blocks.OAK_LOG.defaultBlockState(), 3);
        // Age 7 is fully grown wheat.
        level.setBlock(new BlockPos(420, 64, 6), ((CropBlock) Blocks.WHEAT).getStateForAge(7), 3);
        EntityType.ZOMBIE.spawn(level, new BlockPos(430, 64, 8), EntitySpawnReason.COMMAND);
        SqlitePleebJobRepository jobs = new SqlitePleebJobRepository(database);
        Map<PleebCareer, PleebEntity> workers = new java.util.LinkedHashMap<>();
        // spots and careers are parallel arrays and must keep the same length and order. The
        // hauler at x 401 stands between the mine and depot chests, and the miner two blocks from
        // the ore at (398, 6). The lumberjack, gardener, guard and builder likewise stand beside
        // the log, the wheat, the zombie and the builder chest.
        int[][] spots = {{401, 2}, {398, 4}, {410, 4}, {420, 4}, {430, 4}, {404, 2}};
        PleebCareer[] careers = {PleebCareer.HAULER, PleebCareer.MINER, PleebCareer.LUMBERJACK, PleebCareer.GARDENER,
                PleebCareer.GUARD, PleebCareer.BUILDER};
        for (int i = 0; i < careers.length; i++) {
            PleebEntity worker = pleeb(spots[i][0], spots[i][1]);
            // The mod's tick hook reads each Pleeb's primary career from this repository, so the
            // profile is saved right after spawning and before any tick.
            jobs.saveProfile(worker.getUUID().toString(), new PleebJobProfile(careers[i], Set.of(), Set.of()));
            workers.put(careers[i], worker);
        }
        tick(40);
        System.out.println("Mine chest: " + contents(mine) + " | Depot chest: " + contents(depot) + " | Builder chest: " + contents(builder));
        System.out.println("Iron ore now " + level.getBlockState(new BlockPos(398, 64, 6)) + ", log now "
                + level.getBlockState(new BlockPos(410, 64, 6)) + ", wheat now " + level.getBlockState(new BlockPos(420, 64, 6)));
        System.out.println("Guard's target: " + workers.get(PleebCareer.GUARD).getTarget().getType());
    }

    /**
     * Stores a one-way relationship from a first Pleeb toward a second one block away, then ticks
     * until both have skins and the watcher has heard two lines. After the cooldown the watcher
     * steps closer and the scene waits for one more line. It then draws both Pleebs and prints
     * what was heard and the second's regard for the first. Finally it hatches one of the eggs
     * laid nearby, checks natural spawning at two spots, and sends the first Pleeb through a save
     * and load.
     */
    private static void socialAndEggs(ServerPlayer watcher) throws InterruptedException {
        section("Skins, ambient remarks, gossip and eggs (J3, J6, J7, J8)");
        PleebEntity first = pleeb(602, 0);
        PleebEntity second = pleeb(603, 1);
        SqliteRelationshipRepository relationships = new SqliteRelationshipRepository(database);
        // Only the direction from first to second is written here; the direction printed later,
        // second toward first, is left to the Pleebs' own gossip.
        relationships.saveRelationship(first.getUUID().toString(), RelationshipSubject.villager(second.getUUID().toString()),
                new RelationshipProfile(40, 60, 10, 0));
        // Skins arrive asynchronously and are applied on the server thread, so ticking goes on
        // until they land. 400 is only a limit, after which the scene continues regardless.
        until(() -> first.hasSkinAssigned() && second.hasSkinAssigned() && watcher.receivedMessages().size() >= 2, 400);
        // Waiting out the responder's cooldown first keeps the next request from being dropped.
        Thread.sleep(AsyncInteractionResponder.DEFAULT_COOLDOWN_MS);
        tick(1);
        // At z 30 the watcher is about 30 blocks from both Pleebs, outside their sixteen-block
        // sight, so he drew no ambient remarks. At z 4 he is within sight and remarks can start.
        watcher.setPos(600, 64, 4);
        // heard is fixed before waiting, so the loop waits for at least one line beyond it.
        int heard = watcher.receivedMessages().size();
        until(() -> watcher.receivedMessages().size() > heard, 400);
        // Creates the Pleeb renderer through its registered provider, as the client would, to show
        // which texture and model each assigned skin is drawn with.
        EntityRenderer<PleebEntity, ?> renderer = EntityRenderers.create(PleebRegistry.PLEEB_ENTITY.get(), new EntityRendererProvider.Context());
        for (PleebEntity pleeb : List.of(first, second)) {
            SubmitNodeCollector.ModelSubmit drawn = draw(renderer, pleeb);
            System.out.println(pleeb.getUUID() + ": " + pleeb.getGender() + ", skin " + pleeb.getAssignedSkinId() + " -> " + drawn.texture()
                    + " on " + ((HumanoidModel<?>) drawn.model()).root().layer().model());
        }
        watcher.receivedMessages().forEach(line -> System.out.println("  Watcher hears | " + line.getString()));
        System.out.println("Second Pleeb's regard for the first after gossip: " + relationships.getRelationship(
                second.getUUID().toString(), RelationshipSubject.villager(first.getUUID().toString())));
        // Collects Pleeb egg items within four blocks around the first Pleeb's box; eggs.get(0)
        // below needs at least one.
        List<ItemEntity> eggs = level.getEntitiesOfClass(ItemEntity.class, first.getBoundingBox().inflate(4),
                item -> item.getItem().is(PleebRegistry.PLEEB_EGG_ITEM.get()));
        System.out.println("Eggs laid by the bonded pair: " + eggs.size());
        watcher.setItemInHand(InteractionHand.MAIN_HAND, eggs.get(0).getItem());
        // The egg is used on the top face of the block at y 63, and the count below looks for a
        // Pleeb at the block above it.
        BlockPos ground = new BlockPos(610, 63, 0);
        watcher.getMainHandItem().useOn(new UseOnContext(watcher, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        System.out.println("Hatched: " + level.getEntities(PleebRegistry.PLEEB_ENTITY.get(), p -> p.blockPosition().equals(ground.above())).size()
                + " Pleeb at " + ground.above());
        // Natural spawn rules are checked once in open ground at x 800 and once at (404, 64, 8),
        // eight blocks from the builder chest of the work scene.
        System.out.println("Natural spawn allowed in the open: " + SpawnPlacements.checkSpawnRules(PleebRegistry.PLEEB_ENTITY.get(), level,
                EntitySpawnReason.NATURAL, new BlockPos(800, 64, 0), level.getRandom()) + ", beside the mine chest: "
                + SpawnPlacements.checkSpawnRules(PleebRegistry.PLEEB_ENTITY.get(), level, EntitySpawnReason.NATURAL, new BlockPos(404, 64, 8), level.getRandom()));
        // Setting a home first means the save and load also covers it. The copy is a newly created
        // Pleeb filled from the saved tags, and only its fields are printed.
        first.setHomePos(new BlockPos(600, 64, 0));
        TagValueOutput saved = TagValueOutput.createWithoutContext();
        first.saveWithoutId(saved);
        PleebEntity loaded = PleebRegistry.PLEEB_ENTITY.get().create(level, EntitySpawnReason.COMMAND);
        loaded.load(TagValueInput.create(saved.buildResult()));
        System.out.println("Saved and loaded: skin " + loaded.getAssignedSkinId() + ", gender " + loaded.getGender() + ", home " + loaded.getHomePos()
                + ", despawns far away: " + loaded.removeWhenFarAway(1.0E6));
    }

    /**
     * The renderer's render-state type is a wildcard that can't be named here. draw therefore
     * hands it to a generic method that captures it as S, which lets the result of
     * createRenderState be passed back into submit.
     */
    private static SubmitNodeCollector.ModelSubmit draw(EntityRenderer<PleebEntity, ?> renderer, PleebEntity pleeb) {
        return drawTyped(renderer, pleeb);
    }

    private static <S extends net.minecraft.client.renderer.entity.state.EntityRenderState> SubmitNodeCollector.ModelSubmit drawTyped(
            EntityRenderer<PleebEntity, S> renderer, PleebEntity pleeb) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        renderer.submit(renderer.createRenderState(pleeb, 0.0F), new PoseStack(), collector, new CameraRenderState());
        // Only the first submitted model is returned; the caller reads its texture and casts its
        // model to HumanoidModel.
        return collector.models().get(0);
    }

    /**
     * Places the player at y 64 and adds it to the level, so the mod's searches for nearby players
     * and its chat range check can find it.
     */
    private static ServerPlayer player(String name, double x, double z) {
        ServerPlayer player = new ServerPlayer(level, name);
        player.setPos(x, 64, z);
        level.addFreshEntity(player);
        return player;
    }

    private static PleebEntity pleeb(int x, int z) {
        return PleebRegistry.PLEEB_ENTITY.get().spawn(level, new BlockPos(x, 64, z), EntitySpawnReason.COMMAND);
    }

    /**
     * Stacks go into slots from 2 onward, one per slot. A chest made with one stack holds it in
     * slot 2, and slots 0 and 1 stay empty.
     */
    private static ChestBlockEntity chest(BlockPos pos, String name, ItemStack... stacks) {
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
        chest.setCustomName(Component.literal(name));
        for (int i = 0; i < stacks.length; i++) {
            chest.setItem(i + 2, stacks[i]);
        }
        return chest;
    }

    /**
     * Lists non-empty slots in slot order as item text; an empty chest gives an empty list.
     */
    private static List<String> contents(ChestBlockEntity chest) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < chest.getContainerSize(); i++) {
            if (!chest.getItem(i).isEmpty()) {
                items.add(chest.getItem(i).toString());
            }
        }
        return items;
    }

    /**
     * Uses the main-hand item on the block's top face as a click would. It then prints only the
     * messages that arrived during the use, found by remembering the list size beforehand.
     */
    private static void use(ServerPlayer player, BlockPos pos) {
        int before = player.receivedMessages().size();
        level.getBlockState(pos).useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        player.receivedMessages().subList(before, player.receivedMessages().size())
                .forEach(message -> System.out.println("  " + player.getName().getString() + " sees | " + message.getString()));
    }

    /**
     * Ticks until at least one new message arrives or 2000 ticks pass, then prints the new lines
     * and sleeps.
     */
    private static void awaitReply(ServerPlayer player) throws InterruptedException {
        int before = player.receivedMessages().size();
        until(() -> player.receivedMessages().size() > before, 2000);
        player.receivedMessages().subList(before, player.receivedMessages().size())
                .forEach(message -> System.out.println("  " + player.getName().getString() + " hears | " + message.getString()));
        // Sleeping for the responder's default cooldown keeps the next interaction from being
        // dropped as rate limited. A dropped interaction gives a blank reply, which the mod never
        // sends.
        Thread.sleep(AsyncInteractionResponder.DEFAULT_COOLDOWN_MS);
    }

    private static void until(BooleanSupplier condition, int maxTicks) {
        // The condition is tested before each tick, so nothing ticks when it already holds. The
        // method returns silently whether or not the condition was met.
        for (int i = 0; i < maxTicks && !condition.getAsBoolean(); i++) {
            server.tickServer();
            try {
                // The 5 ms pause gives background replies time to arrive, so 400 rounds wait at
                // least about two seconds.
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                // Restoring the interrupt flag makes every later sleep throw at once, so the
                // remaining ticks run without pauses.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Ticks back to back with no pause, so asynchronous replies may not arrive during it.
     */
    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    private static void section(String title) {
        System.out.println();
        System.out.println("== " + title + " ==");
    }
}
