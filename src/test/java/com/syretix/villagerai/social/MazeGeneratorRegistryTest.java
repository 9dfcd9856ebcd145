/*
 * Generates a maze of every MazeType and checks its geometry: floor and walls do not overlap,
 * every floor tile is fenced in, and every logical cell is reachable from the entrance. The goal
 * must lie at the greatest distance and every chest in a dead-end cell. It also checks that one
 * spec always gives the same blueprint and that another seed changes the floor. Tiles map to
 * logical cells by integer division by W, and distances come from a breadth-first search over
 * those cells.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.MazeBlueprint;
import com.syretix.villagerai.api.MazeChestNode;
import com.syretix.villagerai.api.MazePoint;
import com.syretix.villagerai.api.MazeSpec;
import com.syretix.villagerai.api.MazeType;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MazeGeneratorRegistryTest {
    private static final int W = 4; // hallway width = block stride of one logical cell

    @ParameterizedTest
    @EnumSource(MazeType.class)
    void generatesEnclosedConnectedMazeWithGoalFarthestFromEntrance(MazeType type) {
        MazeGeneratorRegistry registry = new MazeGeneratorRegistry();
        // W must match the hallway width given here, or the cell mapping below breaks. Only the
        // final value, 42L, is changed later to test that another seed gives another layout.
        MazeSpec spec = new MazeSpec(type, 41, W, 4, 0.0, 0.35, 42L);
        MazeBlueprint maze = registry.generate(spec);
        Set<MazePoint> floor = maze.floorTiles();

        assertTrue(floor.contains(maze.entrance()), "entrance on floor");
        assertTrue(floor.contains(maze.goal()), "goal on floor");
        assertTrue(Collections.disjoint(floor, maze.wallTiles()));
        // Any side neighbour of a floor tile that is neither floor nor wall would be an opening
        // out of the maze.
        for (MazePoint p : floor) {
            for (MazePoint n : neighbours(p)) {
                assertTrue(floor.contains(n) || maze.wallTiles().contains(n), "floor is walled in at " + n);
            }
        }

        // Logical cells: every floor tile of a cell shares (x / W, z / W).
        Set<MazePoint> cells = floor.stream().map(p -> new MazePoint(p.x() / W, p.z() / W)).collect(Collectors.toSet());
        // For example, with W = 4 the tile (9, 5) belongs to cell (2, 1).
        Map<MazePoint, Integer> dist = distances(cells, new MazePoint(maze.entrance().x() / W, maze.entrance().z() / W));
        // The search records only cells it reaches, so equal sizes prove the cells form one
        // connected region.
        assertEquals(cells.size(), dist.size(), "every cell reachable from the entrance");
        // The goal's distance must equal the maximum; other cells may tie with it.
        assertEquals(Collections.max(dist.values()), dist.get(new MazePoint(maze.goal().x() / W, maze.goal().z() / W)));

        List<MazeChestNode> chests = maze.chestNodes();
        // Only the first five chest roles are checked, and in this order.
        assertEquals(List.of("DEPOT", "BUILDER", "DECOY", "TREASURE", "DEPOT"),
                chests.stream().limit(5).map(MazeChestNode::role).toList());
        for (MazeChestNode chest : chests) {
            MazePoint cell = new MazePoint(chest.point().x() / W, chest.point().z() / W);
            assertTrue(floor.contains(chest.point()));
            // A dead end is a cell with exactly one side neighbour among the maze's cells.
            assertEquals(1, neighbours(cell).stream().filter(cells::contains).count(), "chest at a dead end");
        }

        // Record equality over the whole blueprint, so generation must be deterministic for a
        // given spec.
        assertEquals(maze, registry.generate(spec));
        assertNotEquals(floor, registry.generate(new MazeSpec(type, 41, W, 4, 0.0, 0.35, 43L)).floorTiles());
    }

    private static List<MazePoint> neighbours(MazePoint p) {
        return List.of(new MazePoint(p.x() + 1, p.z()), new MazePoint(p.x() - 1, p.z()),
                new MazePoint(p.x(), p.z() + 1), new MazePoint(p.x(), p.z() - 1));
    }

    /**
     * Breadth-first search over the four side neighbours. putIfAbsent returns null only on a
     * cell's first visit, so each cell is queued once and keeps its first, shortest step count.
     * For example, the start is 0, its neighbours 1 and theirs 2.
     */
    private static Map<MazePoint, Integer> distances(Set<MazePoint> cells, MazePoint start) {
        Map<MazePoint, Integer> dist = new HashMap<>(Map.of(start, 0));
        Deque<MazePoint> queue = new ArrayDeque<>(List.of(start));
        while (!queue.isEmpty()) {
            MazePoint p = queue.poll();
            for (MazePoint n : neighbours(p)) {
                if (cells.contains(n) && dist.putIfAbsent(n, dist.get(p) + 1) == null) {
                    queue.add(n);
                }
            }
        }
        return dist;
    }
}
