package com.syretix.villagerai.llm.core;

import com.syretix.villagerai.api.InteractionResponder;
import com.syretix.villagerai.api.VillagerInteractionEvent;
import com.syretix.villagerai.api.VillagerResponse;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * Wraps an {@link InteractionResponder} with per-Pleeb async dispatch,
 * cooldown, and request deduplication so the LLM is never called concurrently
 * for the same NPC.
 */
public class AsyncInteractionResponder {

    private static final Logger LOGGER = Logger.getLogger(AsyncInteractionResponder.class.getName());

    /** Default minimum gap between successive API calls for the SAME Pleeb, in milliseconds. */
    public static final long DEFAULT_COOLDOWN_MS = 4_000L;

    private final InteractionResponder delegate;
    private final Executor executor;
    private final long cooldownMillis;

    /** Last time (epoch ms) a real API call was made for each pleeb. */
    private final Map<String, AtomicLong> lastCallTime = new ConcurrentHashMap<>();
    /** Prevents duplicate in-flight calls for the same pleeb. */
    private final Map<String, Boolean> inflight = new ConcurrentHashMap<>();

    public AsyncInteractionResponder(InteractionResponder delegate) {
        this(delegate, DEFAULT_COOLDOWN_MS);
    }

    public AsyncInteractionResponder(InteractionResponder delegate, long cooldownMillis) {
        this(delegate, cooldownMillis, Executors.newVirtualThreadPerTaskExecutor());
    }

    public AsyncInteractionResponder(InteractionResponder delegate, long cooldownMillis, Executor executor) {
        this.delegate = delegate;
        this.cooldownMillis = cooldownMillis;
        this.executor = executor;
    }

    /**
     * Asynchronously responds to the given event. On success the result is passed to
     * {@code onResult} on the executor thread.
     *
     * <p>If the Pleeb is still on cooldown or has an in-flight call, the event is
     * not sent to the LLM; {@code onResult} immediately receives an empty response
     * flagged {@code rate_limited} or {@code busy}.
     *
     * @param event    the interaction event to respond to
     * @param onResult callback invoked with the result
     * @return a future that completes once the response is computed (or dropped)
     */
    public CompletableFuture<Void> respondAsync(VillagerInteractionEvent event, Consumer<VillagerResponse> onResult) {
        String pleebId = event.villagerId();

        // Drop if still on cooldown
        long now = System.currentTimeMillis();
        // A Pleeb seen for the first time starts at time 0, so its first call always passes the
        // cooldown check.
        AtomicLong lastTime = lastCallTime.computeIfAbsent(pleebId, k -> new AtomicLong(0));
        // With a 4000 ms cooldown, an event at 10000 after a call at 7000 (gap 3000) is dropped.
        // Drops don't restamp the time, so they never extend the cooldown.
        if (now - lastTime.get() < cooldownMillis) {
            // Drop callbacks run synchronously on the caller's thread, not on the executor.
            onResult.accept(new VillagerResponse(pleebId, "", List.of("rate_limited")));
            return CompletableFuture.completedFuture(null);
        }

        // Drop if already in-flight
        if (inflight.putIfAbsent(pleebId, Boolean.TRUE) != null) {
            onResult.accept(new VillagerResponse(pleebId, "", List.of("busy")));
            return CompletableFuture.completedFuture(null);
        }

        // Stamp the call time before dispatching
        lastTime.set(now);

        // Cooldown counts from dispatch, not completion. A slow call still blocks the next one
        // through the in-flight flag until it finishes.
        return CompletableFuture.runAsync(() -> {
            try {
                VillagerResponse response = delegate.respond(event);
                onResult.accept(response);
            } catch (Exception ex) {
                LOGGER.warning("Async LLM call failed for pleeb=" + pleebId + ": " + ex);
                // An exception thrown by onResult itself also lands here, so onResult can be
                // called a second time with llm_error.
                onResult.accept(new VillagerResponse(pleebId, "", List.of("llm_error")));
            } finally {
                // Cleared on success and failure alike; without this the Pleeb would answer busy
                // forever.
                inflight.remove(pleebId);
            }
        }, executor);
    }

    /**
     * Convenience method — fires and forgets, discards the result.
     */
    public void fireAndForget(VillagerInteractionEvent event) {
        // Drops still run the no-op callback; the returned future is discarded.
        respondAsync(event, r -> {});
    }
}
