package com.syretix.villagerai.llm.core;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.syretix.villagerai.llm.api.ChatMessage;
import com.syretix.villagerai.llm.api.ChatRequest;
import com.syretix.villagerai.llm.api.ChatResponse;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.*;

class HttpChatModelClientTest {

    /**
     * Fixes the temperature at 0.3 and sends a single user message, so each test only chooses the
     * system prompt, the user text and the token limit.
     */
    private static ChatRequest request(String system, String user, int maxTokens) {
        return new ChatRequest(system, List.of(new ChatMessage("user", user)), 0.3, maxTokens);
    }

    @Test
    void requestCarriesModelSystemPromptMessagesAndSettings() throws IOException {
        AtomicReference<String> body = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() to build the client's base URL.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/v1/chat/completions", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A finish_reason of "stop" must come back as a ChatResponse whose second field is
            // false, as the assertion below expects.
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
            // Stopping in finally frees the port even if complete throws; the body is inspected
            // only afterwards, because the handler stores it before it replies.
            recorder.stop(0);
        }
        JsonObject sent = new Gson().fromJson(body.get(), JsonObject.class);
        assertEquals("test-model", sent.get("model").getAsString());
        assertEquals(0.3, sent.get("temperature").getAsDouble());
        assertEquals(64, sent.get("max_tokens").getAsInt());
        JsonArray messages = sent.getAsJsonArray("messages");
        // The system prompt travels as the first message with role "system", so one user message
        // yields two messages in total.
        assertEquals(2, messages.size());
        assertEquals("system", messages.get(0).getAsJsonObject().get("role").getAsString());
        assertEquals("Be a Pleeb.", messages.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("user", messages.get(1).getAsJsonObject().get("role").getAsString());
        assertEquals("hello", messages.get(1).getAsJsonObject().get("content").getAsString());
    }
}
