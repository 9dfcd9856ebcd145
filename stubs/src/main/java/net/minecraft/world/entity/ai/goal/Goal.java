// Stand-in for Minecraft's Goal (host): AI goals are neither kept nor run.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
