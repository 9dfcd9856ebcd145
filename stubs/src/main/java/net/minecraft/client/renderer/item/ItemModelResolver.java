// Stand-in for Minecraft's ItemModelResolver (host): reads an item's model definition
// (assets/<ns>/items/<path>.json) and computes the colour of each tint layer through the tint source types it names.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.color.item.ItemTintSources;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    public List<Integer> tintLayers(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String path = "/assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json";
        List<Integer> colours = new ArrayList<>();
        try (InputStream in = ItemModelResolver.class.getResourceAsStream(path)) {
            if (in == null) {
                return colours;
            }
            JsonObject model = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("model");
            if (model.has("tints")) {
                for (JsonElement tint : model.getAsJsonArray("tints")) {
                    JsonObject tintJson = tint.getAsJsonObject();
                    ItemTintSource source = ItemTintSources.get(Identifier.parse(tintJson.get("type").getAsString())).decode(tintJson);
                    // Tint sources get a null level and entity here, unlike in-game rendering,
                    // which passes the ones being drawn.
                    colours.add(source.calculate(stack, null, null));
                }
            }
        } catch (java.io.IOException ex) {
            throw new IllegalStateException("Unreadable item model " + path, ex);
        }
        return colours;
    }
}
