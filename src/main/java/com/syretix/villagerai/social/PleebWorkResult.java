/*
 * Record grouping a work outcome's career, task, summary, two counts and tags.
 */
package com.syretix.villagerai.social;

import java.util.Map;

public record PleebWorkResult(String primaryCareer, String taskType, String summary, int pendingLogistics, int stockpileUnits, Map<String, String> tags) {
}
