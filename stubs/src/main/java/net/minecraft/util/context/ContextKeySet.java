// Stand-in for Minecraft's ContextKeySet (host): names the context parameters a loot table is used with.
package net.minecraft.util.context;

import java.util.Set;

public record ContextKeySet(Set<String> required) {
}
