// Stand-in for Minecraft's LootContextParamSets (host): the loot table types this mod's tables are written for.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKeySet;

public final class LootContextParamSets {
    private static final Map<ContextKeySet, Identifier> NAMES = new LinkedHashMap<>();

    public static final ContextKeySet BLOCK = register("block", Set.of("block_state", "origin", "tool"));
    public static final ContextKeySet CHEST = register("chest", Set.of("origin"));

    private LootContextParamSets() {
    }

    /**
     * Only BLOCK and CHEST are named here, others give null; Minecraft registers many more sets.
     */
    public static Identifier getKey(ContextKeySet set) {
        return NAMES.get(set);
    }

    private static ContextKeySet register(String name, Set<String> required) {
        ContextKeySet set = new ContextKeySet(required);
        NAMES.put(set, Identifier.withDefaultNamespace(name));
        return set;
    }
}
