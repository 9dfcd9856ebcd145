// Stand-in for Minecraft's AbstractContainerMenu (host): its data slots are copied to the client menu on broadcast.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private AbstractContainerMenu remote;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    public void setRemote(AbstractContainerMenu remote) {
        this.remote = remote;
    }

    /**
     * Only data slot values are copied, directly into the paired menu; the game also syncs item
     * slots, by packets.
     */
    public void broadcastChanges() {
        if (remote == null) {
            return;
        }
        for (int s = 0; s < dataSlots.size() && s < remote.dataSlots.size(); s++) {
            for (int i = 0; i < dataSlots.get(s).getCount(); i++) {
                remote.dataSlots.get(s).set(i, dataSlots.get(s).get(i));
            }
        }
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);
}
