// Stand-in for Minecraft's GuiGraphics (host): records the text a screen would draw.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> text = new ArrayList<>();

    public int drawString(Font font, Component component, int x, int y, int color, boolean dropShadow) {
        text.add(component.getString());
        return x;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        // Fills are not kept.
    }

    public List<String> drawnText() {
        return text;
    }
}
