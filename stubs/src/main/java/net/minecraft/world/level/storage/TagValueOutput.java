// Stand-in for Minecraft's TagValueOutput (host): a ValueOutput that builds a CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public final class TagValueOutput implements ValueOutput {
    private final CompoundTag tag = new CompoundTag();

    /**
     * Takes no problem reporter here, unlike Minecraft's.
     */
    public static TagValueOutput createWithoutContext() {
        return new TagValueOutput();
    }

    @Override
    public void putString(String key, String value) {
        tag.putString(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        tag.putDouble(key, value);
    }

    public CompoundTag buildResult() {
        return tag.copy();
    }
}
