/*
 * Pluggable maze builder that reports the maze type it handles and turns a spec into a blueprint.
 */
package com.syretix.villagerai.api;

public interface MazeGenerator {
    MazeType type();

    MazeBlueprint generate(MazeSpec spec);
}
