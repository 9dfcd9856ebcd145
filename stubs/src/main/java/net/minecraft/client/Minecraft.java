// Stand-in for Minecraft's client (host): holds the open screen and the font; nothing is drawn.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public Screen screen;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            // The real client sizes the screen to the window's scaled size; this stub always uses
            // 427 by 240.
            screen.init(427, 240);
        }
    }
}
