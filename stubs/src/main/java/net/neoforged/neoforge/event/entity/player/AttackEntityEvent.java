// Stand-in for NeoForge's AttackEntityEvent (host): a player hitting an entity.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class AttackEntityEvent extends Event {
    private final Player player;
    private final Entity target;

    /**
     * Not cancellable here, unlike NeoForge.
     */
    public AttackEntityEvent(Player player, Entity target) {
        this.player = player;
        this.target = target;
    }

    public Player getEntity() {
        return player;
    }

    public Entity getTarget() {
        return target;
    }
}
