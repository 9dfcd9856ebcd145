// Stand-in for NeoForge's GlobalLootModifierProvider (host): writes each modifier as
// data/<modid>/loot_modifiers/<name>.json and lists them in data/neoforge/loot_modifiers/global_loot_modifiers.json.
package net.neoforged.neoforge.common.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

public abstract class GlobalLootModifierProvider implements DataProvider {
    private final PackOutput.PathProvider pathProvider;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final String modid;
    private final Map<String, IGlobalLootModifier> toSerialize = new LinkedHashMap<>();

    public GlobalLootModifierProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, String modid) {
        this.pathProvider = output.createPathProvider("loot_modifiers");
        this.registries = registries;
        this.modid = modid;
    }

    protected abstract void start();

    protected void add(String modifier, IGlobalLootModifier instance) {
        toSerialize.put(modifier, instance);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return registries.thenCompose(lookup -> {
            toSerialize.clear();
            start();
            List<CompletableFuture<?>> writes = new ArrayList<>();
            JsonArray entries = new JsonArray();
            toSerialize.forEach((name, modifier) -> {
                Identifier id = Identifier.fromNamespaceAndPath(modid, name);
                writes.add(DataProvider.saveStable(cache, modifier.toJson(), pathProvider.json(id)));
                entries.add(id.toString());
            });
            JsonObject list = new JsonObject();
            list.addProperty("replace", false);
            list.add("entries", entries);
            writes.add(DataProvider.saveStable(cache, list,
                    pathProvider.json(Identifier.fromNamespaceAndPath("neoforge", "global_loot_modifiers"))));
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Global Loot Modifiers : " + modid;
    }
}
