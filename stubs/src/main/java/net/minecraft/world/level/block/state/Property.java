// Stand-in for Minecraft's block state Property (host): a named state value such as age or facing.
package net.minecraft.world.level.block.state;

public final class Property<T extends Comparable<T>> {
    private final String name;

    public Property(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
