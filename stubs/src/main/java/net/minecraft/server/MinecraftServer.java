// Stand-in for Minecraft's server (host): one overworld, a task queue run at the next tick,
// and the start/stop events NeoForge posts.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    private final Path worldPath;
    private final ServerLevel overworld;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(Path worldPath, long seed) {
        this.worldPath = worldPath;
        this.overworld = new ServerLevel(Level.OVERWORLD, seed);
    }

    /**
     * Only ServerStartedEvent is posted; a NeoForge server first posts the about-to-start and
     * starting events too.
     */
    public void start() {
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * Only ServerStoppingEvent is posted; Minecraft's shutdown also saves the levels and then
     * posts ServerStoppedEvent.
     */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.id()).normalize();
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer() {
        List<Runnable> due = new ArrayList<>();
        for (Runnable task; (task = tasks.poll()) != null; ) {
            due.add(task);
        }
        due.forEach(Runnable::run);
        overworld.tick();
    }
}
