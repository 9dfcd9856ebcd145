// Stand-in for Minecraft's Font (host): a placeholder; text is not measured or drawn.
package net.minecraft.client.gui;

public final class Font {
}
