// Stand-in for Minecraft's EntityRenderState (host): the host reads nothing from it.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
}
