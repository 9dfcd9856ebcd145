// Stand-in for Minecraft's ItemTintSources (host): tint source types by id, as item model files name them.
package net.minecraft.client.color.item;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class ItemTintSources {
    private static final Map<Identifier, MapCodec<? extends ItemTintSource>> TYPES = new HashMap<>();

    private ItemTintSources() {
    }

    public static void register(Identifier id, MapCodec<? extends ItemTintSource> codec) {
        TYPES.put(id, codec);
    }

    public static MapCodec<? extends ItemTintSource> get(Identifier id) {
        return TYPES.get(id);
    }
}
