/*
 * Places a chest at one maze point, tagged with a free-form role string.
 */
package com.syretix.villagerai.api;

public record MazeChestNode(MazePoint point, String role) {
}
