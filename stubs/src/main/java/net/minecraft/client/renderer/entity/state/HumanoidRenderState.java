// Stand-in for Minecraft's HumanoidRenderState (host).
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends EntityRenderState {
}
