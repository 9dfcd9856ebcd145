/*
 * Draws the station's container screen from flat filled rectangles and a column of text rows,
 * without a texture. The background pass paints a panel and a progress bar sized from the menu's
 * progress value. The label pass asks the menu for each summary string on every frame, so the
 * screen keeps no state of its own and always shows what the menu currently reports.
 */
package com.syretix.villagerai.neoforge.finestfood.client;

import com.syretix.villagerai.neoforge.finestfood.FinestFoodStationMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class FinestFoodStationScreen extends AbstractContainerScreen<FinestFoodStationMenu> {
    public FinestFoodStationScreen(FinestFoodStationMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // This size is what the base class centres on to set leftPos/topPos; the bar track below
        // relies on the 176 width to leave an 8-pixel margin on each side.
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        guiGraphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xCC1F1B18);
        // Bar track, 160 pixels wide and 4 tall, drawn before the fill so the filled part covers
        // it from the left.
        guiGraphics.fill(x + 8, y + 18, x + 168, y + 22, 0xFF3A342E);
        // Scales progress by 1.6 so 100 fills the 160-pixel track: 50 gives 80 pixels, and 37
        // gives 59 after truncation. The clamp keeps values below 0 or above 100 inside the track.
        int barWidth = (int) Math.max(0, Math.min(160, this.menu.progressPercent() * 1.6F));
        if (barWidth > 0) {
            guiGraphics.fill(x + 8, y + 18, x + 8 + barWidth, y + 22, 0xFF59B35A);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // These coordinates are relative to the panel's top-left corner; the rows below step down
        // 12 pixels from y 30 to y 150, inside the 166-pixel height.
        guiGraphics.drawString(this.font, this.title, 8, 6, 0xE6DCC8, false);
        guiGraphics.drawString(this.font, Component.translatable("grunclevillagerai.finestfood.screen.pending", this.menu.pendingCount()), 8, 30, 0xD3C6AA, false);
        guiGraphics.drawString(this.font, Component.translatable("grunclevillagerai.finestfood.screen.progress", this.menu.progressPercent()), 8, 42, 0xD3C6AA, false);
        // The ready/not-ready word is itself a translatable component passed as the argument, so
        // it is localized before being inserted.
        guiGraphics.drawString(this.font, Component.translatable("grunclevillagerai.finestfood.screen.output", this.menu.hasOutput() ? Component.translatable("grunclevillagerai.finestfood.state.ready") : Component.translatable("grunclevillagerai.finestfood.state.not_ready")), 8, 54, 0xD3C6AA, false);
        guiGraphics.drawString(this.font, Component.translatable("grunclevillagerai.finestfood.screen.tracking", this.menu.trackedDishPathOrUnknown()), 8, 66, 0xD3C6AA, false);
        guiGraphics.drawString(this.font, Component.translatable("grunclevillagerai.finestfood.screen.pending_items", this.menu.pendingIngredientSummary()), 8, 78, 0xB8AA8E, false);
        guiGraphics.drawString(this.font, Component.translatable("grunclevillagerai.finestfood.screen.missing", this.menu.trackedMissingSummary()), 8, 90, 0xB8AA8E, false);
        guiGraphics.drawString(this.font, Component.translatable("grunclevillagerai.finestfood.screen.suggestions", this.menu.suggestionsSummary()), 8, 102, 0xB8AA8E, false);
        guiGraphics.drawString(this.font, Component.translatable("grunclevillagerai.finestfood.screen.target_cook", this.menu.targetCookSummary()), 8, 114, 0xB8AA8E, false);
        guiGraphics.drawString(this.font, Component.translatable("grunclevillagerai.finestfood.screen.target_health", this.menu.targetHealthSummary()), 8, 126, 0xB8AA8E, false);
        guiGraphics.drawString(this.font, Component.translatable("grunclevillagerai.finestfood.screen.target_effects", this.menu.targetEffectsSummary()), 8, 138, 0xB8AA8E, false);
        guiGraphics.drawString(this.font, Component.translatable("grunclevillagerai.finestfood.screen.tip_shift"), 8, 150, 0x8F846F, false);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The base pass draws background, slots and labels first, so the tooltip drawn afterwards
        // sits on top of them.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }
}
