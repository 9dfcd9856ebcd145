// Stand-in for NeoForge's mod loader (host): constructs the @Mod class with its mod bus (and the Dist when the
// constructor asks for it), then fires what the game fires at start: registration (blocks, items, entity types,
// block entity types, menus), entity attributes, spawn placements, creative tab contents and, on the client,
// renderers, menu screens and item tint sources.
package net.neoforged.fml;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Map<Class<?>, IEventBus> LOADED = new LinkedHashMap<>();
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TAB_ENTRIES = new LinkedHashMap<>();

    private ModLoader() {
    }

    /** Loads the mod once per JVM and returns its mod bus. */
    public static synchronized IEventBus loadMod(Class<?> modClass, Dist dist) {
        IEventBus existing = LOADED.get(modClass);
        if (existing != null) {
            return existing;
        }
        bootstrapVanilla();
        IEventBus modBus = BusBuilder.builder().build();
        ModList.get().add(modClass.getAnnotation(Mod.class).value());
        construct(modClass, modBus, dist);
        // Registration is fired for these five registries only; NeoForge fires RegisterEvent once
        // for every registry.
        List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU).forEach(r -> modBus.post(new RegisterEvent(r)));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterSpawnPlacementsEvent());
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.ALL) {
            TAB_ENTRIES.put(tab, modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
        }
        // Neither FMLCommonSetupEvent nor FMLClientSetupEvent is fired here, though NeoForge fires
        // both during loading on the client.
        if (dist.isClient()) {
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new RegisterMenuScreensEvent());
            modBus.post(new RegisterColorHandlersEvent.ItemTintSources());
        }
        LOADED.put(modClass, modBus);
        return modBus;
    }

    public static List<ItemStack> creativeTabEntries(ResourceKey<CreativeModeTab> tab) {
        return TAB_ENTRIES.getOrDefault(tab, List.of());
    }

    private static void bootstrapVanilla() {
        List.of(Blocks.AIR, Items.AIR, MobEffects.SPEED, EntityType.ZOMBIE, BlockEntityType.CHEST, ServerPlayer.TYPE);
    }

    /**
     * Only (IEventBus) or (IEventBus, Dist) constructors in that order are accepted here; NeoForge
     * also allows a mod container argument and any parameter order.
     */
    private static void construct(Class<?> modClass, IEventBus modBus, Dist dist) {
        try {
            for (Constructor<?> constructor : modClass.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 2 && params[0] == IEventBus.class && params[1] == Dist.class) {
                    constructor.newInstance(modBus, dist);
                    return;
                }
                if (params.length == 1 && params[0] == IEventBus.class) {
                    constructor.newInstance(modBus);
                    return;
                }
            }
            throw new IllegalStateException("No mod constructor taking (IEventBus[, Dist]) in " + modClass);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Mod construction failed: " + modClass, ex);
        }
    }
}
