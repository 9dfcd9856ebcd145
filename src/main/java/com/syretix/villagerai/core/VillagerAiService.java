/*
 * Thin entry point: the constructor rejects a null responder, and each handle call passes the
 * interaction event straight to it and returns its response unchanged.
 */
package com.syretix.villagerai.core;

import com.syretix.villagerai.api.InteractionResponder;
import com.syretix.villagerai.api.VillagerInteractionEvent;
import com.syretix.villagerai.api.VillagerResponse;

import java.util.Objects;

public class VillagerAiService {
    private final InteractionResponder responder;

    public VillagerAiService(InteractionResponder responder) {
        this.responder = Objects.requireNonNull(responder, "responder");
    }

    public VillagerResponse handle(VillagerInteractionEvent event) {
        return responder.respond(event);
    }
}
