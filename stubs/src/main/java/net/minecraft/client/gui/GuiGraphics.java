// Stand-in for Minecraft's GuiGraphics (host): one frame; records the text a screen would draw and allows one blur.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> text = new ArrayList<>();
    private boolean blurred;

    public int drawString(Font font, Component component, int x, int y, int color, boolean dropShadow) {
        text.add(component.getString());
        return x;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        // Fills are not kept.
    }

    public void blurBeforeThisStratum() {
        if (blurred) {
            throw new IllegalStateException("Can only blur once per frame");
        }
        blurred = true;
    }

    public List<String> drawnText() {
        return text;
    }
}
