// Stand-in for Minecraft's MenuType (host): rebuilds a menu on the client from its network buffer.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) {
        this.factory = factory;
    }

    public T create(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        return factory.create(containerId, playerInventory, buffer);
    }
}
