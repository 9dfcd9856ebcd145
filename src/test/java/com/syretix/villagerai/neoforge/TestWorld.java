package com.syretix.villagerai.neoforge;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.syretix.villagerai.neoforge.entity.PleebEntity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import llmserver.LlmStandInServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;

/**
 * The host's part for tests: each test class runs in its own JVM (surefire reuseForks=false), writes the mod's
 * server config pointing at the LLM stand-in on a free port, loads the mod as NeoForge would, and starts a world.
 */
public final class TestWorld {
    public static HttpServer llm;
    public static IEventBus modBus;

    public final MinecraftServer server;
    public final ServerLevel level;

    public TestWorld(Path worldDir) {
        server = new MinecraftServer(worldDir, 1234L);
        level = server.overworld();
        server.start();
    }

    public static IEventBus bootMod(Map<String, Object> settings) {
        try {
            llm = LlmStandInServer.start(0);
            Map<String, Object> config = new HashMap<>(settings);
            config.put("llmPort", llm.getAddress().getPort());
            Path configDir = Files.createDirectories(Path.of("config", "grunclevillagerai"));
            Files.writeString(configDir.resolve("server_config.json"), new Gson().toJson(config));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        modBus = ModLoader.loadMod(VillagerAiNeoForgeMod.class, Dist.CLIENT);
        return modBus;
    }

    public ServerPlayer player(String name, double x, double z) {
        ServerPlayer player = new ServerPlayer(level, name);
        player.setPos(x, 64, z);
        level.addFreshEntity(player);
        return player;
    }

    public PleebEntity pleeb(int x, int z) {
        return PleebRegistry.PLEEB_ENTITY.get().spawn(level, new BlockPos(x, 64, z), EntitySpawnReason.COMMAND);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    /** Ticks until the condition holds, giving asynchronous LLM calls time to answer. */
    public boolean tickUntil(BooleanSupplier condition, int maxTicks) {
        for (int i = 0; i < maxTicks && !condition.getAsBoolean(); i++) {
            server.tickServer();
            try {
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }
}
