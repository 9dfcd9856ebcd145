/*
 * Contract for sending one chat request and receiving its completion.
 */
package com.syretix.villagerai.llm.api;

public interface ChatModelClient {
    ChatResponse complete(ChatRequest request);
}
