/*
 * Checks that, with the runtime config turning dangerous effects off, a dish flagged dangerous
 * changes nothing when eaten, while an ordinary dish still heals and grants its effect to the same
 * player afterwards.
 */
package com.syretix.villagerai.neoforge.finestfood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syretix.villagerai.neoforge.TestWorld;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FinestFoodSafeEatingTest {
    @BeforeAll
    static void boot() {
        // The second map supplies the runtime config file that turns dangerous effects off; as a
        // BeforeAll hook it runs once before every test in the class.
        TestWorld.bootMod(Map.of(), Map.of("grunclevillagerai/finestfood/runtime_config.json", "{\"allowDangerousEffects\": false}"));
    }

    @Test
    void dangerousDishDoesNothingWhileSafeDishesStillApply(@TempDir Path worldDir) {
        TestWorld world = new TestWorld(worldDir);
        ServerPlayer eater = world.player("Eater", 0, 0);
        eater.setHealth(10.0F);

        // In the baseline pack this dish has health delta -4, is flagged dangerous and carries an
        // explosive burst and poison, so each of those must fail to appear below.
        FinestFoodEatingTest.dish("volatile_pepper_skillet").finishUsingItem(world.level, eater);
        assertEquals(10.0F, eater.getHealth());
        assertEquals(List.of(), world.level.explosions());
        assertTrue(eater.getActiveEffects().isEmpty());

        FinestFoodEatingTest.dish("tomato_stew").finishUsingItem(world.level, eater);
        // tomato_stew has health delta 4 and regeneration for 100 ticks, so health goes 10 + 4 =
        // 14.
        assertEquals(14.0F, eater.getHealth());
        assertEquals(100, eater.getEffect(MobEffects.REGENERATION).getDuration());
    }
}
