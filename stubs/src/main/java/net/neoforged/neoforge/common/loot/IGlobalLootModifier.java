// Stand-in for NeoForge's IGlobalLootModifier (host): a global loot modifier, as written in its JSON file.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonObject;

public interface IGlobalLootModifier {
    JsonObject toJson();
}
