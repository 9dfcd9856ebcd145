/*
 * Client setup: register attaches three mod-bus listeners. They bind the Pleeb entity type to
 * PleebRenderer, the station menu to its screen, and three dish tint sources to their codecs. The
 * screen and tint registrations run only when no mod with id finestfood is loaded; when it is,
 * this code registers neither.
 */
package com.syretix.villagerai.neoforge.client;

import com.syretix.villagerai.neoforge.PleebRegistry;
import com.syretix.villagerai.neoforge.finestfood.FinestFoodDishTintSource;
import com.syretix.villagerai.neoforge.finestfood.FinestFoodRegistry;
import com.syretix.villagerai.neoforge.finestfood.client.FinestFoodStationScreen;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class PleebClientEvents {
    private PleebClientEvents() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(PleebClientEvents::registerRenderers);
        modBus.addListener(PleebClientEvents::registerScreens);
        modBus.addListener(PleebClientEvents::registerItemTintSources);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each Pleeb is drawn by a PleebRenderer built from the event's renderer context.
        event.registerEntityRenderer(PleebRegistry.PLEEB_ENTITY.get(), PleebRenderer::new);
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        // When finestfood is present, neither the menu screen nor the tint sources below are
        // registered from here; both checks use the same mod id.
        if (!ModList.get().isLoaded("finestfood")) {
            event.register(FinestFoodRegistry.STATION_MENU.get(), FinestFoodStationScreen::new);
        }
    }

   private static void registerItemTintSources(RegisterColorHandlersEvent.ItemTintSources event) {
      if (!ModList.get().isLoaded("finestfood")) {
            // Base, accent and line each pair an id with its codec, so item models can refer to
            // these tint sources by id.
            event.register(FinestFoodDishTintSource.BASE_ID, FinestFoodDishTintSource.BASE_MAP_CODEC);
            event.register(FinestFoodDishTintSource.ACCENT_ID, FinestFoodDishTintSource.ACCENT_MAP_CODEC);
            event.register(FinestFoodDishTintSource.LINE_ID, FinestFoodDishTintSource.LINE_MAP_CODEC);
        }
    }
}
