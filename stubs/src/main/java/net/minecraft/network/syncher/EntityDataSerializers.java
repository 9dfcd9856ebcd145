// Stand-in for Minecraft's EntityDataSerializers (host).
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    /**
     * Only a string serializer exists here, unlike Minecraft's many.
     */
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>();

    private EntityDataSerializers() {
    }
}
