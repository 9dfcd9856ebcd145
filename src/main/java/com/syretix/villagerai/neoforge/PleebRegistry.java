/*
 * Registers the Pleeb entity type and its egg item under the grunclevillagerai namespace through
 * deferred registers. register must be called with the mod event bus during setup. It attaches
 * both registers and adds two listeners: one gives the entity its attributes, the other puts the
 * egg in the spawn-egg creative tab. The holders resolve only once the registries have been
 * filled, so get() is called inside those event handlers rather than at class load.
 */
package com.syretix.villagerai.neoforge;

import com.syretix.villagerai.neoforge.entity.PleebEntity;
import com.syretix.villagerai.neoforge.item.PleebEggItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class PleebRegistry {
    /**
     * Passed to build below; its id matches the "pleeb" name registered in ENTITIES.
     */
    private static final ResourceKey<EntityType<?>> PLEEB_KEY = ResourceKey.create(
            Registries.ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("grunclevillagerai", "pleeb")
    );

    /**
     * Same id as the "pleeb_egg" registration, as setId expects the item's own key.
     */
    private static final ResourceKey<Item> PLEEB_EGG_ITEM_KEY = ResourceKey.create(
            Registries.ITEM,
            Identifier.fromNamespaceAndPath("grunclevillagerai", "pleeb_egg")
    );

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "grunclevillagerai");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "grunclevillagerai");

    public static final DeferredHolder<EntityType<?>, EntityType<PleebEntity>> PLEEB_ENTITY =
            ENTITIES.register("pleeb", () -> EntityType.Builder
                    .of(PleebEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F)
                    .build(PLEEB_KEY));

    public static final DeferredHolder<Item, Item> PLEEB_EGG_ITEM =
           ITEMS.register("pleeb_egg", () -> new PleebEggItem(
              new Item.Properties()
                 .setId(PLEEB_EGG_ITEM_KEY)
                 .stacksTo(16)
              ));

    private PleebRegistry() {
    }

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(PleebRegistry::onEntityAttributes);
      modBus.addListener(PleebRegistry::onBuildCreativeTab);
    }

    private static void onEntityAttributes(EntityAttributeCreationEvent event) {
        // Attributes come from PleebEntity.createAttributes and are tied to the registered type.
        event.put(PLEEB_ENTITY.get(), PleebEntity.createAttributes().build());
    }

   private static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
      // Other tabs are ignored, so the egg appears only in the spawn-egg tab.
      if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
         event.accept(PLEEB_EGG_ITEM.get());
      }
   }
}
