// Stand-in for the llama.cpp / OpenAI-compatible chat server the mod talks to; it answers from each request.
package llmserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike a real OpenAI-compatible chat server, replies are built from the request text by fixed
 * rules rather than generated by a model, so the same system and user text always gets the same
 * reply.
 */
public final class LlmStandInServer {

    private static final Gson GSON = new Gson();
    private static final Pattern OPTION = Pattern.compile("(?m)^\\s*-\\s*id=([^:\\s]+)\\s*:\\s*(.*)$");
    private static final Pattern INTERACTION = Pattern.compile("interaction=([A-Za-z_]+)");
    private static final Pattern PAYLOAD = Pattern.compile("payload=(.*?)(?:;\\s*\\w+=|;?\\s*$)", Pattern.DOTALL);
    private static final Pattern NAME = Pattern.compile("named ([^.]+)\\.");

    private LlmStandInServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("LLM stand-in listening on http://localhost:" + server.getAddress().getPort()
                + "/v1/chat/completions");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", LlmStandInServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            boolean known = "/v1/chat/completions".equals(exchange.getRequestURI().getPath());
            if (!known || !"POST".equals(exchange.getRequestMethod())) {
                send(exchange, known ? 405 : 404, "{\"error\":\"" + (known ? "method not allowed" : "not found") + "\"}");
                return;
            }
            JsonObject request;
            try {
                request = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
                request.getAsJsonArray("messages").size();
            } catch (RuntimeException ex) {
                send(exchange, 400, "{\"error\":\"bad request\"}");
                return;
            }
            String system = "";
            String user = "";
            // Only the last system message and the last user message are kept; earlier turns and
            // assistant messages, which a real model would see, play no part in the reply.
            for (JsonElement e : request.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                String content = m.has("content") && !m.get("content").isJsonNull() ? m.get("content").getAsString() : "";
                String role = m.has("role") ? m.get("role").getAsString() : "";
                if (role.equals("system")) system = content;
                if (role.equals("user")) user = content;
            }
            List<String> words = new ArrayList<>(Arrays.asList(reply(system, user).trim().split("\\s+")));
            // Whitespace-separated words count as tokens here, where a real server counts
            // tokenizer tokens, so the cut point and the "length" finish reason fall elsewhere.
            int maxTokens = request.has("max_tokens") ? request.get("max_tokens").getAsInt() : Integer.MAX_VALUE;
            boolean cut = words.size() > maxTokens;
            String content = String.join(" ", cut ? words.subList(0, Math.max(0, maxTokens)) : words);

            Map<String, Object> choice = Map.of("index", 0, "finish_reason", cut ? "length" : "stop",
                    "message", Map.of("role", "assistant", "content", content));
            // The response carries no id, created time or usage counts, which OpenAI-compatible
            // servers include.
            JsonObject response = GSON.toJsonTree(Map.of("object", "chat.completion", "choices", List.of(choice))).getAsJsonObject();
            response.add("model", request.get("model"));
            send(exchange, 200, GSON.toJson(response));
        }
    }

    static String reply(String system, String user) {
        Matcher option = OPTION.matcher(user);
        List<String[]> options = new ArrayList<>();
        while (option.find()) {
            options.add(new String[] {option.group(1), option.group(2)});
        }
        if (!options.isEmpty()) {
            Set<String> context = words(OPTION.matcher(user).replaceAll(""));
            int best = -1;
            List<String> tied = new ArrayList<>();
            for (String[] o : options) {
                Set<String> shared = words(o[1]);
                shared.retainAll(context);
                if (shared.size() > best) tied.clear();
                if (shared.size() >= best) { best = shared.size(); tied.add(o[0]); }
            }
            return tied.get(Math.floorMod(user.hashCode(), tied.size()));
        }
        Matcher interaction = INTERACTION.matcher(user);
        Matcher payload = PAYLOAD.matcher(user);
        if (interaction.find() && payload.find()) {
            Matcher name = NAME.matcher(system);
            String who = name.find() ? name.group(1).trim() : "Pleeb";
            String type = interaction.group(1).toUpperCase();
            String said = payload.group(1).trim();
            String heard = said.isEmpty() || said.equals("null") ? who + " noticed your " + type.toLowerCase()
                    : who + " heard \"" + said + "\"";
            return heard + " (" + type.toLowerCase() + ") and answers: " + switch (type) {
                case "HIT" -> "Oi, watch your fists!";
                case "GIFT" -> "For me? I'll remember this.";
                case "GOSSIP" -> "Keep your voice down, friend.";
                case "OBSERVE", "EMOTE" -> "*raises an eyebrow*";
                default -> "Well, fancy that.";
            };
        }
        String[] first = user.trim().split("\\s+");
        String quoted = String.join(" ", Arrays.copyOf(first, Math.min(6, first.length)));
        return "You said \"" + quoted + (first.length > 6 ? "..." : "") + "\" and I am still thinking it over.";
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>();
        for (String w : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (w.length() > 2) words.add(w);
        }
        return words;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
