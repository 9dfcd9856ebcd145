/*
 * Generated maze layout: the spec it came from, entrance and goal points, floor and wall tile
 * sets, and chest nodes.
 */
package com.syretix.villagerai.api;

import java.util.List;
import java.util.Set;

public record MazeBlueprint(
        MazeSpec spec,
        MazePoint entrance,
        MazePoint goal,
        Set<MazePoint> floorTiles,
        Set<MazePoint> wallTiles,
        List<MazeChestNode> chestNodes
) {
}
