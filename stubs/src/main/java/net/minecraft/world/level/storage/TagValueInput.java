// Stand-in for Minecraft's TagValueInput (host): a ValueInput that reads a CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public final class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * Takes only the tag here; Minecraft also needs a problem reporter and registry lookup.
     */
    public static ValueInput create(CompoundTag tag) {
        return new TagValueInput(tag);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return tag.getString(key).orElse(fallback);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return tag.getInt(key).orElse(fallback);
    }

    @Override
    public double getDoubleOr(String key, double fallback) {
        return tag.getDouble(key).orElse(fallback);
    }
}
