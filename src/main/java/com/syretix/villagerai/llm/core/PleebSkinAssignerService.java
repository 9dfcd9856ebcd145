package com.syretix.villagerai.llm.core;

import com.syretix.villagerai.llm.api.ChatMessage;
import com.syretix.villagerai.llm.api.ChatModelClient;
import com.syretix.villagerai.llm.api.ChatRequest;
import com.syretix.villagerai.llm.api.ChatResponse;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * Asks the LLM which skin from the candidate list best fits a Pleeb's name,
 * gender and traits, then delivers the result on an executor thread.
 */
public class PleebSkinAssignerService {

    private static final Logger LOGGER = Logger.getLogger(PleebSkinAssignerService.class.getName());

    private static final String SYSTEM_PROMPT =
            "You are assigning a visual skin (appearance) to a Minecraft NPC called a Pleeb. "
            + "You will be given a list of candidate skin options with their id and description. "
            + "Reply with ONLY the skin id of the best match — no explanation, no punctuation, nothing else.";

    private final ChatModelClient llmClient;
    private final Executor executor;

    public PleebSkinAssignerService(ChatModelClient llmClient) {
        this(llmClient, Executors.newVirtualThreadPerTaskExecutor());
    }

    public PleebSkinAssignerService(ChatModelClient llmClient, Executor executor) {
        this.llmClient = llmClient;
        this.executor = executor;
    }

    /**
     * Candidate skin entry: id and a human-readable description.
     */
    public record SkinCandidate(String id, String displayName) {}

    /**
     * Asynchronously asks the LLM to choose a skin for the named Pleeb.
     *
     * <p>The result is always delivered once: either the chosen skin id or {@code fallbackId}
     * on any failure.
     *
     * @param pleebName   display name of the Pleeb
     * @param gender      gender label of the Pleeb
     * @param traitSummary trait labels, may be empty
     * @param candidates  available skin candidates to choose from
     * @param fallbackId  skin id to use if the LLM fails
     * @param onResult    called on an executor thread with the chosen skin id
     */
    public CompletableFuture<Void> assignAsync(
            String pleebName,
            String gender,
            String traitSummary,
            List<SkinCandidate> candidates,
            String fallbackId,
            Consumer<String> onResult) {

        // Any exception from callLlm, including a null reply content or null traits, yields
        // fallbackId. onResult runs on the executor thread.
        return CompletableFuture.runAsync(() -> {
            String chosen;
            try {
                chosen = callLlm(pleebName, gender, traitSummary, candidates, fallbackId);
            } catch (Exception ex) {
                LOGGER.warning("PleebSkinAssignerService failed for " + pleebName + ": " + ex.getMessage());
                chosen = fallbackId;
            }
            onResult.accept(chosen);
        }, executor);
    }

    private String callLlm(String name, String gender, String traits,
                           List<SkinCandidate> candidates, String fallback) {
        StringBuilder options = new StringBuilder();
        for (SkinCandidate c : candidates) {
            options.append("- id=").append(c.id()).append(": ").append(c.displayName()).append('\n');
        }

        String userMsg = "Pleeb name: " + name
                + "\nGender: " + gender
                + (traits.isEmpty() ? "" : "\nTraits: " + traits)
                + "\n\nChoose the most fitting skin from the options below. "
                + "Reply with ONLY the id value (no prefix, no description):\n\n"
                + options;

        // Low temperature for a near-deterministic pick from a fixed list.
        ChatRequest request = new ChatRequest(
                SYSTEM_PROMPT,
                List.of(new ChatMessage("user", userMsg)),
                0.3,
                4096
        );

        ChatResponse response = llmClient.complete(request);
        // Lowercased for matching; the returned id keeps the candidate's own casing.
        String raw = response.content().trim().toLowerCase();

        // Strip any accidental "id=" prefix
        raw = raw.replaceFirst("^id=", "").strip();

        // Exact match first
        for (SkinCandidate c : candidates) {
            // Exact matches are tried across the whole list before any substring match. A reply of
            // "farmer_2" therefore picks farmer_2 even when "farmer" is listed first.
            if (c.id().equalsIgnoreCase(raw)) return c.id();
        }
        // Substring / contains match (an empty reply would match every id)
        if (!raw.isEmpty()) {
            for (SkinCandidate c : candidates) {
                // The first candidate in list order wins, so a reply like "the baker" maps to
                // "baker".
                if (raw.contains(c.id().toLowerCase()) || c.id().toLowerCase().contains(raw)) return c.id();
            }
        }

        LOGGER.fine("LLM skin pick '" + raw + "' not matched — using fallback for " + name);
        // An empty candidate list also ends here.
        return fallback;
    }
}
