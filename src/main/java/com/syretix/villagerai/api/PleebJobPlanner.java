/*
 * Produces the list of job tasks for one Pleeb from its profile at a given instant.
 */
package com.syretix.villagerai.api;

import java.time.Instant;
import java.util.List;

public interface PleebJobPlanner {
    List<PleebJobTask> plan(String pleebId, PleebJobProfile profile, Instant now);
}
