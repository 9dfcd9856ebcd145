// Stand-in for Minecraft's ChatFormatting (host): the colours this mod styles text with.
package net.minecraft;

public enum ChatFormatting {
    AQUA, DARK_AQUA, GOLD, GRAY, GREEN, LIGHT_PURPLE, RED, YELLOW
}
