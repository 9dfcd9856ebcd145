/*
 * Exercises FinestFood cooking stations in a TestWorld. A player adds ingredients by using the
 * station block, shift-uses it to list and track a dish, waits for the cook time, and uses it
 * again to take the result. Boot also drops three pack files into the packs directory while stderr
 * is captured, so warnings can be asserted. Readiness trails the cook time by one tick: a 120-tick
 * dish is not ready after 120 ticks and is ready after 121, and one test saves and reloads the
 * block entity partway through cooking.
 */
package com.syretix.villagerai.neoforge.finestfood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syretix.finestfood.api.CookingId;
import com.syretix.finestfood.api.CookingService;
import com.syretix.villagerai.neoforge.TestWorld;
import com.syretix.villagerai.neoforge.VillagerAiNeoForgeMod;
import com.syretix.villagerai.neoforge.finestfood.client.FinestFoodStationScreen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FinestFoodKitchenTest {
    private static final String PACKS = "grunclevillagerai/finestfood/packs/";
    private static final CookingId TOMATO_STEW = CookingId.parse("finestfood:tomato_stew");
    /**
     * Holds the stderr text captured during boot; the packs test searches it for the warning about
     * broken.json.
     */
    private static String bootLog;

    private TestWorld world;
    private ServerPlayer cook;

    @BeforeAll
    static void boot() {
        PrintStream err = System.err;
        // System.err is swapped before bootMod and restored in finally, so stderr works again even
        // if boot throws; autoflush pushes every line into the buffer.
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            // gems.json adds a new pack with a 7-tick cutting dish made from emerald. broken.json
            // stops partway through its dishes array. twin.json reuses the baseline pack id
            // finestfood:baseline_harvest with an extra ghost_soup dish.
            TestWorld.bootMod(Map.of(), Map.of(
                    PACKS + "gems.json", """
                            {"id": "gems:pack", "ingredients": ["minecraft:emerald"], "dishes": [{
                              "id": "gems:emerald_tartare", "station": "finestfood:cutting_board", "process": "CUTTING",
                              "ingredients": [{"id": "minecraft:emerald"}], "cookTimeTicks": 7, "healthDelta": 1}]}""",
                    PACKS + "broken.json", "{\"id\": \"broken:pack\", \"dishes\": [",
                    PACKS + "twin.json", """
                            {"id": "finestfood:baseline_harvest", "dishes": [{
                              "id": "finestfood:ghost_soup", "station": "finestfood:cooking_pot", "process": "POT",
                              "ingredients": [{"id": "finestfood:tomato"}], "cookTimeTicks": 5}]}"""));
        } finally {
            System.setErr(err);
        }
        bootLog = captured.toString();
    }

    @BeforeEach
    void world(@TempDir Path worldDir) {
        // Each test gets its own world and player, while the mod and its packs stay loaded from
        // boot.
        world = new TestWorld(worldDir);
        cook = world.player("Cook", 0, 0);
    }

    @Test
    void playerAddsIngredientsGetsSuggestionsTracksAndTakesTheCookedStew() {
        BlockPos pot = station(new BlockPos(1, 64, 0), FinestFoodRegistry.POT_STATION_BLOCK.get());
        fillAndTrackStew(pot);
        // Eleven lines in order: one per ingredient with its count out of 6, the suggestion, then
        // the preview and tracking details; the dish needs tomato x2 and onion x1, which the two
        // carrots and the potato supply.
        List<String> lines = TestWorld.lines(cook);
        assertEquals(List.of("Ingredient added (1/6)", "Ingredient added (2/6)", "Ingredient added (3/6)",
                "Suggestions: tomato_stew", "--- Dish preview ---", "Now tracking: tomato_stew", "Dish: tomato_stew",
                "  Needs: tomato x2, onion x1", "  Cook: 120 ticks (pot)", "  Health: +4",
                "  Effects: minecraft:regeneration 5s"), lines);

        FinestFoodTestKitchenBlockEntity kitchen = kitchen(pot);
        // 120 ticks are one short; the output appears on the 121st tick.
        world.tick(120);
        assertFalse(kitchen.hasOutputReady());
        world.tick(1);
        assertTrue(kitchen.hasOutputReady());

        // Using the pot with output ready moves the stew into the inventory and empties the output
        // slot.
        use(pot);
        assertEquals(Optional.of(TOMATO_STEW), inventoryDish());
        assertFalse(kitchen.hasOutputReady());
    }

    @Test
    void stationScreenOpenedWhileCookingShowsTheStationsState() {
        BlockPos pot = station(new BlockPos(1, 64, 0), FinestFoodRegistry.POT_STATION_BLOCK.get());
        fillAndTrackStew(pot);
        // 61 of the 120 cook ticks read as 50% on the screen.
        world.tick(61);
        // The main hand is empty after the three ingredients, so this use while cooking opens the
        // station screen.
        use(pot);

        FinestFoodStationScreen screen = assertInstanceOf(FinestFoodStationScreen.class, Minecraft.getInstance().screen);
        GuiGraphics gui = new GuiGraphics();
        // GuiGraphics records each string drawn, so drawnText() lists the screen's lines in draw
        // order.
        screen.renderWithTooltipAndSubtitles(gui, 0, 0, 0.0F);
        assertEquals(List.of("FinestFood Station", "Pending: 3/6", "Progress: 50%", "Output: not ready",
                "Tracking: tomato_stew", "Items: tomato, tomato, onion", "Missing: none", "Suggests: tomato_stew",
                "Cook time: 120 ticks", "Health: +4", "Effects: minecraft:regeneration",
                "Shift-use to list dishes; hold a book to track one."), gui.drawnText());
    }

    @Test
    void packsDirectoryInstallsGoodPacksOnceAndWarnsAboutTheBadFile() {
        CookingService service = VillagerAiNeoForgeMod.finestfoodService().orElseThrow();
        // The bad file only produces a WARN line in the captured log, and boot goes on to install
        // the good packs.
        assertTrue(bootLog.lines().anyMatch(line -> line.contains("WARN") && line.contains("broken.json")), bootLog);
        assertEquals(120, service.dish(TOMATO_STEW).orElseThrow().cookTimeTicks());
        // ghost_soup is absent and tomato_stew still takes 120 ticks, so the duplicate pack id
        // neither adds dishes nor changes the existing pack.
        assertTrue(service.dish(CookingId.parse("finestfood:ghost_soup")).isEmpty());

        BlockPos board = station(new BlockPos(3, 64, 0), FinestFoodRegistry.CUTTING_STATION_BLOCK.get());
        cook.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EMERALD));
        // One use places the emerald. 8 ticks is one more than the 7-tick cook, the same one-tick
        // lag as the stew's 121 ticks for 120. The second use takes the dish.
        use(board);
        world.tick(8);
        use(board);
        assertEquals(Optional.of(CookingId.parse("gems:emerald_tartare")), inventoryDish());
    }

    @Test
    void aSeventhIngredientIsRefused() {
        BlockPos pot = station(new BlockPos(1, 64, 0), FinestFoodRegistry.POT_STATION_BLOCK.get());
        // Of 7 carrots and 7 uses, the first 6 are taken and the seventh is refused, leaving 1 in
        // hand. The refusal sends no message, so only 6 lines arrive and the last one reads (6/6).
        cook.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CARROT, 7));
        for (int i = 0; i < 7; i++) {
            use(pot);
        }
        assertEquals(1, cook.getMainHandItem().getCount());
        assertEquals(6, kitchen(pot).pendingIngredientCount());
        assertEquals(6, cook.receivedMessages().size());
        assertEquals("Ingredient added (6/6)", TestWorld.lines(cook).get(5));
    }

    @Test
    void pendingIngredientsProgressAndOutputSurviveSaveAndLoad() {
        BlockPos pot = station(new BlockPos(1, 64, 0), FinestFoodRegistry.POT_STATION_BLOCK.get());
        fillAndTrackStew(pot);
        // 31 of the 120 ticks shows as 25% after reload.
        world.tick(31);

        // A different position gives a newly placed block entity, so everything it reports
        // afterwards comes only from the saved data.
        FinestFoodTestKitchenBlockEntity reloaded = reload(kitchen(pot), new BlockPos(5, 64, 0));
        assertEquals(List.of(CookingId.parse("finestfood:tomato"), CookingId.parse("finestfood:tomato"),
                CookingId.parse("finestfood:onion")), reloaded.pendingIngredientsSnapshot());
        assertEquals(TOMATO_STEW, reloaded.trackedDishIdOrNull());
        assertEquals("tomato_stew", reloaded.activeDishPathOrEmpty());
        assertEquals(25, reloaded.progressPercent());
        // 89 more ticks make 120 in total, still one short, and the 121st finishes, so the
        // reloaded entity goes on cooking from where the saved one stopped.
        world.tick(89);
        assertFalse(reloaded.hasOutputReady());
        world.tick(1);
        assertTrue(reloaded.hasOutputReady());

        // A second round trip checks that a ready output is saved and restored as well.
        FinestFoodTestKitchenBlockEntity finished = reload(reloaded, new BlockPos(7, 64, 0));
        assertTrue(finished.hasOutputReady());
        use(new BlockPos(7, 64, 0));
        assertEquals(Optional.of(TOMATO_STEW), inventoryDish());
    }

    // Carrots x2 and a potato (tomato, tomato, onion), then shift-use empty-handed and with a book in the off hand.
    private void fillAndTrackStew(BlockPos pot) {
        cook.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CARROT, 2));
        use(pot);
        use(pot);
        cook.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POTATO));
        use(pot);
        cook.setShiftKeyDown(true);
        use(pot);
        cook.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.BOOK));
        use(pot);
        // Shift and the off hand are reset so later use() calls act as plain uses; the main hand
        // is already empty after the potato.
        cook.setShiftKeyDown(false);
        cook.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    private FinestFoodTestKitchenBlockEntity reload(FinestFoodTestKitchenBlockEntity source, BlockPos target) {
        // The source entity is written out and then read into a new entity placed at target, which
        // must be a different position from the source.
        TagValueOutput saved = TagValueOutput.createWithoutContext();
        source.saveWithoutMetadata(saved);
        FinestFoodTestKitchenBlockEntity loaded = kitchen(station(target, source.getBlockState().getBlock()));
        loaded.loadWithComponents(TagValueInput.create(saved.buildResult()));
        return loaded;
    }

    private BlockPos station(BlockPos pos, Block block) {
        // Flag 3 updates neighbours and clients; placing the block creates the block entity that
        // kitchen() then casts.
        world.level.setBlock(pos, block.defaultBlockState(), 3);
        return pos;
    }

    private FinestFoodTestKitchenBlockEntity kitchen(BlockPos pos) {
        return (FinestFoodTestKitchenBlockEntity) world.level.getBlockEntity(pos);
    }

    private void use(BlockPos pos) {
        // Calls useItemOn directly with the main-hand stack and a hit at the centre of the top
        // face.
        world.level.getBlockState(pos).useItemOn(cook.getMainHandItem(), world.level, cook, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private Optional<CookingId> inventoryDish() {
        // Returns the dish id of the first mixed stew stack in slot order, or empty when the cook
        // holds none.
        for (int i = 0; i < cook.getInventory().getContainerSize(); i++) {
            ItemStack stack = cook.getInventory().getItem(i);
            if (stack.is(FinestFoodRegistry.MIXED_STEW_ITEM.get())) {
                return FinestFoodRegistry.readDishId(stack);
            }
        }
        return Optional.empty();
    }
}
