package com.syretix.villagerai.llm.core;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.syretix.villagerai.llm.api.ChatMessage;
import com.syretix.villagerai.llm.api.ChatRequest;
import com.syretix.villagerai.llm.api.ChatResponse;
import llmserver.LlmStandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.*;

class HttpChatModelClientTest {

    private HttpServer standIn;
    private String endpoint;

    @BeforeEach
    void startStandIn() throws IOException {
        standIn = LlmStandInServer.start(0);
        endpoint = "http://localhost:" + standIn.getAddress().getPort();
    }

    @AfterEach
    void stopStandIn() {
        standIn.stop(0);
    }

    private static ChatRequest request(String system, String user, int maxTokens) {
        return new ChatRequest(system, List.of(new ChatMessage("user", user)), 0.3, maxTokens);
    }

    @Test
    void requestCarriesModelSystemPromptMessagesAndSettings() throws IOException {
        AtomicReference<String> body = new AtomicReference<>();
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/v1/chat/completions", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"choices\":[{\"message\":{\"content\":\"ok\"},\"finish_reason\":\"stop\"}]}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        recorder.start();
        try {
            ChatResponse response = new HttpChatModelClient("http://127.0.0.1:" + recorder.getAddress().getPort(), "test-model")
                    .complete(request("Be a Pleeb.", "hello", 64));
            assertEquals(new ChatResponse("ok", false), response);
        } finally {
            recorder.stop(0);
        }
        JsonObject sent = new Gson().fromJson(body.get(), JsonObject.class);
        assertEquals("test-model", sent.get("model").getAsString());
        assertEquals(0.3, sent.get("temperature").getAsDouble());
        assertEquals(64, sent.get("max_tokens").getAsInt());
        JsonArray messages = sent.getAsJsonArray("messages");
        assertEquals(2, messages.size());
        assertEquals("system", messages.get(0).getAsJsonObject().get("role").getAsString());
        assertEquals("Be a Pleeb.", messages.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("user", messages.get(1).getAsJsonObject().get("role").getAsString());
        assertEquals("hello", messages.get(1).getAsJsonObject().get("content").getAsString());
    }

    @Test
    void standInAnswersFromTheRequestAndTruncatesAtMaxTokens() {
        HttpChatModelClient client = new HttpChatModelClient(endpoint, "test-model");
        String system = "You are a Minecraft Pleeb NPC named Bertha. Stay in character.";
        String user = "Style guide: short. interaction=TALK; payload=hello there; tags=none; memories=";

        ChatResponse full = client.complete(request(system, user, 4096));
        assertFalse(full.truncated());
        assertTrue(full.content().contains("Bertha heard \"hello there\""), full.content());
        assertTrue(full.content().contains("talk"), full.content());

        ChatResponse cut = client.complete(request(system, user, 3));
        assertTrue(cut.truncated());
        assertEquals("Bertha heard \"hello", cut.content());

        ChatResponse plain = client.complete(request(system, "Where is the nearest blacksmith in this village?", 4096));
        assertFalse(plain.truncated());
        assertTrue(plain.content().contains("\"Where is the nearest blacksmith in..."), plain.content());
    }

    @Test
    void optionsPromptGetsOneOfTheOfferedIds() {
        HttpChatModelClient client = new HttpChatModelClient(endpoint, "test-model");
        String options = "\n\nChoose the most fitting skin:\n\n"
                + "- id=skin_farmer: Sunburnt farmer in overalls\n"
                + "- id=skin_knight: Armoured knight with a sword\n"
                + "- id=skin_witch: Old witch in a pointed hat\n";
        String knightly = "Pleeb name: Ser Bob\nTraits: knight, sword" + options;
        assertEquals("skin_knight", client.complete(request("Pick a skin.", knightly, 64)).content());
        String chosen = client.complete(request("Pick a skin.", "Pleeb name: Zed" + options, 64)).content();
        assertTrue(List.of("skin_farmer", "skin_knight", "skin_witch").contains(chosen), chosen);
    }

    @Test
    void failuresThrowUncheckedExceptions() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ChatRequest request = request("sys", "hello", 16);
        assertThrows(RuntimeException.class, () -> new HttpChatModelClient("http://localhost:" + closedPort, "m").complete(request));
        assertThrows(RuntimeException.class, () -> new HttpChatModelClient(endpoint + "/missing", "m").complete(request));
    }
}
