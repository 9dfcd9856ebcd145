/*
 * Checks that VillagerAiService hands an interaction event to the responder it was built with and
 * returns that responder's reply unchanged.
 */
package com.syretix.villagerai.core;

import com.syretix.villagerai.api.InteractionType;
import com.syretix.villagerai.api.VillagerInteractionEvent;
import com.syretix.villagerai.api.VillagerResponse;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class VillagerAiServiceTest {
    @Test
    void handleHandsTheEventToItsResponderAndReturnsItsAnswer() {
        List<VillagerInteractionEvent> seen = new ArrayList<>();
        VillagerResponse answer = new VillagerResponse("v1", "Hello!", List.of());
        // The responder lambda records each event it receives, so the test can show the service
        // called it exactly once, with the same event object.
        VillagerAiService service = new VillagerAiService(event -> {
            seen.add(event);
            return answer;
        });
        VillagerInteractionEvent event = new VillagerInteractionEvent(
                "v1", "p1", InteractionType.TALK, "hi", Instant.EPOCH, Map.of());

        assertSame(answer, service.handle(event));
        assertEquals(List.of(event), seen);
    }
}
