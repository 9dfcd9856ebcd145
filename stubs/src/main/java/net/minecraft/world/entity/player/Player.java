// Stand-in for Minecraft's Player (host): inventory, received messages and opened menus.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final List<Component> receivedMessages = new ArrayList<>();
    private int containerCounter;
    public AbstractContainerMenu containerMenu;

    protected Player(EntityType<? extends Player> type, Level level, String name) {
        super(type, level);
        this.name = name;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Messages are only recorded for receivedMessages, not sent to a client as the game does.
     */
    public void displayClientMessage(Component message, boolean overlay) {
        receivedMessages.add(message);
    }

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    public List<Component> receivedMessages() {
        return receivedMessages;
    }

    public ItemEntity drop(ItemStack stack, boolean traceItem) {
        return spawnAtLocation((ServerLevel) level(), stack);
    }

    // The server makes the menu; as the client would, the menu type rebuilds it from the written buffer
    // and the screen registered for that type opens on it.
    public OptionalInt openMenu(MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        // Ids count up without limit here; the game's server player wraps them within 1 to 100.
        int id = ++containerCounter;
        containerMenu = provider.createMenu(id, inventory, this);
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        extraDataWriter.accept(buffer);
        AbstractContainerMenu clientMenu = containerMenu.getType().create(id, inventory, buffer);
        containerMenu.setRemote(clientMenu);
        containerMenu.broadcastChanges();
        Minecraft.getInstance().setScreen(MenuScreens.create(containerMenu.getType(), clientMenu, inventory, provider.getDisplayName()));
        return OptionalInt.of(id);
    }
}
