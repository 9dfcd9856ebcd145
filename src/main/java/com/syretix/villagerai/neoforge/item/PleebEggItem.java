package com.syretix.villagerai.neoforge.item;

import com.syretix.villagerai.neoforge.PleebRegistry;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The egg spawns its Pleeb when used on a block and never in the air.
 */
public class PleebEggItem extends Item {
    public PleebEggItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Used on a block, the egg hatches a Pleeb on the clicked face (server side); as a spawn egg, a hatched egg is used up
     * unless the player has infinite materials.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only the server spawns. The client skips this branch but still returns SUCCESS.
        if (context.getLevel() instanceof ServerLevel level) {
            // The Pleeb goes into the block beside the clicked face, not inside the clicked block.
            // A null spawn leaves the stack untouched.
            if (PleebRegistry.PLEEB_ENTITY.get().spawn(level, context.getClickedPos().relative(context.getClickedFace()), EntitySpawnReason.SPAWN_ITEM_USE) != null) {
                context.getItemInHand().consume(1, context.getPlayer());
            }
        }
        return InteractionResult.SUCCESS;
    }
}
