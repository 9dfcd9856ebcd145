// Stand-in for Minecraft's CameraRenderState (host): handed to renderers; nothing here reads the camera.
package net.minecraft.client.renderer.state;

public class CameraRenderState {
}
