// Stand-in for Minecraft's RecipeOutput (host): receives each built recipe and its unlock advancement as JSON.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;

import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface RecipeOutput {
    void accept(Identifier id, RecipeCategory category, JsonObject recipe, JsonObject advancement);
}
