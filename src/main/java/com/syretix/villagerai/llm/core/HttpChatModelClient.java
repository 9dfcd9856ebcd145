/*
 * Sends each chat request as one JSON POST to the chat-completions path under the configured
 * endpoint. It turns the first returned choice into a ChatResponse, marked truncated when the
 * server stopped because of length. The URI, model name and HttpClient are fixed at construction,
 * and each call builds its own request body.
 */
package com.syretix.villagerai.llm.core;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syretix.villagerai.llm.api.ChatMessage;
import com.syretix.villagerai.llm.api.ChatModelClient;
import com.syretix.villagerai.llm.api.ChatRequest;
import com.syretix.villagerai.llm.api.ChatResponse;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Talks to an OpenAI-compatible chat server (such as llama.cpp's) at
 * {@code endpoint + /v1/chat/completions}. Any failure is thrown as an unchecked exception.
 */
public class HttpChatModelClient implements ChatModelClient {

    private static final Gson GSON = new Gson();

    private final URI uri;
    private final String model;
    private final HttpClient httpClient;

    public HttpChatModelClient(String endpoint, String model) {
        // One trailing slash is dropped so the path is not doubled: both "base/" and "base" give
        // "base/v1/chat/completions".
        String base = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        this.uri = URI.create(base + "/v1/chat/completions");
        this.model = model;
        // Only connecting is limited here, to ten seconds; the two-minute limit on the whole
        // exchange is set on each request.
        this.httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    }

    @Override
    public ChatResponse complete(ChatRequest request) {
        JsonArray messages = new JsonArray();
        // The system prompt goes first as a system-role message and is left out entirely when
        // null.
        if (request.systemPrompt() != null) {
            messages.add(message("system", request.systemPrompt()));
        }
        for (ChatMessage m : request.messages()) {
            messages.add(message(m.role(), m.content()));
        }
        JsonObject body = new JsonObject();
        body.addProperty("model", model);
        body.add("messages", messages);
        body.addProperty("temperature", request.temperature());
        body.addProperty("max_tokens", request.maxTokens());

        HttpRequest httpRequest = HttpRequest.newBuilder(uri)
                .timeout(Duration.ofMinutes(2))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                .build();
        HttpResponse<String> response;
        try {
            response = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
        } catch (IOException ex) {
            throw new IllegalStateException("LLM request to " + uri + " failed: " + ex, ex);
        } catch (InterruptedException ex) {
            // The interrupt flag is restored before rethrowing, so callers further up can still
            // see it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("LLM request to " + uri + " interrupted", ex);
        }
        // Any status outside 200 to 299 fails: 404 divides to 4 and 503 to 5. The body is kept in
        // the message.
        if (response.statusCode() / 100 != 2) {
            throw new IllegalStateException("LLM server answered " + response.statusCode() + ": " + response.body());
        }
        // An empty choices array, a missing field or non-string content throws a runtime exception
        // here, which is rewrapped together with the raw body.
        try {
            JsonObject choice = GSON.fromJson(response.body(), JsonObject.class)
                    .getAsJsonArray("choices").get(0).getAsJsonObject();
            String content = choice.getAsJsonObject("message").get("content").getAsString();
            JsonElement finish = choice.get("finish_reason");
            // A missing or JSON-null finish_reason counts as not truncated.
            boolean truncated = finish != null && !finish.isJsonNull() && "length".equals(finish.getAsString());
            return new ChatResponse(content, truncated);
        } catch (RuntimeException ex) {
            throw new IllegalStateException("Unparsable LLM reply: " + response.body(), ex);
        }
    }

    private static JsonObject message(String role, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("role", role);
        m.addProperty("content", content);
        return m;
    }
}
