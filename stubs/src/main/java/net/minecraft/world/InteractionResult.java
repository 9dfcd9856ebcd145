// Stand-in for Minecraft's InteractionResult (host): the outcomes a use can report.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, TRY_WITH_EMPTY_HAND
}
