/*
 * Immutable integer coordinate pair (x, z) used for maze tiles, entrances, goals and chests.
 */
package com.syretix.villagerai.api;

public record MazePoint(int x, int z) {
}
