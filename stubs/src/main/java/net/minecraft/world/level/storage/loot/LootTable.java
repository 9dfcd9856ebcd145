// Stand-in for Minecraft's LootTable (host): a loot table's type, pools and random sequence, as written in JSON.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKeySet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

public class LootTable {
    private final ContextKeySet paramSet;
    private final List<LootPool> pools;
    private final Identifier randomSequence;

    private LootTable(ContextKeySet paramSet, List<LootPool> pools, Identifier randomSequence) {
        this.paramSet = paramSet;
        this.pools = pools;
        this.randomSequence = randomSequence;
    }

    public static Builder lootTable() {
        return new Builder();
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (paramSet != null) {
            json.addProperty("type", LootContextParamSets.getKey(paramSet).toString());
        }
        JsonArray poolArray = new JsonArray();
        pools.forEach(pool -> poolArray.add(pool.toJson()));
        json.add("pools", poolArray);
        if (randomSequence != null) {
            json.addProperty("random_sequence", randomSequence.toString());
        }
        return json;
    }

    /**
     * Table-wide functions can't be added here, unlike Minecraft's builder.
     */
    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();
        /**
         * Null by default here, so toJson writes no type; Minecraft's builder starts from its
         * default parameter set.
         */
        private ContextKeySet paramSet;
        private Identifier randomSequence;

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public Builder setParamSet(ContextKeySet paramSet) {
            this.paramSet = paramSet;
            return this;
        }

        public Builder setRandomSequence(Identifier randomSequence) {
            this.randomSequence = randomSequence;
            return this;
        }

        public LootTable build() {
            return new LootTable(paramSet, List.copyOf(pools), randomSequence);
        }
    }
}
