// Stand-in for Minecraft's GoalSelector (host): AI goals are not run here.
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
    public void addGoal(int priority, Goal goal) {
    }
}
