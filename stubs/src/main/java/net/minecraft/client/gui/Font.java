// Stand-in for Minecraft's Font (host): text is recorded, not measured or drawn.
package net.minecraft.client.gui;

public final class Font {
}
