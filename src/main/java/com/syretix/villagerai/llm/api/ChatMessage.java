/*
 * Immutable pairing of a chat role label with its message text.
 */
package com.syretix.villagerai.llm.api;

public record ChatMessage(String role, String content) {
}
