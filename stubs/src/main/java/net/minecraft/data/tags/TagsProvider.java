// Stand-in for Minecraft's TagsProvider (host): collects a mod's tags of one registry and writes
// data/<namespace>/tags/<registry>/<tag>.json as {"values": [...]}.
package net.minecraft.data.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public abstract class TagsProvider<T> implements DataProvider {
    private final PackOutput.PathProvider pathProvider;
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final String modId;
    private final Map<TagKey<T>, TagAppender<T>> builders = new LinkedHashMap<>();

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
            CompletableFuture<HolderLookup.Provider> lookupProvider, String modId) {
        Identifier registry = registryKey.identifier();
        String dir = registry.getNamespace().equals("minecraft") ? registry.getPath() : registry.getNamespace() + "/" + registry.getPath();
        this.pathProvider = output.createPathProvider("tags/" + dir);
        this.registryKey = registryKey;
        this.lookupProvider = lookupProvider;
        this.modId = modId;
    }

    protected abstract void addTags(HolderLookup.Provider provider);

    protected TagAppender<T> tag(TagKey<T> tag) {
        return builders.computeIfAbsent(tag, key -> new TagAppender<>(this::idOf));
    }

    private Identifier idOf(T value) {
        return BuiltInRegistries.byKey(registryKey).getKey(value);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return lookupProvider.thenCompose(lookup -> {
            builders.clear();
            addTags(lookup);
            List<CompletableFuture<?>> writes = new ArrayList<>();
            // Entries are written without Minecraft's check that each named element exists, which
            // fails the run there.
            builders.forEach((tag, appender) -> {
                JsonObject json = new JsonObject();
                JsonArray values = new JsonArray();
                appender.values.forEach(values::add);
                json.add("values", values);
                writes.add(DataProvider.saveStable(output, json, pathProvider.json(tag.location())));
            });
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() {
        return "Tags for " + registryKey.identifier() + " mod id " + modId;
    }

    public static final class TagAppender<T> {
        private final Function<T, Identifier> idOf;
        private final List<String> values = new ArrayList<>();

        private TagAppender(Function<T, Identifier> idOf) {
            this.idOf = idOf;
        }

        public TagAppender<T> add(T value) {
            return entry(idOf.apply(value).toString());
        }

        public TagAppender<T> addTag(TagKey<T> tag) {
            return entry("#" + tag.location());
        }

        private TagAppender<T> entry(String value) {
            if (!values.contains(value)) {
                values.add(value);
            }
            return this;
        }
    }
}
