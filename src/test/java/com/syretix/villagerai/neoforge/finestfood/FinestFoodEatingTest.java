/*
 * Feeds FinestFood dishes to a player and checks health, effects and explosions, then checks the
 * tooltip lines and tint colours of dish stacks. Dish stacks come from
 * FinestFoodRegistry.dishStack, using definitions looked up through the mod's CookingService. The
 * runtime config written at boot sets allowDangerousEffects to true for the whole class.
 */
package com.syretix.villagerai.neoforge.finestfood;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syretix.finestfood.api.CookingId;
import com.syretix.villagerai.neoforge.TestWorld;
import com.syretix.villagerai.neoforge.VillagerAiNeoForgeMod;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FinestFoodEatingTest {
    private TestWorld world;
    private ServerPlayer eater;

    @BeforeAll
    static void boot() {
        TestWorld.bootMod(Map.of(), Map.of("grunclevillagerai/finestfood/runtime_config.json", "{\"allowDangerousEffects\": true}"));
    }

    @BeforeEach
    void world(@TempDir Path worldDir) {
        world = new TestWorld(worldDir);
        eater = world.player("Eater", 0, 0);
    }

    @Test
    void eatingASafeDishHealsAndAppliesItsEffect() {
        // Starting at 10 leaves room for the dish's +4 to show: 10 + 4 = 14.
        eater.setHealth(10.0F);
        dish("tomato_stew").finishUsingItem(world.level, eater);

        assertEquals(14.0F, eater.getHealth());
        // 100 ticks is the 5 seconds shown in the tooltip, at 20 ticks per second; amplifier 0 is
        // the base level.
        assertEquals(100, eater.getEffect(MobEffects.REGENERATION).getDuration());
        assertEquals(0, eater.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(List.of(), world.level.explosions());
    }

    @Test
    void eatingTheDangerousDishExplodesHurtsAndPoisons() {
        // Health 20 plus the dish's -4 leaves 16.
        eater.setHealth(20.0F);
        dish("volatile_pepper_skillet").finishUsingItem(world.level, eater);

        assertEquals(16.0F, eater.getHealth());
        assertEquals(1, world.level.explosions().size());
        Level.Explosion explosion = world.level.explosions().get(0);
        assertEquals(eater, explosion.source());
        assertEquals(2.5F, explosion.radius());
        // The explosion is centred on the eater's exact position and attributed to the eater.
        assertEquals(new Vec3(eater.getX(), eater.getY(), eater.getZ()), explosion.center());
        assertEquals(100, eater.getEffect(MobEffects.POISON).getDuration());
    }

    @Test
    void tooltipListsTheDishsHealthAndEffects() {
        // Each line pairs an effect id with its duration in seconds, and here only the speed entry
        // also carries a level; a mixed stew stack with no dish data gives no lines at all.
        assertEquals(List.of("+4 Health", "minecraft:regeneration (5s)"), tooltip(dish("tomato_stew")));
        assertEquals(List.of("-4 Health", "finestfood:explosive_burst (1s)", "minecraft:poison (5s)"),
                tooltip(dish("volatile_pepper_skillet")));
        assertEquals(List.of("+3 Health", "minecraft:speed (15s, level 2)"), tooltip(dish("fried_noodles")));
        assertEquals(List.of(), tooltip(new ItemStack(FinestFoodRegistry.MIXED_STEW_ITEM.get())));
    }

    @Test
    void tintLayersAreComputedFromThePayloadAndOpaque() {
        ItemModelResolver resolver = new ItemModelResolver();
        // A stew stack without dish data gets a fixed three-layer tint, while a dish payload
        // changes the colours; only the first layer is pinned for the volatile dish.
        assertEquals(List.of(0xFFC49A5A, 0xFFC49A5A, 0xFF201A14), resolver.tintLayers(new ItemStack(FinestFoodRegistry.MIXED_STEW_ITEM.get())));
        // tomato_stew: regeneration pink blended toward herb green for +4 health; accent and line from the effect.
        assertEquals(List.of(0xFFDD9E95, 0xFFE8A7A4, 0xFF362723), resolver.tintLayers(dish("tomato_stew")));
        assertEquals(0xFFBB1010, resolver.tintLayers(dish("volatile_pepper_skillet")).get(0));
    }

    private List<String> tooltip(ItemStack stack) {
        // The event starts with an empty list that handlers append to, so the result holds only
        // lines added by listeners.
        List<Component> lines = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, lines));
        return lines.stream().map(Component::getString).toList();
    }

    /**
     * orElseThrow makes a missing service or an unknown dish fail the calling test at once.
     */
    static ItemStack dish(String path) {
        return FinestFoodRegistry.dishStack(VillagerAiNeoForgeMod.finestfoodService().orElseThrow()
                .dish(CookingId.of("finestfood", path)).orElseThrow());
    }
}
