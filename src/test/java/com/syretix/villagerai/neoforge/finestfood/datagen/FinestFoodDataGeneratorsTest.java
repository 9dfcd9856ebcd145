/*
 * Runs the mod's server data generation into a temporary folder and inspects the JSON it writes.
 * Each station block must get a crafting recipe and a loot table that drops the block itself. The
 * pot station's recipe and its unlock advancement, the axe and biome tags, a supply-cache chest
 * table and the global loot modifiers are then checked field by field.
 */
package com.syretix.villagerai.neoforge.finestfood.datagen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syretix.villagerai.neoforge.VillagerAiNeoForgeMod;
import com.syretix.villagerai.neoforge.finestfood.FinestFoodRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.data.event.GatherDataEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FinestFoodDataGeneratorsTest {
    @TempDir
    Path out;

    @Test
    void serverDataRunWritesRecipesTagsLootTablesAndLootModifiers() throws IOException {
        // Loading the mod and posting the Server event lets the mod register its providers;
        // runProviders then writes the files and returns their paths, which the recipe checks look
        // up.
        GatherDataEvent.Server event = ModLoader.loadMod(VillagerAiNeoForgeMod.class, Dist.CLIENT)
                .post(new GatherDataEvent.Server(out));
        List<Path> written = event.runProviders();
        Path data = out.resolve("data");
        // Registry keys give full "namespace:path" ids, and the list order matters: index 1 must
        // be the pot station, and the axe tag is compared to this list in order.
        List<String> stations = Stream.of(FinestFoodRegistry.TEST_KITCHEN_BLOCK, FinestFoodRegistry.POT_STATION_BLOCK,
                        FinestFoodRegistry.CUTTING_STATION_BLOCK, FinestFoodRegistry.SKILLET_STATION_BLOCK,
                        FinestFoodRegistry.OVEN_STATION_BLOCK, FinestFoodRegistry.FERMENT_STATION_BLOCK)
                .map(holder -> BuiltInRegistries.BLOCK.getKey(holder.get()).toString()).toList();
        for (String station : stations) {
            // Drops the namespace and colon, so "ns:name" becomes "name", the file name used for
            // the recipe and loot table.
            String path = station.substring(station.indexOf(':') + 1);
            assertTrue(written.contains(data.resolve("grunclevillagerai/recipe/" + path + ".json")), path);
            // The first entry of the first pool names the block's own id, so breaking a station
            // drops that station.
            assertEquals(station, read(data.resolve("grunclevillagerai/loot_table/blocks/" + path + ".json"))
                    .getAsJsonArray("pools").get(0).getAsJsonObject().getAsJsonArray("entries").get(0).getAsJsonObject().get("name").getAsString());
        }

        JsonObject pot = read(data.resolve("grunclevillagerai/recipe/finestfood_pot_station.json"));
        assertEquals("minecraft:crafting_shaped", pot.get("type").getAsString());
        // Pattern rows are compared in order; key B resolves to a cauldron, the middle of the
        // middle row.
        assertEquals(List.of("III", "CBC", "SSS"), strings(pot.getAsJsonArray("pattern")));
        assertEquals("minecraft:cauldron", pot.getAsJsonObject("key").get("B").getAsString());
        assertEquals(stations.get(1), pot.getAsJsonObject("result").get("id").getAsString());
        // The recipe unlock advancement sits under recipes/decorations and must have a
        // has_cauldron criterion.
        assertTrue(read(data.resolve("grunclevillagerai/advancement/recipes/decorations/finestfood_pot_station.json"))
                .getAsJsonObject("criteria").has("has_cauldron"));

        // Equality, not containment: the axe tag must list exactly the six stations in registry
        // order.
        assertEquals(stations, strings(read(data.resolve("minecraft/tags/block/mineable/axe.json")).getAsJsonArray("values")));
        // Entries beginning with "#" refer to another tag, here the forest biome tag.
        assertTrue(strings(read(data.resolve("grunclevillagerai/tags/worldgen/biome/wild_crops.json")).getAsJsonArray("values"))
                .contains("#minecraft:is_forest"));

        JsonObject common = read(data.resolve("grunclevillagerai/loot_table/chests/finestfood_supply_cache_common.json"));
        JsonObject pool = common.getAsJsonArray("pools").get(0).getAsJsonObject();
        JsonObject stew = pool.getAsJsonArray("entries").get(0).getAsJsonObject();
        // Rolls are read as a float, so a stored 2 or 2.0 both pass.
        assertEquals(2.0F, pool.get("rolls").getAsFloat());
        assertEquals("grunclevillagerai:mixed_stew_serving", stew.get("name").getAsString());
        assertEquals("minecraft:set_count", stew.getAsJsonArray("functions").get(0).getAsJsonObject().get("function").getAsString());

        // The pyramid modifier injects the advanced cache table; its first condition matches the
        // desert pyramid chest table and its second applies a 0.12 chance.
        JsonObject pyramid = read(data.resolve("grunclevillagerai/loot_modifiers/inject_supply_cache_desert_pyramid.json"));
        assertEquals("grunclevillagerai:chests/finestfood_supply_cache_advanced", pyramid.get("table").getAsString());
        JsonArray conditions = pyramid.getAsJsonArray("conditions");
        assertEquals("minecraft:chests/desert_pyramid", conditions.get(0).getAsJsonObject().get("loot_table_id").getAsString());
        assertEquals(0.12F, conditions.get(1).getAsJsonObject().get("chance").getAsFloat());
        // The global list must name exactly seven loot modifiers.
        assertEquals(7, read(data.resolve("neoforge/loot_modifiers/global_loot_modifiers.json")).getAsJsonArray("entries").size());
    }

    /**
     * Reads the whole file and requires a JSON object at the top, since Gson's getAsJsonObject
     * throws otherwise.
     */
    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Each element must be a JSON primitive, because getAsString throws on arrays and objects.
     */
    private static List<String> strings(JsonArray array) {
        return array.asList().stream().map(element -> element.getAsString()).toList();
    }
}
