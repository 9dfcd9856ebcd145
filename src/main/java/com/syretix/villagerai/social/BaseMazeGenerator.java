/*
 * Turns a logical grid of open cells into world-scale floor and wall points, picks the goal as the
 * cell farthest from the entrance, and places chests at dead ends. Subclasses carve the grid,
 * optionally call addLoops to open extra passages, and then call toBlueprint. Distances and
 * carving move two cells at a time through DIRS and check the cell in between, so room cells sit
 * two apart with passage cells between them. Each open cell becomes a square floor block
 * hallwayWidth wide, and walls are the points next to floor that are not floor themselves.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.MazeBlueprint;
import com.syretix.villagerai.api.MazeChestNode;
import com.syretix.villagerai.api.MazePoint;
import com.syretix.villagerai.api.MazeSpec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

abstract class BaseMazeGenerator {
    /**
     * Both arrays are n by n and indexed [x][z]. A cell is usable only when both arrays hold true
     * for it.
     */
    protected record LogicalMaze(boolean[][] walkable, boolean[][] inBounds) {}

    protected MazeBlueprint toBlueprint(MazeSpec spec, LogicalMaze maze, MazePoint logicalEntrance) {
        int n = maze.walkable().length;
        // The goal is found in logical coordinates and scaled to world coordinates only when the
        // blueprint is built.
        MazePoint logicalGoal = farthestReachable(maze.walkable(), maze.inBounds(), logicalEntrance);

        Set<MazePoint> floor = new HashSet<>();
        Set<MazePoint> walls = new HashSet<>();

        int hallway = spec.hallwayWidth();
        // The stride equals the hallway width, so the blocks of neighbouring cells touch with no
        // gap. With hallway 3, cell (2,5) covers x 6 to 8 and z 15 to 17.
        int stride = hallway;

        for (int x = 0; x < n; x++) {
            for (int z = 0; z < n; z++) {
                if (!maze.inBounds()[x][z] || !maze.walkable()[x][z]) {
                    continue;
                }
                int baseX = x * stride;
                int baseZ = z * stride;
                for (int dx = 0; dx < hallway; dx++) {
                    for (int dz = 0; dz < hallway; dz++) {
                        floor.add(new MazePoint(baseX + dx, baseZ + dz));
                    }
                }
            }
        }

        // Only the four side neighbours become walls, so diagonal corner points next to floor get
        // no wall.
        for (MazePoint p : floor) {
            MazePoint[] neighbors = {
                    new MazePoint(p.x() + 1, p.z()),
                    new MazePoint(p.x() - 1, p.z()),
                    new MazePoint(p.x(), p.z() + 1),
                    new MazePoint(p.x(), p.z() - 1)
            };
            for (MazePoint neighbor : neighbors) {
                if (!floor.contains(neighbor)) {
                    walls.add(neighbor);
                }
            }
        }
        walls.removeAll(floor);

        List<MazeChestNode> chests = createChestNodes(spec, maze.walkable(), maze.inBounds(), logicalEntrance, logicalGoal);

        // Entrance and goal map to the middle of their block. With hallway 3, cell (2,5) becomes
        // (7,16).
        return new MazeBlueprint(
                spec,
                new MazePoint(logicalEntrance.x() * stride + hallway / 2, logicalEntrance.z() * stride + hallway / 2),
                new MazePoint(logicalGoal.x() * stride + hallway / 2, logicalGoal.z() * stride + hallway / 2),
                Set.copyOf(floor),
                Set.copyOf(walls),
                List.copyOf(chests)
        );
    }

    /**
     * Works in place, so a wall opened earlier in the x-then-z scan counts as open for later
     * cells. A random number is drawn only for in-bounds wall cells, so the scan order fixes the
     * sequence of draws for a given seed. A cell opens when its draw does not exceed loopChance
     * and at least two of its side neighbours are open.
     */
    protected void addLoops(MazeSpec spec, boolean[][] walkable, boolean[][] inBounds, Random random) {
        int n = walkable.length;
        for (int x = 1; x < n - 1; x++) {
            for (int z = 1; z < n - 1; z++) {
                if (!inBounds[x][z] || walkable[x][z] || random.nextDouble() > spec.loopChance()) {
                    continue;
                }
                int openNeighbors = 0;
                if (isOpen(walkable, inBounds, x + 1, z)) openNeighbors++;
                if (isOpen(walkable, inBounds, x - 1, z)) openNeighbors++;
                if (isOpen(walkable, inBounds, x, z + 1)) openNeighbors++;
                if (isOpen(walkable, inBounds, x, z - 1)) openNeighbors++;
                if (openNeighbors >= 2) {
                    walkable[x][z] = true;
                }
            }
        }
    }

    /**
     * A dead end is an open cell with at most one open side neighbour that lies more than 4
     * Manhattan steps from both the entrance and the goal.
     */
    private List<MazeChestNode> createChestNodes(MazeSpec spec, boolean[][] walkable, boolean[][] inBounds, MazePoint entrance, MazePoint goal) {
        List<MazePoint> deadEnds = new ArrayList<>();
        int n = walkable.length;
        for (int x = 1; x < n - 1; x++) {
            for (int z = 1; z < n - 1; z++) {
                if (!isOpen(walkable, inBounds, x, z)) {
                    continue;
                }
                int open = 0;
                if (isOpen(walkable, inBounds, x + 1, z)) open++;
                if (isOpen(walkable, inBounds, x - 1, z)) open++;
                if (isOpen(walkable, inBounds, x, z + 1)) open++;
                if (isOpen(walkable, inBounds, x, z - 1)) open++;
                if (open <= 1 && manhattan(x, z, entrance) > 4 && manhattan(x, z, goal) > 4) {
                    deadEnds.add(new MazePoint(x, z));
                }
            }
        }
        deadEnds.sort(Comparator.comparingInt(MazePoint::x).thenComparingInt(MazePoint::z));
        // At least one chest is wanted, but the loop cannot take more cells than there are dead
        // ends, so zero dead ends gives an empty list. For example, 10 dead ends at density 0.25
        // is 2.5, which rounds to 3. Roles cycle through the sorted order: DEPOT, BUILDER, DECOY,
        // TREASURE, then DEPOT again.
        int wanted = Math.max(1, (int) Math.round(deadEnds.size() * spec.chestDensity()));
        String[] roles = {"DEPOT", "BUILDER", "DECOY", "TREASURE"};
        List<MazeChestNode> nodes = new ArrayList<>();
        int hallway = spec.hallwayWidth();
        int stride = hallway;
        for (int i = 0; i < deadEnds.size() && nodes.size() < wanted; i++) {
            MazePoint p = deadEnds.get(i);
            nodes.add(new MazeChestNode(new MazePoint(p.x() * stride + hallway / 2, p.z() * stride + hallway / 2), roles[i % roles.length]));
        }
        return nodes;
    }

    /**
     * A breadth-first search in two-cell steps that moves only through an open middle cell.
     * Because the comparison is strict, ties keep the cell dequeued first. If nothing is
     * reachable, start itself is returned.
     */
    protected MazePoint farthestReachable(boolean[][] walkable, boolean[][] inBounds, MazePoint start) {
        int n = walkable.length;
        int[][] dist = new int[n][n];
        for (int[] row : dist) Arrays.fill(row, -1);
        Queue<MazePoint> q = new ArrayDeque<>();
        q.add(start);
        dist[start.x()][start.z()] = 0;
        MazePoint best = start;

        while (!q.isEmpty()) {
            MazePoint p = q.poll();
            if (dist[p.x()][p.z()] > dist[best.x()][best.z()]) {
                best = p;
            }
            for (int[] d : DIRS) {
                int nx = p.x() + d[0];
                int nz = p.z() + d[1];
                if (nx < 0 || nz < 0 || nx >= n || nz >= n || !isOpen(walkable, inBounds, nx, nz) || dist[nx][nz] >= 0
                        || !isOpen(walkable, inBounds, p.x() + d[0] / 2, p.z() + d[1] / 2)) {
                    continue;
                }
                dist[nx][nz] = dist[p.x()][p.z()] + 1;
                q.add(new MazePoint(nx, nz));
            }
        }
        return best;
    }

    /**
     * The bounds test runs before any array access. Both axes are checked against walkable.length,
     * so the grid must be square.
     */
    protected boolean isOpen(boolean[][] walkable, boolean[][] inBounds, int x, int z) {
        return x >= 0 && z >= 0 && x < walkable.length && z < walkable.length && inBounds[x][z] && walkable[x][z];
    }

    protected int manhattan(int x, int z, MazePoint p) {
        return Math.abs(x - p.x()) + Math.abs(z - p.z());
    }

    /**
     * Each step spans two cells. Callers halve it to find the passage cell in between.
     */
    protected static final int[][] DIRS = {{2, 0}, {-2, 0}, {0, 2}, {0, -2}};
}
