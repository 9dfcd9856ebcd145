/*
 * Builds a square maze: a grid of logicalSize cells, all in bounds, is carved by a depth-first
 * search from (1, 1) and given extra loops, then converted to a blueprint with the entrance at the
 * start cell. Random is seeded from the spec, so the carving repeats for the same seed and size.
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

public class SquareMazeGenerator extends BaseMazeGenerator implements MazeGenerator {

    @Override
    public MazeType type() {
        return MazeType.SQUARE;
    }

    @Override
    public MazeBlueprint generate(MazeSpec spec) {
        int n = spec.logicalSize();
        boolean[][] walkable = new boolean[n][n];
        boolean[][] inBounds = new boolean[n][n];
        for (int x = 0; x < n; x++) {
            for (int z = 0; z < n; z++) {
                inBounds[x][z] = true;
            }
        }

        Random random = new Random(spec.seed());
        carveDepthFirst(walkable, inBounds, 1, 1, random);
        addLoops(spec, walkable, inBounds, random);

        MazePoint entrance = new MazePoint(1, 1);
        return toBlueprint(spec, new LogicalMaze(walkable, inBounds), entrance);
    }

    private void carveDepthFirst(boolean[][] walkable, boolean[][] inBounds, int sx, int sz, Random random) {
        int n = walkable.length;
        List<MazePoint> stack = new ArrayList<>();
        stack.add(new MazePoint(sx, sz));
        walkable[sx][sz] = true;

        while (!stack.isEmpty()) {
            // Iterative backtracking: the cell on top of the stack tries its neighbours in a
            // freshly shuffled order and is popped only once none can be carved, so the loop ends
            // when every reachable cell is exhausted.
            MazePoint current = stack.get(stack.size() - 1);
            List<int[]> dirs = new ArrayList<>(Arrays.asList(DIRS));
            Collections.shuffle(dirs, random);

            boolean moved = false;
            for (int[] d : dirs) {
                int nx = current.x() + d[0];
                int nz = current.z() + d[1];
                // Rejects index 0 and n - 1, so the outer ring is never carved and stays solid.
                if (nx <= 0 || nz <= 0 || nx >= n - 1 || nz >= n - 1) {
                    continue;
                }
                if (!inBounds[nx][nz] || walkable[nx][nz]) {
                    continue;
                }

                // The cell halfway along the step is opened too: with a step of two, moving from
                // (1, 1) by (2, 0) opens (2, 1) and (3, 1).
                int mx = current.x() + d[0] / 2;
                int mz = current.z() + d[1] / 2;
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
}
