/*
 * Checks pleeb careers end to end. Each test builds a fresh TestWorld, places chests and blocks,
 * and gives spawned pleebs a career by saving a job profile to the world's SQLite database. It
 * then ticks the server and inspects chest contents, block states and targets. Work that should
 * reach the language model is checked by clicking a pleeb and reading the CLICK prompt that the
 * recording relay captured. The maze test calls PleebMazeProjectService directly rather than
 * waiting for a builder.
 */
package com.syretix.villagerai.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syretix.villagerai.api.PleebCareer;
import com.syretix.villagerai.api.PleebJobProfile;
import com.syretix.villagerai.neoforge.entity.PleebEntity;
import com.syretix.villagerai.persistence.sqlite.SqlitePleebJobRepository;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PleebWorkTest {
    /**
     * JUnit supplies a new empty directory for each test, so every world and its database start
     * blank.
     */
    @TempDir
    Path worldDir;
    TestWorld world;

    @BeforeAll
    static void boot() {
        // Runs once per class, before any world exists; these two settings are written into
        // server_config.json next to the relay port before the mod is loaded.
        TestWorld.bootMod(Map.of("ambientReactionsEnabled", false, "socialChatterEnabled", false));
    }

    @BeforeEach
    void startWorld() {
        world = new TestWorld(worldDir);
        // llmRequests is static and outlives each world, so clearing it keeps prompts() limited to
        // requests made during the current test.
        TestWorld.llmRequests.clear();
    }

    @Test
    void careersChangeTheWorldAndTheirWorkReachesThePrompt() {
        // Mine starts with 5 raw iron and Depot starts empty; with the hauler placed between them,
        // the depot must end up holding at least those 5.
        ChestBlockEntity mine = chest(40, 10, "Mine", new ItemStack(Items.RAW_IRON, 5));
        ChestBlockEntity depot = chest(42, 10, "Depot");
        PleebEntity hauler = worker(41, 12, PleebCareer.HAULER);
        worker(20, 0, PleebCareer.MINER);
        // The ore block beside the miner is expected to be mined, while the deepslate wall on its
        // other side must survive.
        world.level.setBlock(new BlockPos(21, 64, 1), Blocks.IRON_ORE.defaultBlockState(), 3);
        world.level.setBlock(new BlockPos(19, 64, 0), Blocks.DEEPSLATE_TILES.defaultBlockState(), 3); // a built wall
        worker(30, 30, PleebCareer.LUMBERJACK);
        world.level.setBlock(new BlockPos(31, 65, 30), Blocks.OAK_LOG.defaultBlockState(), 3);
        worker(60, 0, PleebCareer.GARDENER);
        world.level.setBlock(new BlockPos(61, 64, 0), ((CropBlock) Blocks.WHEAT).getStateForAge(7), 3);
        PleebEntity guard = worker(70, 30, PleebCareer.GUARD);
        Zombie zombie = EntityType.ZOMBIE.spawn(world.level, new BlockPos(75, 64, 30), EntitySpawnReason.COMMAND);

        world.tick(10);

        assertTrue(count(depot, Items.RAW_IRON) >= 5);
        assertTrue(world.level.getBlockState(new BlockPos(21, 64, 1)).isAir());
        assertTrue(world.level.getBlockState(new BlockPos(19, 64, 0)).is(Blocks.DEEPSLATE_TILES));
        // The 5 hauled raw iron plus 1 from the mined ore make 6 across both chests, so the
        // miner's drop must be stored in one of the two chests.
        assertTrue(count(mine, Items.RAW_IRON) + count(depot, Items.RAW_IRON) == 6);
        assertTrue(world.level.getBlockState(new BlockPos(31, 65, 30)).isAir());
        assertEquals(1, count(mine, Items.OAK_LOG) + count(depot, Items.OAK_LOG));
        // Age 0 on the same block means the ripe wheat (age 7) was harvested and the crop started
        // over; its one wheat item must be in the depot.
        assertEquals(0, world.level.getBlockState(new BlockPos(61, 64, 0)).getValue(CropBlock.AGE));
        assertEquals(1, count(depot, Items.WHEAT));
        assertTrue(world.level.getBlockState(new BlockPos(59, 63, 0)).is(Blocks.GRASS_BLOCK)); // no seeds, so nothing is tilled
        // The zombie spawned 5 blocks along x from the guard must be the guard's target after the
        // 10 ticks.
        assertEquals(zombie, guard.getTarget());

        // containers_nearby=2 matches the two chests placed at the start of this test.
        String prompt = clickPrompt(hauler);
        assertTrue(prompt.contains("career_primary=HAULER,containers_nearby=2,") && prompt.contains("job_task_type=HAUL_ITEMS,")
                && prompt.contains("work_summary=Moved one stack through nearby chest network."), prompt);
    }

    @Test
    void builderRaisesMazeColumnsFromChestStoneThenWaitsKeepingTooSmallARest() {
        ChestBlockEntity builderChest = chest(300, 0, "Builder", new ItemStack(Items.COBBLESTONE, 19));
        PleebEntity builder = worker(301, 2, PleebCareer.BUILDER);

        // After 5 ticks the builder is already heading to its site, so its navigation target is
        // read here and used as the origin for the block count below.
        world.tick(5);
        Vec3 site = builder.getNavigation().getTarget();
        world.tick(10);

        // 19 stone went in and 3 remain, so 16 were used for the placed tiles; the 3 left over
        // stay in the chest, and the prompt reports waiting with one logistics entry pending.
        assertEquals(3, count(builderChest, Items.COBBLESTONE));
        assertEquals(4, countBlocks(BlockPos.containing(site.x(), site.y(), site.z()), Blocks.DEEPSLATE_TILES, 170));
        String prompt = clickPrompt(builder);
        assertTrue(prompt.contains("work_summary=Builder waiting on materials") && prompt.contains("logistics_pending=1"), prompt);
    }

    @Test
    void rolesComeFromChestContentsAndMarkerSlotsStayPut() {
        // The source chest has no name, so only its contents set its role: a pickaxe and coal in
        // slots 0 and 1, and stone from slot 2 on.
        ChestBlockEntity source = chest(500, 0, null, new ItemStack(Items.COBBLESTONE, 10));
        source.setItem(0, new ItemStack(Items.STONE_PICKAXE));
        source.setItem(1, new ItemStack(Items.COAL, 3));
        // A single brick in slot 0 marks the second chest; the 10 cobblestone must arrive without
        // touching slot 0 and leave slot 1 empty.
        ChestBlockEntity builderStore = chest(502, 0, null);
        builderStore.setItem(0, new ItemStack(Items.BRICKS));
        worker(501, 2, PleebCareer.HAULER);

        world.tick(5);

        assertEquals(10, count(builderStore, Items.COBBLESTONE));
        assertTrue(source.getItem(0).is(Items.STONE_PICKAXE) && source.getItem(1).is(Items.COAL));
        assertTrue(builderStore.getItem(0).is(Items.BRICKS) && builderStore.getItem(1).isEmpty());
    }

    @Test
    void aSealedFloorGetsItsShaftAndLootChestsAndTheNextFloorStarts() {
        PleebMazeProjectService mazes = new PleebMazeProjectService();
        BlockPos home = new BlockPos(0, 64, 0);

        // A budget of Integer.MAX_VALUE puts no cap on this call. On a fresh project it reports
        // zero built columns but a small nonzero progress, and ladders, crying obsidian and a loot
        // chest are already in place.
        PleebMazeProjectService.MazeBuildProgress progress = mazes.placeNextWalls(world.level, "builder", home, Integer.MAX_VALUE);

        assertEquals(0, progress.builtColumns());
        assertTrue(progress.totalColumns() > 0 && progress.progress() > 0.0 && progress.progress() < 0.2, progress.toString());
        BlockPos site = mazes.getProjectOrigin(world.level, "builder", home);
        assertTrue(countBlocks(site, Blocks.LADDER, 170) >= 6);
        assertTrue(countBlocks(site, Blocks.CRYING_OBSIDIAN, 170) > progress.totalColumns() / 2);
        assertTrue(world.level.blockEntities().values().stream().anyMatch(be -> be instanceof RandomizableContainerBlockEntity chest
                && chest.getLootTable().identifier().toString().equals("grunclevillagerai:chests/finestfood_supply_cache_common")));
        // A second call with a budget of 10 must move the project on, so its progress record
        // differs from the first one.
        assertNotEquals(progress, mazes.placeNextWalls(world.level, "builder", home, 10));
    }

    /**
     * Careers are stored in the SQLite job repository under the pleeb's UUID string, so the
     * profile is saved against world.database; both sets are left empty.
     */
    private PleebEntity worker(int x, int z, PleebCareer career) {
        PleebEntity pleeb = world.pleeb(x, z);
        new SqlitePleebJobRepository(world.database).saveProfile(pleeb.getUUID().toString(), new PleebJobProfile(career, Set.of(), Set.of()));
        return pleeb;
    }

    /**
     * Places a chest at y 64 and names it only when name is non-null. It fills slots from 2
     * upward, so slots 0 and 1 stay free for marker items such as those in the role test.
     */
    private ChestBlockEntity chest(int x, int z, String name, ItemStack... stacks) {
        BlockPos pos = new BlockPos(x, 64, z);
        world.level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) world.level.getBlockEntity(pos);
        if (name != null) {
            chest.setCustomName(Component.literal(name));
        }
        for (int i = 0; i < stacks.length; i++) {
            chest.setItem(i + 2, stacks[i]);
        }
        return chest;
    }

    /**
     * Adds up the stack sizes of the item across every slot, so split stacks are counted together;
     * the result is 0 when the item is absent.
     */
    private static int count(ChestBlockEntity chest, Item item) {
        int total = 0;
        for (int i = 0; i < chest.getContainerSize(); i++) {
            total += chest.getItem(i).is(item) ? chest.getItem(i).getCount() : 0;
        }
        return total;
    }

    /**
     * Scans x and z from 2 below the origin to size above it, and y from 4 below to 8 above. With
     * size 170 that is 173 x 13 x 173 = 389,077 block lookups per call.
     */
    private int countBlocks(BlockPos from, Block block, int size) {
        int found = 0;
        for (int x = from.getX() - 2; x <= from.getX() + size; x++) {
            for (int y = from.getY() - 4; y <= from.getY() + 8; y++) {
                for (int z = from.getZ() - 2; z <= from.getZ() + size; z++) {
                    found += world.level.getBlockState(new BlockPos(x, y, z)).is(block) ? 1 : 0;
                }
            }
        }
        return found;
    }

    /**
     * Puts a player one block south of the pleeb and posts the entity interact event. It then
     * ticks up to 1000 times, with a 5 ms sleep each, until a prompt carrying interaction=CLICK
     * arrives; orElseThrow fails the test if none came.
     */
    private String clickPrompt(PleebEntity pleeb) {
        ServerPlayer player = world.player("Foreman", pleeb.getX(), pleeb.getZ() + 1);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, pleeb));
        world.tickUntil(() -> TestWorld.prompts().stream().anyMatch(p -> p.contains("interaction=CLICK")), 1000);
        return TestWorld.prompts().stream().filter(p -> p.contains("interaction=CLICK")).findFirst().orElseThrow();
    }
}
