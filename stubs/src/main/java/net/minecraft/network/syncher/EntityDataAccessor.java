// Stand-in for Minecraft's EntityDataAccessor (host): a key into an entity's synced data.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
