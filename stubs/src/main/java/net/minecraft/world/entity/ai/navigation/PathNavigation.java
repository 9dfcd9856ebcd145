// Stand-in for Minecraft's PathNavigation (host): records where a mob was sent and moves it there over ticks.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private static final double BLOCKS_PER_TICK = 0.25;
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always reports success; tick then moves straight at the point without pathfinding, where the
     * game can fail to find a path.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public Vec3 getTarget() {
        return target;
    }

    public void tick() {
        if (target == null) {
            return;
        }
        double dx = target.x() - mob.getX(), dy = target.y() - mob.getY(), dz = target.z() - mob.getZ();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = BLOCKS_PER_TICK * speed;
        if (distance <= step) {
            mob.setPos(target.x(), target.y(), target.z());
            target = null;
        } else {
            mob.setPos(mob.getX() + dx / distance * step, mob.getY() + dy / distance * step, mob.getZ() + dz / distance * step);
        }
    }
}
