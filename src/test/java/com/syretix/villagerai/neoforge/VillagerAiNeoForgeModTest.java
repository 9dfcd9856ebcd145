/*
 * Boots the mod with default settings and checks what it registers: the pleeb entity with its
 * attributes and spawn placement, the FinestFood stations as blocks and items, the egg and serving
 * items, the block entity, the menu, the creative tab entries and the running cooking service. A
 * second test uses the egg on a block in a fresh TestWorld and checks where the pleeb appears and
 * that exactly one egg is used.
 */
package com.syretix.villagerai.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syretix.finestfood.api.CookingId;
import com.syretix.villagerai.neoforge.entity.PleebEntity;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VillagerAiNeoForgeModTest {
    @BeforeAll
    static void boot() {
        // An empty settings map still gets llmPort added by bootMod.
        TestWorld.bootMod(Map.of());
    }

    @Test
    void startRegistersTheModsContentAndBootsFinestFood() {
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("pleeb")));
        assertEquals(20.0, DefaultAttributes.getSupplier(PleebRegistry.PLEEB_ENTITY.get()).getBaseValue(Attributes.MAX_HEALTH));
        assertEquals(3.0, DefaultAttributes.getSupplier(PleebRegistry.PLEEB_ENTITY.get()).getBaseValue(Attributes.ATTACK_DAMAGE));
        assertTrue(SpawnPlacements.isRegistered(PleebRegistry.PLEEB_ENTITY.get()));
        // Each station name is checked as both a block and an item under the finestfood_ prefix,
        // so a block registered without its item fails here.
        for (String station : List.of("test_kitchen", "pot_station", "cutting_station", "skillet_station", "oven_station", "ferment_station")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id("finestfood_" + station)), station);
            assertTrue(BuiltInRegistries.ITEM.containsKey(id("finestfood_" + station)), station);
        }
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("pleeb_egg")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("mixed_stew_serving")));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id("finestfood_test_kitchen")));
        assertTrue(BuiltInRegistries.MENU.containsKey(id("finestfood_station")));
        assertTrue(ModLoader.creativeTabEntries(CreativeModeTabs.SPAWN_EGGS).stream().anyMatch(s -> s.is(PleebRegistry.PLEEB_EGG_ITEM.get())));
        // This is an exact count, so any item added to or dropped from that tab needs this number
        // updated.
        assertEquals(7, ModLoader.creativeTabEntries(CreativeModeTabs.FOOD_AND_DRINKS).size());
        // The cooking service must be running and must already know tomato_stew.
        assertTrue(VillagerAiNeoForgeMod.finestfoodService().orElseThrow().dish(CookingId.parse("finestfood:tomato_stew")).isPresent());
    }

    @Test
    void eggUsedOnABlockHatchesAPleebAndIsUsedUp(@TempDir Path worldDir) {
        TestWorld world = new TestWorld(worldDir);
        ServerPlayer player = world.player("Steve", 0, 0);
        // Two eggs let the check below see exactly one consumed rather than the whole stack gone.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PleebRegistry.PLEEB_EGG_ITEM.get(), 2));
        BlockPos ground = new BlockPos(3, 63, 3);

        // Clicking the top face of the block at y 63 must hatch the pleeb in the block above it,
        // at y 64.
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));

        List<PleebEntity> pleebs = world.level.getEntities(PleebRegistry.PLEEB_ENTITY.get(), p -> true);
        assertEquals(1, pleebs.size());
        assertEquals(new BlockPos(3, 64, 3), pleebs.get(0).blockPosition());
        assertEquals(1, player.getMainHandItem().getCount());
    }

    /**
     * Every id checked here lives in the grunclevillagerai namespace.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("grunclevillagerai", path);
    }
}
