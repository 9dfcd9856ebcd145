// Stand-in for Minecraft's ShapedRecipeBuilder (host): builds a shaped crafting recipe and its unlock advancement.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.Criterion;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class ShapedRecipeBuilder {
    private final RecipeCategory category;
    private final Item result;
    private final int count;
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, Item> key = new LinkedHashMap<>();
    private final Map<String, Criterion> criteria = new LinkedHashMap<>();

    public ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category;
        this.result = result.asItem();
        this.count = count;
    }

    public ShapedRecipeBuilder pattern(String row) {
        rows.add(row);
        return this;
    }

    public ShapedRecipeBuilder define(char symbol, ItemLike item) {
        key.put(symbol, item.asItem());
        return this;
    }

    public ShapedRecipeBuilder unlockedBy(String name, Criterion criterion) {
        criteria.put(name, criterion);
        return this;
    }

    /**
     * Does no checks here; Minecraft throws when no unlock criterion is given or when pattern rows
     * and key symbols do not match.
     */
    public void save(RecipeOutput output) {
        Identifier id = BuiltInRegistries.ITEM.getKey(result);
        JsonObject recipe = new JsonObject();
        recipe.addProperty("type", "minecraft:crafting_shaped");
        recipe.addProperty("category", category.craftingBookCategory());
        JsonObject keyJson = new JsonObject();
        key.forEach((symbol, item) -> keyJson.addProperty(String.valueOf(symbol), BuiltInRegistries.ITEM.getKey(item).toString()));
        recipe.add("key", keyJson);
        JsonArray pattern = new JsonArray();
        rows.forEach(pattern::add);
        recipe.add("pattern", pattern);
        JsonObject resultJson = new JsonObject();
        resultJson.addProperty("count", count);
        resultJson.addProperty("id", id.toString());
        recipe.add("result", resultJson);
        output.accept(id, category, recipe, advancement(id));
    }


    private JsonObject advancement(Identifier id) {
        JsonObject criteriaJson = new JsonObject();
        JsonObject recipeUnlocked = new JsonObject();
        recipeUnlocked.addProperty("recipe", id.toString());
        criteriaJson.add("has_the_recipe", new Criterion("minecraft:recipe_unlocked", recipeUnlocked).toJson());
        criteria.forEach((name, criterion) -> criteriaJson.add(name, criterion.toJson()));
        JsonArray anyOf = new JsonArray();
        criteriaJson.keySet().forEach(anyOf::add);
        JsonArray requirements = new JsonArray();
        requirements.add(anyOf);
        JsonObject rewards = new JsonObject();
        JsonArray recipes = new JsonArray();
        recipes.add(id.toString());
        rewards.add("recipes", recipes);
        JsonObject advancement = new JsonObject();
        advancement.addProperty("parent", "minecraft:recipes/root");
        advancement.add("criteria", criteriaJson);
        advancement.add("requirements", requirements);
        advancement.add("rewards", rewards);
        return advancement;
    }
}
