// Stand-in for Minecraft's EntityDataSerializer (host): names the value type of synced data.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
}
