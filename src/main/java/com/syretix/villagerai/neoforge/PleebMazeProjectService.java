/*
 * Builds a multi-story maze tower in the world a few columns per call, keeping one in-memory
 * project per pleeb id. The first call for an id gets a layout from the generator registry by
 * scoring up to 24 seeded candidates. It then scans rings around the home position for a site free
 * of built-looking blocks, and derives the walking height and story count from the terrain and the
 * dimension limits. Each placeNextWalls call lays floor tiles and four-high wall or air columns in
 * a fixed order. When a story's columns run out, it caps the story, cuts a ladder shaft at the
 * goal tile, drops loot chests and moves up STORY_HEIGHT blocks to rebuild the same layout.
 */
package com.syretix.villagerai.neoforge;

import com.syretix.villagerai.api.MazeBlueprint;
import com.syretix.villagerai.api.MazePoint;
import com.syretix.villagerai.api.MazeSpec;
import com.syretix.villagerai.api.MazeType;
import com.syretix.villagerai.social.MazeGeneratorRegistry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootTable;

public class PleebMazeProjectService {
    /**
     * Vertical spacing between stories. Walls fill walkY..walkY+3, glass goes at +4 and the cap at
     * +5, so the next story's floor tile at walkY+5 lands on this story's cap row.
     */
    private static final int STORY_HEIGHT = 6;
    /**
     * Lower bound on tower height; it applies only when the dimension has room for at least this
     * many stories, while MAX_TOWER_FLOORS always caps maxFloors.
     */
    private static final int MIN_TOWER_FLOORS = 8;
    private static final int MAX_TOWER_FLOORS = 16;
    /**
     * Margin scanned around the tower footprint; built-looking blocks in this margin add a penalty
     * instead of rejecting the site.
     */
    private static final int PLAYER_STRUCTURE_BUFFER = 24;
    /**
     * Marks a site as unusable; findSafeMazeOrigin still falls back to such a site if no candidate
     * scored lower.
     */
    private static final int REJECTED_SITE_SCORE = 10_000;
    /**
     * Loot table for ordinary chests; MAZE_TOP_LOOT is used only for the first chest on the last
     * story.
     */
    private static final ResourceKey<LootTable> MAZE_EXIT_LOOT = ResourceKey.create(
        Registries.LOOT_TABLE,
        Identifier.parse("grunclevillagerai:chests/finestfood_supply_cache_common")
    );
    private static final ResourceKey<LootTable> MAZE_TOP_LOOT = ResourceKey.create(
        Registries.LOOT_TABLE,
        Identifier.parse("grunclevillagerai:chests/finestfood_supply_cache_advanced")
    );

    /**
     * Produces layouts from a MazeSpec; only selectBestBlueprint calls it.
     */
    private final MazeGeneratorRegistry generators = new MazeGeneratorRegistry();
    /**
     * One project per pleeb id, created lazily by the first placeNextWalls or getProjectOrigin
     * call; later calls ignore their homePos argument.
     */
    private final Map<String, MazeProjectState> projectsByPleeb = new ConcurrentHashMap<>();
    /**
     * Most blocks filled below a floor tile when it hangs over air or fluid.
     */
    private static final int MAX_FOUNDATION_DEPTH = 4;
    /**
     * Minimum horizontal distance from the home position to the maze origin, enforced as a circle
     * of this radius in findSafeMazeOrigin.
     */
    private static final int MIN_MAZE_DISTANCE = 160;

    /**
     * Advances the pleeb's project by up to wallColumns columns and reports progress. Once the
     * last story is sealed, cursor stays at the end, so later calls place nothing and report
     * progress 1.0.
     */
    public MazeBuildProgress placeNextWalls(ServerLevel level, String pleebId, BlockPos homePos, int wallColumns) {
        MazeProjectState project = projectsByPleeb.computeIfAbsent(pleebId, id -> createProject(level, homePos));
        int placed = 0;

        // Each iteration consumes one column, and the loop stops at the story's end even if budget
        // remains; the next story starts on the following call.
        while (placed < wallColumns && project.cursor < project.orderedColumns.size()) {
            BuildColumn column = project.orderedColumns.get(project.cursor++);
            // Layout coordinates are offsets from origin; the height comes from the current story,
            // not the terrain.
            BlockPos walkPos = project.origin.offset(column.point().x(), 0, column.point().z()).atY(project.walkY);
            BlockPos floorPos = walkPos.below();
            // On upper stories the goal tile sits on top of the ladder shaft cut from the story
            // below, whose top ladder occupies walkY-1; skipping the floor tile there keeps the
            // shaft open.
            boolean isGoalTransition = project.currentFloor > 0 && column.point().equals(project.goalPoint);
            if (!isGoalTransition) {
                ensureFloorAndFoundation(level, floorPos);
            }
            // Walls fill walkY..walkY+3, and open tiles are cleared over the same four blocks, so
            // terrain or earlier blocks cannot obstruct the path.
            if (column.wall()) {
                level.setBlock(walkPos, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                level.setBlock(walkPos.above(1), Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                level.setBlock(walkPos.above(2), Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
                level.setBlock(walkPos.above(3), Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
            } else {
                level.setBlock(walkPos, Blocks.AIR.defaultBlockState(), 3);
                level.setBlock(walkPos.above(1), Blocks.AIR.defaultBlockState(), 3);
                level.setBlock(walkPos.above(2), Blocks.AIR.defaultBlockState(), 3);
                level.setBlock(walkPos.above(3), Blocks.AIR.defaultBlockState(), 3);
            }
            placed++;
        }

        // Sealing must happen while walkY still points at the finished story, because sealFloor
        // places its caps, shaft and chests relative to walkY.
        if (project.cursor >= project.orderedColumns.size() && !project.sealed) {
            sealFloor(level, project);
            project.sealed = true;
            // Below the last story, the same column list is replayed one STORY_HEIGHT higher. On
            // the last story sealed stays true, so this block never runs again.
            if (project.currentFloor < project.maxFloors - 1) {
                project.currentFloor++;
                project.walkY = project.baseWalkY + (project.currentFloor * STORY_HEIGHT);
                project.cursor = 0;
                project.sealed = false;
            }
        }
        int totalForFloor = project.orderedColumns.size();
        int cursorForFloor = Math.min(project.cursor, totalForFloor);
        // Example: with 8 stories, on story 2 with 150 of 300 columns done, progress is (2 + 0.5)
        // / 8 = 0.3125. After the final seal it is (7 + 1) / 8 = 1.0.
        double floorProgress = totalForFloor == 0 ? 1.0D : (cursorForFloor / (double) totalForFloor);
        double overallProgress = (project.currentFloor + floorProgress) / (double) project.maxFloors;
        return new MazeBuildProgress(
            project.type.name(),
            placed,
            project.cursor,
            project.orderedColumns.size(),
            overallProgress
        );
    }

    /**
     * Returns the surface position above the project's origin column, creating the project on
     * first use exactly as placeNextWalls would.
     */
    public BlockPos getProjectOrigin(ServerLevel level, String pleebId, BlockPos homePos) {
        MazeProjectState project = projectsByPleeb.computeIfAbsent(pleebId, id -> createProject(level, homePos));
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, project.origin);
    }

    /**
     * Chooses layout, site and height once. Every value built here stays fixed for the life of the
     * project except walkY, cursor and the story counters, which placeNextWalls advances.
     */
    private MazeProjectState createProject(ServerLevel level, BlockPos nearPos) {
        // The parity of the dimension id's hash picks the shape, so every project in one dimension
        // gets the same type.
        MazeType type =
            (Math.floorMod(level.dimension().identifier().toString().hashCode(), 2) == 0
                ? MazeType.SQUARE
                : MazeType.CIRCLE);
        // Mixes the world seed with the home X in the high 32 bits and Z in the low bits. The int
        // Z is sign-extended to long, so a negative Z flips the high bits too.
        long baseSeed = level.getSeed() ^ (((long) nearPos.getX()) << 32) ^ nearPos.getZ();
        MazeBlueprint blueprint = selectBestBlueprint(type, baseSeed);
        Set<MazePoint> floorTiles = blueprint.floorTiles();
        List<MazePoint> orderedFloors = new ArrayList<>(floorTiles);
        orderedFloors.sort(Comparator.comparingInt(MazePoint::x).thenComparingInt(MazePoint::z));
        // Only wall tiles orthogonally touching a floor tile are kept, so solid wall mass away
        // from the paths is never built.
        List<MazePoint> orderedWalls = new ArrayList<>(blueprint.wallTiles().stream()
            .filter(wallTile -> isBoundaryWall(wallTile, floorTiles))
            .toList());
        orderedWalls.sort(Comparator.comparingInt(MazePoint::x).thenComparingInt(MazePoint::z));
        // All floor columns come before all walls, each group sorted by x then z; this fixes the
        // build order that cursor indexes.
        List<BuildColumn> orderedColumns = new ArrayList<>(orderedFloors.size() + orderedWalls.size());
        for (MazePoint p : orderedFloors) {
            orderedColumns.add(new BuildColumn(p, false));
        }
        for (MazePoint p : orderedWalls) {
            orderedColumns.add(new BuildColumn(p, true));
        }
        // The goal is moved onto the nearest floor tile, so the ladder shaft and the chest
        // distances refer to a walkable tile.
        MazePoint goalPoint = snapToNearestFloor(blueprint.goal(), floorTiles);
        if (goalPoint == null && !floorTiles.isEmpty()) {
            goalPoint = floorTiles.iterator().next();
        }
        BlockPos origin = findSafeMazeOrigin(level, nearPos, blueprint.spec().logicalSize());
        int walkY = findMazeWalkY(level, origin, orderedFloors);
        int minY = level.dimensionType().minY();
        int maxBuildYExclusive = minY + level.dimensionType().height();
        // Counts the stories that fit between one story above walkY and the build limit, with at
        // least one. With minY -64, height 384 and walkY 70, this is (320 - 76) / 6 = 40, so
        // maxFloors becomes 16. With walkY 290 it is (320 - 296) / 6 = 4.
        int availableFloors = Math.max(1, (maxBuildYExclusive - (walkY + STORY_HEIGHT)) / STORY_HEIGHT);
        int maxFloors = Math.max(1, Math.min(MAX_TOWER_FLOORS, availableFloors));
        if (availableFloors >= MIN_TOWER_FLOORS) {
            maxFloors = Math.max(MIN_TOWER_FLOORS, maxFloors);
        }
        return new MazeProjectState(type, origin, walkY, orderedColumns, goalPoint, 0, maxFloors, baseSeed);
    }

    /**
     * Tries up to 24 seeds spaced 7919 apart and returns the first candidate that is connected,
     * reaches its goal and scores at least 0.20. Otherwise it returns the highest-scoring
     * candidate seen. Only the seed varies between attempts.
     */
    private MazeBlueprint selectBestBlueprint(MazeType type, long baseSeed) {
        int attempts = 24;
        MazeBlueprint best = null;
        MazeQuality bestQuality = null;
        for (int i = 0; i < attempts; i++) {
            long seed = baseSeed + (i * 7919L);
            MazeSpec spec = new MazeSpec(type, 41, 4, 4, 0.0D, 0.10D, seed);
            MazeBlueprint candidate = generators.generate(spec);
            MazeQuality quality = evaluateMazeQuality(candidate);
            if (best == null || quality.score() > bestQuality.score()) {
                best = candidate;
                bestQuality = quality;
            }
            if (quality.connected() && quality.reachesGoal() && quality.score() >= 0.20D) {
                return candidate;
            }
        }
        if (best != null) {
            return best;
        }
        return generators.generate(new MazeSpec(type, 41, 4, 4, 0.0D, 0.10D, baseSeed));
    }

    /**
     * Rates a layout by a breadth-first search from the entrance over four-way floor neighbours.
     * The score mixes turn, dead-end, junction and path-coverage ratios, each in 0..1, with
     * weights summing to 1.0. An unpenalised layout therefore scores 0..1, and any penalised one
     * scores at most -4.
     */
    private MazeQuality evaluateMazeQuality(MazeBlueprint blueprint) {
        Set<MazePoint> floor = blueprint.floorTiles();
        if (floor.isEmpty()) {
            return new MazeQuality(false, false, 0, 0, 0, 0, -10.0D);
        }
        MazePoint start = snapToNearestFloor(blueprint.entrance(), floor);
        MazePoint goal = snapToNearestFloor(blueprint.goal(), floor);
        if (start == null || goal == null) {
            return new MazeQuality(false, false, 0, 0, 0, 0, -10.0D);
        }

        // parent doubles as the visited set; start is its own parent, which marks the root for
        // countTurns.
        Map<MazePoint, MazePoint> parent = new HashMap<>();
        Map<MazePoint, Integer> distance = new HashMap<>();
        Deque<MazePoint> q = new ArrayDeque<>();
        q.add(start);
        parent.put(start, start);
        distance.put(start, 0);
        while (!q.isEmpty()) {
            MazePoint p = q.removeFirst();
            for (MazePoint n : neighbors(p)) {
                if (!floor.contains(n) || parent.containsKey(n)) {
                    continue;
                }
                parent.put(n, p);
                distance.put(n, distance.get(p) + 1);
                q.addLast(n);
            }
        }

        // Every floor tile was reached only if the search visited as many tiles as the floor
        // holds.
        boolean connected = parent.size() == floor.size();
        boolean reachesGoal = parent.containsKey(goal);
        // Counts tiles, not steps: a goal three moves away gives pathLen 4.
        int pathLen = reachesGoal ? (distance.get(goal) + 1) : 0;
        int turns = reachesGoal ? countTurns(parent, start, goal) : 0;
        int deadEnds = 0;
        int junctions = 0;
        for (MazePoint p : floor) {
            int degree = 0;
            for (MazePoint n : neighbors(p)) {
                if (floor.contains(n)) {
                    degree++;
                }
            }
            if (degree == 1) {
                deadEnds++;
            }
            if (degree >= 3) {
                junctions++;
            }
        }

        double floorCount = floor.size();
        double turnRatio = pathLen > 1 ? (turns / (double) (pathLen - 1)) : 0.0D;
        double deadEndRatio = deadEnds / floorCount;
        double junctionRatio = junctions / floorCount;
        double pathCoverage = pathLen / floorCount;
        // Example: 400 floor tiles, a 20-tile path with 6 turns, 40 dead ends and 20 junctions
        // give 0.45*6/19 + 0.30*0.10 + 0.15*0.05 + 0.10*0.05 ≈ 0.185, just under the 0.20
        // acceptance bar.
        double score = (turnRatio * 0.45D) + (deadEndRatio * 0.30D) + (junctionRatio * 0.15D) + (pathCoverage * 0.10D);
        if (!connected) {
            score -= 5.0D;
        }
        if (!reachesGoal) {
            score -= 5.0D;
        }
        return new MazeQuality(connected, reachesGoal, pathLen, turns, deadEnds, junctions, score);
    }

    /**
     * Rebuilds the search path by following parent links from goal back to start, then counts
     * where the step direction changes. For (0,0),(1,0),(2,0),(2,1) the steps are +x, +x, +z,
     * giving one turn. Paths under three tiles have none.
     */
    private int countTurns(Map<MazePoint, MazePoint> parent, MazePoint start, MazePoint goal) {
        List<MazePoint> path = new ArrayList<>();
        MazePoint cursor = goal;
        while (!cursor.equals(start)) {
            path.add(cursor);
            MazePoint prev = parent.get(cursor);
            if (prev == null || prev.equals(cursor)) {
                break;
            }
            cursor = prev;
        }
        path.add(start);
        Collections.reverse(path);
        if (path.size() < 3) {
            return 0;
        }
        int turns = 0;
        int dxPrev = path.get(1).x() - path.get(0).x();
        int dzPrev = path.get(1).z() - path.get(0).z();
        for (int i = 2; i < path.size(); i++) {
            int dx = path.get(i).x() - path.get(i - 1).x();
            int dz = path.get(i).z() - path.get(i - 1).z();
            if (dx != dxPrev || dz != dzPrev) {
                turns++;
            }
            dxPrev = dx;
            dzPrev = dz;
        }
        return turns;
    }

    /**
     * Returns target if it is floor. Otherwise it returns the first floor tile found by growing
     * the Manhattan radius up to 8; smaller radii were already searched, so the hit is at minimal
     * distance, with ties going to the lowest dx then dz. Past radius 8 it returns an arbitrary
     * floor tile, and an empty floor set makes that final next() throw NoSuchElementException.
     */
    private MazePoint snapToNearestFloor(MazePoint target, Set<MazePoint> floor) {
        if (floor.contains(target)) {
            return target;
        }
        for (int r = 1; r <= 8; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) + Math.abs(dz) > r) {
                        continue;
                    }
                    MazePoint p = new MazePoint(target.x() + dx, target.z() + dz);
                    if (floor.contains(p)) {
                        return p;
                    }
                }
            }
        }
        return floor.iterator().next();
    }

    /**
     * Orthogonal neighbours only, so diagonal tiles never count as connected.
     */
    private List<MazePoint> neighbors(MazePoint p) {
        return List.of(
            new MazePoint(p.x() + 1, p.z()),
            new MazePoint(p.x() - 1, p.z()),
            new MazePoint(p.x(), p.z() + 1),
            new MazePoint(p.x(), p.z() - 1)
        );
    }

    /**
     * Samples about 64 evenly spaced floor tiles and takes the median surface height, so a few
     * hills or pits do not shift the level. Example: 1000 tiles give step 15, 67 samples and the
     * median at sorted index 33. The heightmap position is the first open block above the surface,
     * so median + 1 puts the floor tile at walkY - 1 on that open block.
     */
    private int findMazeWalkY(ServerLevel level, BlockPos origin, List<MazePoint> floors) {
        int step = Math.max(1, floors.size() / 64);
        List<Integer> heights = new ArrayList<>(floors.size() / step + 1);
        for (int i = 0; i < floors.size(); i += step) {
            MazePoint p = floors.get(i);
            BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, origin.offset(p.x(), 0, p.z()));
            heights.add(top.getY());
        }
        Collections.sort(heights);
        int median = heights.get(heights.size() / 2);
        return median + 1;
    }

    /**
     * A wall tile is kept when any of its four orthogonal neighbours is floor; diagonal contact
     * alone does not count.
     */
    private boolean isBoundaryWall(MazePoint wall, Set<MazePoint> floors) {
        return floors.contains(new MazePoint(wall.x() + 1, wall.z()))
            || floors.contains(new MazePoint(wall.x() - 1, wall.z()))
            || floors.contains(new MazePoint(wall.x(), wall.z() + 1))
            || floors.contains(new MazePoint(wall.x(), wall.z() - 1));
    }

    /**
     * Places the floor tile, then fills downward through air or any fluid-bearing state,
     * waterlogged blocks included, until it meets a dry solid block. It fills at most
     * MAX_FOUNDATION_DEPTH blocks and never goes below the dimension floor; a tile at y 70 allows
     * fill from 69 down to 66. Positions in unloaded chunks are skipped.
     */
    private void ensureFloorAndFoundation(ServerLevel level, BlockPos floorPos) {
        if (!level.hasChunkAt(floorPos)) {
            return;
        }
        level.setBlock(floorPos, Blocks.DEEPSLATE_TILES.defaultBlockState(), 3);
        int minY = Math.max(level.dimensionType().minY(), floorPos.getY() - MAX_FOUNDATION_DEPTH);
        BlockPos.MutableBlockPos probe = floorPos.mutable().move(0, -1, 0);
        while (probe.getY() >= minY && level.hasChunkAt(probe)) {
            BlockState state = level.getBlockState(probe);
            FluidState fluid = state.getFluidState();
            if (!state.isAir() && fluid.isEmpty()) {
                break;
            }
            level.setBlock(probe, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), 3);
            probe.move(0, -1, 0);
        }
    }

    /**
     * Caps every column of the finished story, walls included, with tinted glass at walkY+4 and
     * crying obsidian at walkY+5, then places chests. On any story but the last, the goal column
     * instead becomes a six-high ladder shaft, with ladders facing south against stone bricks on
     * its north side and a glass and cap ring on the four tiles around it.
     */
    private void sealFloor(ServerLevel level, MazeProjectState project) {
        boolean isFinalFloor = project.currentFloor >= project.maxFloors - 1;
        // The set removes any point listed twice, so each column is capped once.
        Set<MazePoint> points = new HashSet<>();
        for (BuildColumn c : project.orderedColumns) {
            points.add(c.point());
        }
        for (MazePoint point : points) {
            BlockPos walkPos = project.origin.offset(point.x(), 0, point.z()).atY(project.walkY);
            boolean isGoal = project.goalPoint != null && point.equals(project.goalPoint);
            if (isGoal && !isFinalFloor) {
                // Goal tile becomes a ladder shaft up to the next floor, ringed by tinted glass and crying obsidian at ceiling height.
                BlockPos backing = walkPos.relative(Direction.NORTH);
                // The shaft runs walkY..walkY+5, reaching the next story's floor row, which
                // placeNextWalls leaves unfloored at the goal.
                for (int dy = 0; dy < STORY_HEIGHT; dy++) {
                    BlockPos shaft = walkPos.above(dy);
                    BlockPos back = backing.above(dy);
                    if (level.hasChunkAt(back)) {
                        level.setBlock(back, Blocks.STONE_BRICKS.defaultBlockState(), 3);
                    }
                    if (level.hasChunkAt(shaft)) {
                        clearColumnBlock(level, shaft);
                        level.setBlock(shaft, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH), 3);
                    }
                }
                // The ring tiles get the same glass and cap that a normal column would, so the
                // ladder column is the only gap in the ceiling.
                for (Direction side : Direction.Plane.HORIZONTAL) {
                    BlockPos ring = walkPos.relative(side);
                    BlockPos ringGlass = ring.above(4);
                    BlockPos ringCap = ring.above(5);
                    if (level.hasChunkAt(ringGlass)) {
                        level.setBlock(ringGlass, Blocks.TINTED_GLASS.defaultBlockState(), 3);
                    }
                    if (level.hasChunkAt(ringCap)) {
                        level.setBlock(ringCap, Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);
                    }
                }
            } else {
                BlockPos ceilGlass = walkPos.above(4);
                BlockPos ceilCap = walkPos.above(5);
                if (level.hasChunkAt(ceilGlass)) {
                    level.setBlock(ceilGlass, Blocks.TINTED_GLASS.defaultBlockState(), 3);
                }
                if (level.hasChunkAt(ceilCap)) {
                    level.setBlock(ceilCap, Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);
                }
            }
        }
        // Chests use the same walkY, so they land on this story's floor.
        placeLootChestsForFloor(level, project);
    }

    /**
     * Scans square rings of growing radius, from MIN_MAZE_DISTANCE to 512 in steps of 32, on a
     * 24-block grid, skipping points inside the MIN_MAZE_DISTANCE circle. It returns the first
     * site scoring 0, or else the lowest-scoring one; ties keep the earlier site.
     */
    private BlockPos findSafeMazeOrigin(ServerLevel level, BlockPos nearPos, int size) {
        // Footprint half-width, at least 6; a logical size of 41 gives 20.
        int half = Math.max(6, size / 2);
        BlockPos best = nearPos.offset(MIN_MAZE_DISTANCE, 0, MIN_MAZE_DISTANCE);
        int bestScore = Integer.MAX_VALUE;
        for (int r = MIN_MAZE_DISTANCE; r <= 512; r += 32) {
            for (int dx = -r; dx <= r; dx += 24) {
                for (int dz = -r; dz <= r; dz += 24) {
                    if ((dx * dx + dz * dz) < (MIN_MAZE_DISTANCE * MIN_MAZE_DISTANCE)) {
                        continue;
                    }
                    BlockPos candidate = nearPos.offset(dx, 0, dz);
                    int score = scoreCandidate(level, candidate, half);
                    if (score < bestScore) {
                        bestScore = score;
                        best = candidate;
                    }
                    if (score == 0) {
                        return candidate;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Samples the surface block every 2 blocks across the footprint plus PLAYER_STRUCTURE_BUFFER.
     * A built-looking block inside the footprint, or a block entity anywhere in the scan, rejects
     * the site. Built-looking blocks in the margin add 24, and other unnatural blocks add 6 inside
     * or 2 outside. With half 20 the grid runs -44..44, giving 2025 samples.
     */
    private int scoreCandidate(ServerLevel level, BlockPos origin, int half) {
        int score = 0;
        int scanHalf = half + PLAYER_STRUCTURE_BUFFER;
        for (int x = -scanHalf; x <= scanHalf; x += 2) {
            for (int z = -scanHalf; z <= scanHalf; z += 2) {
                BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, origin.offset(x, 0, z));
                BlockPos probe = top.below();
                BlockState state = level.getBlockState(probe);
                // Ids are matched by substring, and the structure test runs first, so stone_bricks
                // counts as built even though it contains stone.
                String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString().toLowerCase();
                boolean insideTowerFootprint = Math.abs(x) <= half && Math.abs(z) <= half;
                if (isLikelyPlayerStructureBlock(id)) {
                    if (insideTowerFootprint) {
                        return REJECTED_SITE_SCORE;
                    }
                    score += 24;
                } else if (!isNaturalTerrain(id)) {
                    score += insideTowerFootprint ? 6 : 2;
                }
                BlockEntity be = level.getBlockEntity(probe);
                if (be != null) {
                    return REJECTED_SITE_SCORE;
                }
            }
        }
        return score;
    }

    /**
     * Substring match, so anything containing these words counts, such as sandstone or packed_ice.
     */
    private boolean isNaturalTerrain(String id) {
        return id.contains("grass")
            || id.contains("dirt")
            || id.contains("stone")
            || id.contains("sand")
            || id.contains("gravel")
            || id.contains("deepslate")
            || id.contains("netherrack")
            || id.contains("snow")
            || id.contains("ice");
    }

    /**
     * Substring heuristic over the namespaced id, so oak_planks or stone_brick_stairs match, as
     * would any block whose id contains one of these words; beds are matched by the _bed suffix.
     */
    private boolean isLikelyPlayerStructureBlock(String id) {
        return id.contains("planks")
            || id.contains("bricks")
            || id.contains("glass")
            || id.contains("concrete")
            || id.contains("copper")
            || id.contains("cut_")
            || id.contains("door")
            || id.contains("trapdoor")
            || id.contains("slab")
            || id.contains("torch")
            || id.contains("lantern")
            || id.endsWith("_bed")
            || id.contains("furnace")
            || id.contains("crafting_table")
            || id.contains("chest")
            || id.contains("barrel")
            || id.contains("bell")
            || id.contains("farmland")
            || id.contains("fence")
            || id.contains("stair")
            || id.contains("sign")
            || id.contains("composter")
            || id.contains("lectern")
            || id.contains("wool")
            || id.contains("terracotta")
            || id.contains("banner")
            || id.contains("anvil")
            || id.contains("enchanting")
            || id.contains("smoker")
            || id.contains("blast_furnace")
            || id.contains("cauldron")
            || id.contains("bookshelf")
            || id.contains("rail")
            || id.contains("redstone")
            || id.contains("scaffolding");
    }

    /**
     * Leaves positions in unloaded chunks untouched.
     */
    private void clearColumnBlock(ServerLevel level, BlockPos pos) {
        if (!level.hasChunkAt(pos)) {
            return;
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /**
     * Places one to three chests on the story just finished. The random source is seeded from the
     * project seed and story index; + binds tighter than ^, so story 2 uses seed ^ 79, and the
     * chest choices repeat for a given seed and story. Near-exit tiles lie within Manhattan
     * distance 6 of the goal and bonus tiles 8 or more away, so tiles exactly 7 away are never
     * used.
     */
    private void placeLootChestsForFloor(ServerLevel level, MazeProjectState project) {
        List<MazePoint> floorTiles = project.orderedColumns.stream()
            .filter(column -> !column.wall())
            .map(BuildColumn::point)
            .toList();
        if (floorTiles.isEmpty() || project.goalPoint == null) {
            return;
        }

        Random random = new Random(project.seed ^ (31L * project.currentFloor) + 17L);
        // The seeded shuffle runs on the distance-sorted list, so its result depends only on the
        // layout and the random source.
        List<MazePoint> exitCandidates = new ArrayList<>(floorTiles.stream()
            .filter(tile -> !tile.equals(project.goalPoint))
            .filter(tile -> manhattan(tile.x(), tile.z(), project.goalPoint) <= 6)
            .sorted(Comparator.comparingInt(tile -> manhattan(tile.x(), tile.z(), project.goalPoint)))
            .toList());
        Collections.shuffle(exitCandidates, random);
        List<MazePoint> bonusCandidates = new ArrayList<>(floorTiles.stream()
            .filter(tile -> !tile.equals(project.goalPoint))
            .filter(tile -> manhattan(tile.x(), tile.z(), project.goalPoint) >= 8)
            .toList());
        Collections.shuffle(bonusCandidates, random);

        boolean isFinalFloor = project.currentFloor >= project.maxFloors - 1;
        // roll is 1..100: up to 60 gives one chest, 61..90 two, 91..100 three.
        int chestCount = rolledChestCount(random.nextInt(100) + 1);
        Set<MazePoint> used = new HashSet<>();
        for (int i = 0; i < chestCount; i++) {
            // Chest 0 always draws from exit candidates, chest 1 only while that list is
            // non-empty, and later chests from bonus candidates. An empty exit pick falls back to
            // bonus tiles, and a miss there skips the chest.
            boolean preferExit = i == 0 || (i < 2 && !exitCandidates.isEmpty());
            List<MazePoint> source = preferExit ? exitCandidates : bonusCandidates;
            MazePoint point = pickChestCandidate(source, floorTiles, used);
            if (point == null && preferExit) {
                point = pickChestCandidate(bonusCandidates, floorTiles, used);
            }
            if (point == null) {
                continue;
            }
            used.add(point);
            // Only the first chest of the last story gets the advanced table. Each chest takes its
            // own seed from the same random stream, so the draw order fixes every seed.
            placeLootChest(level, project, point, (isFinalFloor && i == 0) ? MAZE_TOP_LOOT : MAZE_EXIT_LOOT, random.nextLong());
        }
    }

    private int rolledChestCount(int roll) {
        if (roll <= 60) {
            return 1;
        }
        if (roll <= 90) {
            return 2;
        }
        return 3;
    }

    /**
     * Prefers the first unused candidate with at least one non-floor neighbour; failing that, any
     * unused candidate, or null. Candidate order comes from the caller's shuffle.
     */
    private MazePoint pickChestCandidate(List<MazePoint> candidates, List<MazePoint> floorTiles, Set<MazePoint> used) {
        Set<MazePoint> floorSet = Set.copyOf(floorTiles);
        for (MazePoint point : candidates) {
            if (used.contains(point)) {
                continue;
            }
            if (adjacentWallCount(point, floorSet) > 0) {
                return point;
            }
        }
        for (MazePoint point : candidates) {
            if (!used.contains(point)) {
                return point;
            }
        }
        return null;
    }

    /**
     * Counts neighbours outside the floor set, which covers wall tiles and positions outside the
     * layout alike.
     */
    private int adjacentWallCount(MazePoint point, Set<MazePoint> floorTiles) {
        int openNeighbors = 0;
        for (MazePoint neighbor : neighbors(point)) {
            if (floorTiles.contains(neighbor)) {
                openNeighbors++;
            }
        }
        return 4 - openNeighbors;
    }

    private int manhattan(int x, int z, MazePoint target) {
        return Math.abs(x - target.x()) + Math.abs(z - target.z());
    }

    /**
     * Skips the chest when either chunk is unloaded, or when the chest spot or the block above is
     * neither replaceable nor air. The loot table and seed are stored on the block entity rather
     * than filled here.
     */
    private void placeLootChest(ServerLevel level, MazeProjectState project, MazePoint point, ResourceKey<LootTable> lootTable, long lootSeed) {
        BlockPos chestPos = project.origin.offset(point.x(), 0, point.z()).atY(project.walkY);
        BlockPos above = chestPos.above();
        if (!level.hasChunkAt(chestPos) || !level.hasChunkAt(above)) {
            return;
        }
        if (!level.getBlockState(chestPos).canBeReplaced() && !level.getBlockState(chestPos).isAir()) {
            return;
        }
        if (!level.getBlockState(above).canBeReplaced() && !level.getBlockState(above).isAir()) {
            return;
        }
        Direction facing = findChestFacing(project, point);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing), 3);
        if (level.getBlockEntity(chestPos) instanceof RandomizableContainerBlockEntity randomizable) {
            randomizable.setLootTable(lootTable, lootSeed);
            randomizable.setChanged();
        }
    }

    /**
     * Points the chest away from the first non-floor neighbour found in the horizontal plane's
     * order, so its back faces that tile; a wall to the north gives SOUTH. A tile with four floor
     * neighbours gets NORTH.
     */
    private Direction findChestFacing(MazeProjectState project, MazePoint point) {
        Set<MazePoint> floorTiles = new HashSet<>();
        for (BuildColumn column : project.orderedColumns) {
            if (!column.wall()) {
                floorTiles.add(column.point());
            }
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            MazePoint neighbor = switch (direction) {
                case NORTH -> new MazePoint(point.x(), point.z() - 1);
                case SOUTH -> new MazePoint(point.x(), point.z() + 1);
                case EAST -> new MazePoint(point.x() + 1, point.z());
                case WEST -> new MazePoint(point.x() - 1, point.z());
                default -> point;
            };
            if (!floorTiles.contains(neighbor)) {
                return direction.getOpposite();
            }
        }
        return Direction.NORTH;
    }

    /**
     * builtColumns is the cursor within the current story and totalColumns is that story's column
     * count; progress covers the whole tower from 0 to 1.
     */
    public record MazeBuildProgress(String mazeType, int columnsPlaced, int builtColumns, int totalColumns, double progress) {}

    /**
     * One build step: a layout point and whether it becomes a wall column or an open column.
     */
    private record BuildColumn(MazePoint point, boolean wall) {}

    /**
     * score is the value compared across candidates; the counts are kept alongside it.
     */
    private record MazeQuality(boolean connected, boolean reachesGoal, int pathLength, int turns, int deadEnds, int junctions, double score) {}

    /**
     * Mutable per-pleeb build state. origin, layout, goal and seed stay fixed, while walkY,
     * cursor, sealed and currentFloor advance as stories are built.
     */
    private static class MazeProjectState {
        private final MazeType type;
        private final BlockPos origin;
        /**
         * walkY of the story being built, always baseWalkY + currentFloor * STORY_HEIGHT.
         */
        private int walkY;
        private final int baseWalkY;
        private final List<BuildColumn> orderedColumns;
        private final MazePoint goalPoint;
        private final long seed;
        /**
         * Index of the next column in orderedColumns; reset to 0 for each new story.
         */
        private int cursor;
        /**
         * True once the current story has been capped; after a story advance it is reset, so it
         * stays true only after the last story.
         */
        private boolean sealed;
        /**
         * Zero-based story index, never above maxFloors - 1.
         */
        private int currentFloor;
        private final int maxFloors;

        private MazeProjectState(
            MazeType type,
            BlockPos origin,
            int walkY,
            List<BuildColumn> orderedColumns,
            MazePoint goalPoint,
            int cursor,
            int maxFloors,
            long seed
        ) {
            this.type = type;
            this.origin = origin;
            this.walkY = walkY;
            this.baseWalkY = walkY;
            this.orderedColumns = orderedColumns;
            this.goalPoint = goalPoint;
            this.seed = seed;
            this.cursor = cursor;
            this.sealed = false;
            this.currentFloor = 0;
            this.maxFloors = maxFloors;
        }
    }
}
