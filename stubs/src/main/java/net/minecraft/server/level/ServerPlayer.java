// Stand-in for Minecraft's ServerPlayer (host): a named player in a server level.
package net.minecraft.server.level;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public static final EntityType<ServerPlayer> TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace("player"),
            EntityType.Builder.<ServerPlayer>of((type, level) -> {
                // Creating a player from this type throws here; Minecraft's player type has a
                // factory that returns null instead.
                throw new UnsupportedOperationException("players join, they are not spawned");
            }, MobCategory.MISC).sized(0.6F, 1.8F).build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("player"))));

    public ServerPlayer(ServerLevel level, String name) {
        super(TYPE, level, name);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }
}
