/*
 * Holds generated reply text plus a flag marking cut-off output.
 */
package com.syretix.villagerai.llm.api;

public record ChatResponse(String content, boolean truncated) {
}
