/*
 * Maze generation parameters whose compact constructor normalizes the type, sizes and chances, so
 * a generator receives usable values whatever the caller passes.
 */
package com.syretix.villagerai.api;

public record MazeSpec(
        MazeType type,
        int logicalSize,
        int hallwayWidth,
        int wallHeight,
        double loopChance,
        double chestDensity,
        long seed
) {
    public MazeSpec {
        type = type == null ? MazeType.SQUARE : type;
        // Sizes below 7 become 7, then the parity step below runs, so an input of 8 ends up as 9
        // and 4 ends up as 7.
        logicalSize = Math.max(7, logicalSize);
        // The logical grid size is always odd.
        if (logicalSize % 2 == 0) {
            logicalSize++;
        }
        hallwayWidth = Math.max(4, hallwayWidth);
        wallHeight = Math.max(4, wallHeight);
        // Fractions are pinned to their ranges, e.g. a loopChance of 0.9 becomes 0.45 and a
        // chestDensity of 0 becomes 0.02.
        loopChance = clamp(loopChance, 0.0, 0.45);
        chestDensity = clamp(chestDensity, 0.02, 0.35);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
