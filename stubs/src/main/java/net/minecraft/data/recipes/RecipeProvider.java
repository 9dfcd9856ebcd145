// Stand-in for Minecraft's RecipeProvider (host): a mod's recipes, built by its buildRecipes() and written by a Runner.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.advancements.Criterion;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

public abstract class RecipeProvider {
    protected final RecipeOutput output;

    /**
     * registries is ignored here; Minecraft keeps it to look up items and tags for ingredients.
     */
    protected RecipeProvider(HolderLookup.Provider registries, RecipeOutput output) {
        this.output = output;
    }

    protected abstract void buildRecipes();

    protected ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result) {
        return new ShapedRecipeBuilder(category, result, 1);
    }

    /** The criterion "the player has this item in the inventory". */
    protected Criterion has(ItemLike item) {
        JsonObject predicate = new JsonObject();
        predicate.addProperty("items", BuiltInRegistries.ITEM.getKey(item.asItem()).toString());
        JsonArray items = new JsonArray();
        items.add(predicate);
        JsonObject conditions = new JsonObject();
        conditions.add("items", items);
        return new Criterion("minecraft:inventory_changed", conditions);
    }

    public abstract static class Runner implements DataProvider {
        private final PackOutput packOutput;
        private final CompletableFuture<HolderLookup.Provider> registries;

        protected Runner(PackOutput packOutput, CompletableFuture<HolderLookup.Provider> registries) {
            this.packOutput = packOutput;
            this.registries = registries;
        }

        protected abstract RecipeProvider createRecipeProvider(HolderLookup.Provider registries, RecipeOutput output);

        @Override
        public CompletableFuture<?> run(CachedOutput cache) {
            return registries.thenCompose(lookup -> {
                PackOutput.PathProvider recipePaths = packOutput.createPathProvider("recipe");
                PackOutput.PathProvider advancementPaths = packOutput.createPathProvider("advancement");
                List<CompletableFuture<?>> writes = new ArrayList<>();
                // A recipe id given twice is written twice here; Minecraft throws for duplicate
                // recipes.
                RecipeOutput output = (id, category, recipe, advancement) -> {
                    writes.add(DataProvider.saveStable(cache, recipe, recipePaths.json(id)));
                    Identifier advancementId = Identifier.fromNamespaceAndPath(id.getNamespace(),
                            "recipes/" + category.getFolderName() + "/" + id.getPath());
                    writes.add(DataProvider.saveStable(cache, advancement, advancementPaths.json(advancementId)));
                };
                createRecipeProvider(lookup, output).buildRecipes();
                return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
            });
        }
    }
}
