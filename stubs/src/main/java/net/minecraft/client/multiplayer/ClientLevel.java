// Stand-in for Minecraft's ClientLevel (host): only passed as a type here.
package net.minecraft.client.multiplayer;

public final class ClientLevel {
}
