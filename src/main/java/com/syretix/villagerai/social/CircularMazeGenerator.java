/*
 * Builds a roughly circular maze. It marks a disk of in-bounds cells in an n by n grid, picks an
 * entrance on the disk's west edge, carves a spanning tree from there by randomized depth-first
 * search, may open extra loops, and then hands the grid to the shared blueprint code. The spec
 * seed is mixed with a fixed constant, and Random and the shuffles are deterministic for a given
 * seed, so equal specs give equal mazes.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.MazeBlueprint;
import com.syretix.villagerai.api.MazeGenerator;
import com.syretix.villagerai.api.MazePoint;
import com.syretix.villagerai.api.MazeSpec;
import com.syretix.villagerai.api.MazeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class CircularMazeGenerator extends BaseMazeGenerator implements MazeGenerator {
    @Override
    public MazeType type() {
        return MazeType.CIRCLE;
    }

    @Override
    public MazeBlueprint generate(MazeSpec spec) {
        int n = spec.logicalSize();
        boolean[][] walkable = new boolean[n][n];
        boolean[][] inBounds = new boolean[n][n];

        // For n = 21, c is 10 and radius is 9. Corner cell (1,1) gives 81 + 81 = 162, which is
        // more than 81, so it is out of bounds.
        int c = n / 2;
        int radius = (n / 2) - 1;
        for (int x = 0; x < n; x++) {
            for (int z = 0; z < n; z++) {
                int dx = x - c;
                int dz = z - c;
                inBounds[x][z] = dx * dx + dz * dz <= radius * radius;
            }
        }

        MazePoint entrance = findWestEntrance(inBounds, c);
        Random random = new Random(spec.seed() ^ 0x9E3779B97F4A7C15L);
        carveDepthFirst(walkable, inBounds, entrance.x(), entrance.z(), random);
        addLoops(spec, walkable, inBounds, random);

        return toBlueprint(spec, new LogicalMaze(walkable, inBounds), entrance);
    }

    /**
     * Keeps the entrance on odd coordinates, because carving steps by two and every room cell
     * shares the entrance's parity. For n = 21 the row is 11; x = 1 gives 81 + 1 = 82, which is
     * out, and x = 2 is in and rounds up to 3, giving (3,11). The fallback is used when no cell on
     * that row is in the disk.
     */
    private MazePoint findWestEntrance(boolean[][] inBounds, int center) {
        int oz = center % 2 == 0 ? center + 1 : center;
        for (int x = 1; x < inBounds.length - 1; x++) {
            if (inBounds[x][oz]) {
                int ox = x % 2 == 0 ? x + 1 : x;
                ox = Math.max(1, Math.min(inBounds.length - 2, ox));
                oz = Math.max(1, Math.min(inBounds.length - 2, oz));
                return new MazePoint(ox, oz);
            }
        }
        return new MazePoint(1, center % 2 == 0 ? center + 1 : center);
    }

    /**
     * The explicit stack avoids recursion depth limits. Each visited cell is opened once together
     * with the passage leading to it, so until addLoops runs the open cells form a tree with
     * exactly one path between any two rooms.
     */
    private void carveDepthFirst(boolean[][] walkable, boolean[][] inBounds, int sx, int sz, Random random) {
        List<MazePoint> stack = new ArrayList<>();
        stack.add(new MazePoint(sx, sz));
        walkable[sx][sz] = true;

        while (!stack.isEmpty()) {
            MazePoint current = stack.get(stack.size() - 1);
            // The directions are reshuffled every time a cell is on top of the stack, so the
            // random draws follow the order of the walk.
            List<int[]> dirs = new ArrayList<>(Arrays.asList(DIRS));
            Collections.shuffle(dirs, random);
            boolean moved = false;

            for (int[] d : dirs) {
                int nx = current.x() + d[0];
                int nz = current.z() + d[1];
                int mx = current.x() + d[0] / 2;
                int mz = current.z() + d[1] / 2;
                if (!inside(inBounds, nx, nz) || !inside(inBounds, mx, mz)
                        || !inBounds[nx][nz] || !inBounds[mx][mz]
                        || walkable[nx][nz]) {
                    continue;
                }
                walkable[mx][mz] = true;
                walkable[nx][nz] = true;
                stack.add(new MazePoint(nx, nz));
                moved = true;
                break;
            }
            if (!moved) {
                stack.remove(stack.size() - 1);
            }
        }
    }

    /**
     * The outer ring, index 0 and n - 1, is excluded, so the border stays wall even where the disk
     * reaches it.
     */
    private boolean inside(boolean[][] array, int x, int z) {
        return x > 0 && z > 0 && x < array.length - 1 && z < array.length - 1;
    }
}
