/*
 * Hosts the mod for tests. bootMod clears and rewrites the config directory, starts an HTTP relay
 * in front of LlmStandInServer and loads the mod; each TestWorld instance owns one server and its
 * overworld, built on a given directory. The relay parses every request the mod sends and appends
 * it to llmRequests before answering, so prompts() can read the user prompt of each call
 * afterwards. The handler reads llmDown and llmReply on each request, so a test can change the
 * relay's answer at any moment.
 */
package com.syretix.villagerai.neoforge;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syretix.villagerai.neoforge.entity.PleebEntity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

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
 * The host's part for tests. Each test class runs in its own JVM (surefire reuseForks=false): it writes the mod's
 * config files, starts the LLM stand-in behind a recording relay on free ports, and loads the mod as NeoForge would.
 */
public final class TestWorld {
    /** Chat completion requests the mod sent, in order. */
    public static final List<JsonObject> llmRequests = new CopyOnWriteArrayList<>();
    /** When set, the relay answers this content instead of the stand-in. */
    public static volatile String llmReply;
    /** When set, the relay answers 503, as an LLM server that is down. */
    public static volatile boolean llmDown;
    /**
     * Set by the most recent bootMod call and shared by every world in the JVM.
     */
    public static IEventBus modBus;

    public final MinecraftServer server;
    public final ServerLevel level;
    public final Path database;

    public TestWorld(Path worldDir) {
        server = new MinecraftServer(worldDir, 1234L);
        level = server.overworld();
        // The database file sits inside the world directory, so a temporary directory for each
        // test also gives each world its own store.
        database = worldDir.resolve("grunclevillagerai.db");
        server.start();
    }

    public static IEventBus bootMod(Map<String, Object> settings) {
        return bootMod(settings, Map.of());
    }

    /** Writes server_config.json (settings plus the relay's port) and the given config files, then loads the mod. */
    public static IEventBus bootMod(Map<String, Object> settings, Map<String, String> configFiles) {
        try {
            // config is resolved against the working directory, so leftovers from an earlier boot
            // are removed first.
            Path config = Path.of("config");
            if (Files.exists(config)) {
                try (Stream<Path> old = Files.walk(config)) {
                    // Files.walk lists a directory before its contents; reverse order deletes
                    // children first, because File.delete fails on a directory that is not empty.
                    old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
            // The settings are copied into a HashMap because callers pass Map.of, which is
            // immutable; llmPort then overwrites any value the caller gave.
            Map<String, Object> server = new HashMap<>(settings);
            server.put("llmPort", startLlmRelay());
            Files.createDirectories(config.resolve("grunclevillagerai"));
            Files.writeString(config.resolve("grunclevillagerai/server_config.json"), new Gson().toJson(server));
            for (Map.Entry<String, String> file : configFiles.entrySet()) {
                // Keys are paths under config, such as
                // grunclevillagerai/finestfood/runtime_config.json, and their parent directories
                // are created before each file is written.
                Files.createDirectories(config.resolve(file.getKey()).getParent());
                Files.writeString(config.resolve(file.getKey()), file.getValue());
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        // All files are written before this call, so they are in place when the mod loads.
        modBus = ModLoader.loadMod(VillagerAiNeoForgeMod.class, Dist.CLIENT);
        return modBus;
    }

    private static int startLlmRelay() throws IOException {
        // Port 0 asks the OS for a free port, both for LlmStandInServer and for the relay; the
        // relay's port is the one written into the config.
        String standIn = "http://localhost:" + LlmStandInServer.start(0).getAddress().getPort();
        HttpClient client = HttpClient.newHttpClient();
        HttpServer relay = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        relay.createContext("/", exchange -> {
            // try-with-resources closes the exchange after each request, on the 503, canned-reply
            // and forwarding paths alike.
            try (exchange) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // Each request is recorded before the answer is chosen, so calls made while
                // llmDown is set still show up in llmRequests and prompts().
                llmRequests.add(new Gson().fromJson(body, JsonObject.class));
                // llmDown takes priority over llmReply; when neither is set, the request is
                // forwarded.
                if (llmDown) {
                    reply(exchange, 503, "{\"error\":\"down\"}");
                } else if (llmReply != null) {
                    // Gson.toJson turns llmReply into a quoted, escaped JSON string, so any text
                    // fits into the content field of the chat completion body.
                    reply(exchange, 200, "{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":"
                            + new Gson().toJson(llmReply) + "},\"finish_reason\":\"stop\"}]}");
                } else {
                    // getRequestURI keeps the path and query, so the same body reaches the same
                    // endpoint on LlmStandInServer, and its status and body are passed back
                    // unchanged.
                    HttpResponse<String> answer = client.send(HttpRequest.newBuilder(URI.create(standIn + exchange.getRequestURI()))
                            .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
                    reply(exchange, answer.statusCode(), answer.body());
                }
            } catch (InterruptedException ex) {
                // Restores the interrupt flag; no response is sent on this path before the
                // exchange closes.
                Thread.currentThread().interrupt();
            }
        });
        relay.start();
        return relay.getAddress().getPort();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The header carries the UTF-8 byte length, not the character count, and it must be sent
        // before the body is written.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** The user prompt of each request, in order. */
    public static List<String> prompts() {
        // Takes the content of the last message in each request; for example, a [system, user]
        // message list yields the user text.
        return llmRequests.stream().map(r -> {
            var messages = r.getAsJsonArray("messages");
            return messages.get(messages.size() - 1).getAsJsonObject().get("content").getAsString();
        }).toList();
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
        // Runs the ticks back to back on the calling thread with no pause, unlike tickUntil.
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    /** Ticks until the condition holds, giving asynchronous LLM calls time to answer. */
    public boolean tickUntil(BooleanSupplier condition, int maxTicks) {
        // The condition is checked before each tick, so a condition that already holds costs no
        // ticks. The final recheck returns true if it held in time and false after maxTicks ticks,
        // which is at most maxTicks x 5 ms of sleep.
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

    public static List<String> lines(ServerPlayer player) {
        // Plain text of each chat message the player received, in the order receivedMessages gives
        // them.
        return player.receivedMessages().stream().map(c -> c.getString()).toList();
    }
}
