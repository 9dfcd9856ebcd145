/*
 * Carries the system prompt, message list, sampling temperature and token limit together.
 */
package com.syretix.villagerai.llm.api;

import java.util.List;

public record ChatRequest(String systemPrompt, List<ChatMessage> messages, double temperature, int maxTokens) {
}
