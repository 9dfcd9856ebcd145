/*
 * Runs one work tick for a pleeb. It scans the loaded containers around the pleeb and gives each a
 * role from its custom name, its block entity type or its contents. It then acts on the job task
 * type, or on the career for idle-like tasks: it moves stock between chests, mines, cuts trees,
 * farms, patrols or advances a maze build through PleebMazeProjectService. One sorted container
 * list is built at the start of runTick and passed to every helper in that tick, so the first
 * container found for a role is the highest-priority, fullest one as of the scan. Most actions
 * move one stack or break or place one block, then return a summary string that runTick wraps with
 * a pending flag, total stock and diagnostic tags.
 */
package com.syretix.villagerai.neoforge;

import com.syretix.villagerai.api.JobTaskType;
import com.syretix.villagerai.api.PleebJobTask;
import com.syretix.villagerai.neoforge.entity.PleebEntity;
import com.syretix.villagerai.social.PleebWorkResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.Nameable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class PleebChestNetworkService {
    /**
     * Only containers with these roles may supply build materials. COOK, SOURCE and FOREST
     * containers are never drawn from, even when they hold stone or wood.
     */
    private static final List<String> BUILD_MATERIAL_ROLES = List.of("BUILDER", "DEPOT", "MINE", "LUMBER", "OTHER");

    /**
     * Owns maze project state. This class reads each pleeb's project origin from it and asks it to
     * place walls, keyed by the pleeb's UUID string.
     */
    private final PleebMazeProjectService mazeProjectService;

    public PleebChestNetworkService(PleebMazeProjectService mazeProjectService) {
        this.mazeProjectService = mazeProjectService;
    }

    /**
     * Performs one tick of work and reports it. Containers are scanned once, then one branch runs
     * for the task type. EXPLORE, MAZE_MAINTENANCE, SOCIALIZE and a null task can then be replaced
     * by a career fallback. pending is set to 1 only when a haul, build or mining attempt in the
     * task branch finds nothing to do. A null task reports type "IDLE".
     */
    public PleebWorkResult runTick(PleebEntity pleeb, String career, PleebJobTask task) {
        // Requires the pleeb to be in a server level; a client-side level would fail this cast
        // with ClassCastException.
        ServerLevel level = (ServerLevel) pleeb.level();
        String worldId = level.dimension().identifier().toString();
        // A radius of 48 with a fixed vertical span of ±32 scans 97 × 65 × 97 = 611,585 positions
        // each tick; positions in unloaded chunks are skipped.
        List<ContainerRef> containers = scanContainers(level, pleeb.blockPosition(), 48);
        Map<String, String> tags = new HashMap<>();
        tags.put("world", worldId);
        tags.put("containers_nearby", Integer.toString(containers.size()));
        String taskType = task == null ? "IDLE" : task.type().name();
        tags.put("job_task_type", taskType);

        int pending = 0;
        String summary = "No actionable task.";

        // Goes toward the source side of the network first (MINE, then SOURCE, then DEPOT), while
        // haulOneStack picks its own pair from the same list independently of where the pleeb
        // walks.
        if (task != null && task.type() == JobTaskType.HAUL_ITEMS) {
            navigateToRoleTarget(pleeb, containers, "MINE", "SOURCE", "DEPOT");
            boolean moved = haulOneStack(containers);
            summary = moved ? "Moved one stack through nearby chest network." : "No source/destination chest pair found.";
            if (!moved) {
                pending = 1;
            }
        } else if (task != null && task.type() == JobTaskType.DESIGN_MAZE) {
            // The maze is anchored at the home position when one is set, otherwise at the pleeb's
            // current block. The same UUID and anchor are passed to getProjectOrigin and
            // placeNextWalls so both refer to one project.
            BlockPos anchor = pleeb.hasHomePos() ? pleeb.getHomePos() : pleeb.blockPosition();
            BlockPos mazeOrigin = mazeProjectService.getProjectOrigin(level, pleeb.getUUID().toString(), anchor);
            // Navigation only starts the walk; the DESIGN_MAZE branch changes no blocks or
            // containers.
            pleeb.getNavigation().moveTo(mazeOrigin.getX() + 0.5, mazeOrigin.getY(), mazeOrigin.getZ() + 0.5, 1.0);
            summary = "Surveyed maze site and marked future corridor routes.";
        } else if (task != null && task.type() == JobTaskType.BUILD_STRUCTURE) {
            BlockPos anchor = pleeb.hasHomePos() ? pleeb.getHomePos() : pleeb.blockPosition();
            BlockPos mazeOrigin = mazeProjectService.getProjectOrigin(level, pleeb.getUUID().toString(), anchor);
            pleeb.getNavigation().moveTo(mazeOrigin.getX() + 0.5, mazeOrigin.getY(), mazeOrigin.getZ() + 0.5, 1.0);
            // Walls are placed only if 8 build-material units could be removed.
            // consumeBuildMaterial removes nothing when fewer than 8 are available, so the wall
            // step and the material cost stay paired.
            boolean consumed = consumeBuildMaterial(containers, 8);
            if (consumed) {
                PleebMazeProjectService.MazeBuildProgress progress = mazeProjectService.placeNextWalls(level, pleeb.getUUID().toString(), anchor, 2);
                tags.put("maze_type", progress.mazeType());
                // Converts the progress value to a whole percentage by rounding: a progress() of
                // 0.375 becomes 37.5 and then 38.
                tags.put("maze_progress", Integer.toString((int) Math.round(progress.progress() * 100.0)));
                summary = "Built maze walls (" + progress.builtColumns() + "/" + progress.totalColumns() + " columns).";
            } else {
                summary = "Builder waiting on materials (stone/wood stock empty).";
                pending = 1;
                // When stock is short the builder walks toward the container most likely to hold
                // material, checking roles in the order BUILDER, DEPOT, MINE, LUMBER.
                navigateToRoleTarget(pleeb, containers, "BUILDER", "DEPOT", "MINE", "LUMBER");
            }
        } else if (task != null && task.type() == JobTaskType.STORE_ITEMS) {
            navigateToRoleTarget(pleeb, containers, "DEPOT", "BUILDER", "MINE");
            summary = "Audited nearby chest network and organized stock routes.";
        } else if (task != null && task.type() == JobTaskType.GATHER_RESOURCE) {
            // Lumberjacks cut trees instead of mining; their loop always returns a summary and
            // never sets pending.
            if ("LUMBERJACK".equals(career)) {
                summary = runLumberjackLoop(level, pleeb, containers);
            } else {
                boolean mined = mineOneNearby(level, pleeb, containers);
                summary = mined ? "Mined nearby block resources." : "No mineable resource found nearby.";
                if (!mined) {
                    pending = 1;
                }
            }
        } else if (task != null && task.type() == JobTaskType.FARM) {
            // FORESTER plants and harvests saplings. Every other career runs the gardener loop,
            // which roams when it finds nothing, so FARM never sets pending.
            summary = "FORESTER".equals(career) ? runForesterLoop(level, pleeb, containers) : runGardenerLoop(level, pleeb, containers);
        } else if (task != null && task.type() == JobTaskType.PATROL) {
            patrolOrEngage(level, pleeb);
            summary = "Patrolling local maze perimeter.";
        } else if (task != null && task.type() == JobTaskType.HEAL_ALLY) {
            navigateToRoleTarget(pleeb, containers, "COOK", "DEPOT");
            // DEPOT is in both role lists. A DEPOT source can feed a different DEPOT, because
            // moveOneStackBetweenRoles excludes the source's own position as a destination.
            boolean moved = moveOneStackBetweenRoles(containers, List.of("COOK", "DEPOT"), List.of("DEPOT", "OTHER"));
            summary = moved ? "Medic prepared and staged aid supplies." : "Medic checking supply stashes for treatment stock.";
        } else if (task != null && task.type() == JobTaskType.SERVE_DRINKS) {
            navigateToRoleTarget(pleeb, containers, "COOK", "DEPOT");
            boolean moved = moveOneStackBetweenRoles(containers, List.of("COOK"), List.of("DEPOT", "OTHER"));
            summary = moved ? "Bartender delivered refreshment stock." : "Bartender restocking from kitchen sources.";
        } else if (task != null && task.type() == JobTaskType.SERVE_TABLES) {
            navigateToRoleTarget(pleeb, containers, "COOK", "DEPOT");
            boolean moved = moveOneStackBetweenRoles(containers, List.of("COOK", "DEPOT"), List.of("OTHER", "BUILDER"));
            summary = moved ? "Waiter moved prepared goods to service points." : "Waiter scouting serving routes.";
        } else if (task != null && task.type() == JobTaskType.STEAL) {
            navigateToRoleTarget(pleeb, containers, "DEPOT", "BUILDER");
            boolean moved = moveOneStackBetweenRoles(containers, List.of("DEPOT", "BUILDER"), List.of("OTHER"));
            summary = moved ? "Robber skimmed goods into hidden cache routes." : "Robber scouting weakly guarded stashes.";
        } else if (task != null && task.type() == JobTaskType.CAST_MAGIC) {
            navigateToRoleTarget(pleeb, containers, "DEPOT", "BUILDER", "MINE");
            boolean moved = moveOneStackBetweenRoles(containers, List.of("MINE", "DEPOT"), List.of("BUILDER", "OTHER"));
            summary = moved ? "Wizard redistributed utility resources for colony support." : "Wizard surveying colony lines for magical support.";
        } else if (task != null && task.type() == JobTaskType.ENCHANT_GEAR) {
            navigateToRoleTarget(pleeb, containers, "MINE", "DEPOT", "BUILDER");
            boolean moved = moveOneStackBetweenRoles(containers, List.of("MINE", "DEPOT"), List.of("BUILDER", "OTHER"));
            summary = moved ? "Enchanter staged gear materials for workers." : "Enchanter searching for tools to improve.";
        } else if (task != null && task.type() == JobTaskType.TRADE) {
            navigateToRoleTarget(pleeb, containers, "DEPOT", "BUILDER", "MINE");
            boolean moved = haulOneStack(containers);
            summary = moved ? "Trader moved surplus stock toward exchange depots." : "Trader evaluating surplus inventory.";
        } else if (task != null) {
            summary = task.summary();
        }

        // Runs for null tasks and for three idle-like types. When the career has no fallback
        // (null), the earlier summary is kept. Fallback actions never change pending.
        if (task == null || task.type() == JobTaskType.EXPLORE || task.type() == JobTaskType.MAZE_MAINTENANCE || task.type() == JobTaskType.SOCIALIZE) {
            String fallback = applyCareerFallback(level, pleeb, career, containers);
            if (fallback != null) {
                summary = fallback;
            }
        }

        // Stock is recounted from the live containers after this tick's actions, not from the
        // itemUnits captured during the scan, so it reflects items moved or consumed above.
        int stock = containers.stream().mapToInt(ref -> countUnits(ref.container())).sum();
        tags.put("stockpile_units", Integer.toString(stock));
        tags.put("logistics_pending", Integer.toString(pending));
        // The tags map is copied into an unmodifiable map, so later changes to the local map
        // cannot affect the returned result.
        return new PleebWorkResult(career, taskType, summary, pending, stock, Map.copyOf(tags));
    }

    private String applyCareerFallback(ServerLevel level, PleebEntity pleeb, String career, List<ContainerRef> containers) {
        // Chooses an action from the career string alone. career must be non-null here, because a
        // switch over a null String throws NullPointerException.
        return switch (career) {
            case "BUILDER" -> {
                // The fallback build costs 4 units instead of the 8 used by BUILD_STRUCTURE. It
                // places the same 2-argument wall step when material is available.
                boolean consumed = consumeBuildMaterial(containers, 4);
                if (!consumed) {
                    navigateToRoleTarget(pleeb, containers, "BUILDER", "DEPOT", "MINE", "LUMBER");
                    yield "Builder fallback: awaiting stone/wood supply.";
                }
                // Uses the same anchor rule as the task branches (home position, else the current
                // block), so fallback building advances the same maze project.
                BlockPos fbAnchor = pleeb.hasHomePos() ? pleeb.getHomePos() : pleeb.blockPosition();
                PleebMazeProjectService.MazeBuildProgress progress = mazeProjectService.placeNextWalls(level, pleeb.getUUID().toString(), fbAnchor, 2);
                yield "Builder fallback: advancing maze build (" + progress.builtColumns() + "/" + progress.totalColumns() + ").";
            }
            case "MINER" -> mineOneNearby(level, pleeb, containers) ? "Miner fallback: extracted nearby ore/stone." : "Miner fallback: scouting for ore vein.";
            case "LUMBERJACK" -> runLumberjackLoop(level, pleeb, containers);
            case "FORESTER" -> runForesterLoop(level, pleeb, containers);
            case "GUARD", "WARRIOR", "ARCHER" -> {
                patrolOrEngage(level, pleeb);
                yield "Guard fallback: patrolling and threat response.";
            }
            case "HAULER" -> {
                boolean moved = haulOneStack(containers);
                // A hauler only walks when nothing could be moved, so a successful delivery does
                // not also redirect its path in the same tick.
                if (!moved) {
                    navigateToRoleTarget(pleeb, containers, "MINE", "DEPOT", "BUILDER");
                }
                yield moved ? "Hauler fallback: delivered one stack." : "Hauler fallback: moving to next pickup.";
            }
            case "HOARDER", "TRADER" -> {
                navigateToRoleTarget(pleeb, containers, "DEPOT", "BUILDER", "MINE");
                yield "Stock fallback: auditing and organizing stash routes.";
            }
            case "COOK" -> {
                navigateToRoleTarget(pleeb, containers, "DEPOT", "MINE");
                yield "Cook fallback: gathering supplies and tending stations.";
            }
            case "GARDENER" -> runGardenerLoop(level, pleeb, containers);
            case "MEDIC" -> {
                navigateToRoleTarget(pleeb, containers, "COOK", "DEPOT");
                boolean moved = moveOneStackBetweenRoles(containers, List.of("COOK", "DEPOT"), List.of("DEPOT", "OTHER"));
                yield moved ? "Medic fallback: staged food and aid supplies." : "Medic fallback: checking stores for treatment supplies.";
            }
            case "BARTENDER", "WAITER" -> {
                navigateToRoleTarget(pleeb, containers, "COOK", "DEPOT");
                boolean moved = moveOneStackBetweenRoles(containers, List.of("COOK", "DEPOT"), List.of("OTHER", "BUILDER"));
                yield moved ? "Service fallback: delivered provisions to active sectors." : "Service fallback: rotating between kitchen and stock depots.";
            }
            case "ROBBER" -> {
                navigateToRoleTarget(pleeb, containers, "DEPOT", "BUILDER");
                boolean moved = moveOneStackBetweenRoles(containers, List.of("DEPOT", "BUILDER"), List.of("OTHER"));
                yield moved ? "Robber fallback: siphoned stash into hidden routes." : "Robber fallback: searching for vulnerable stockpiles.";
            }
            case "WIZARD", "ENCHANTER" -> {
                navigateToRoleTarget(pleeb, containers, "MINE", "DEPOT", "BUILDER");
                boolean moved = moveOneStackBetweenRoles(containers, List.of("MINE", "DEPOT"), List.of("BUILDER", "OTHER"));
                yield moved ? "Arcane fallback: redistributed resources to empower workers." : "Arcane fallback: roaming to support colony logistics.";
            }
            // Careers not listed give null, which tells runTick to keep its existing summary.
            default -> null;
        };
    }

    /**
     * Sends the pleeb toward the first container whose role matches, checking preferredRoles in
     * the order given. Because refs is sorted, the chosen container is the fullest one of that
     * role at scan time. With roles ("COOK", "DEPOT") and no COOK container, the first DEPOT is
     * chosen.
     */
    private void navigateToRoleTarget(PleebEntity pleeb, List<ContainerRef> refs, String... preferredRoles) {
        for (String role : preferredRoles) {
            Optional<ContainerRef> target = refs.stream().filter(r -> role.equals(r.role())).findFirst();
            if (target.isPresent()) {
                BlockPos pos = target.get().pos();
                pleeb.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 1.0);
                return;
            }
        }
        // With no container matching any preferred role, the pleeb heads to the first container in
        // the sorted list. An empty list leaves navigation unchanged.
        refs.stream().findFirst().ifPresent(target -> {
            BlockPos pos = target.pos();
            pleeb.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 1.0);
        });
    }

    /**
     * Collects every loaded block entity that is a Container inside the box: radius blocks out
     * horizontally and 32 blocks up and down. Each entry records its role and its item count at
     * scan time.
     */
    private List<ContainerRef> scanContainers(ServerLevel level, BlockPos center, int radius) {
        List<ContainerRef> refs = new ArrayList<>();
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int y = center.getY() - 32; y <= center.getY() + 32; y++) {
                for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // Skips unloaded chunks so the scan does not load chunks.
                    if (!level.hasChunkAt(pos)) {
                        continue;
                    }
                    BlockEntity be = level.getBlockEntity(pos);
                    if (be instanceof Container container) {
                        String role = inferRole(be);
                        // itemUnits is a snapshot taken here. Moves made later in the same tick do
                        // not update it, so source filters and sorting use counts from before this
                        // tick's work.
                        refs.add(new ContainerRef(pos, container, role, countUnits(container)));
                    }
                }
            }
        }
        // Sorts by role weight (MINE first, OTHER last) and then by itemUnits, largest first.
        // Negating the count turns the ascending comparison into a descending one. For example,
        // two MINE chests holding 10 and 40 items are ordered 40, then 10.
        refs.sort(Comparator.comparing((ContainerRef r) -> roleWeight(r.role()))
            .thenComparingInt(r -> r.itemUnits() * -1));
        return refs;
    }

    /**
     * Moves one stack from the first non-empty producer-style container (MINE, LUMBER, FOREST,
     * SOURCE or OTHER) to the first consumer-style container (DEPOT, BUILDER, COOK or OTHER). It
     * returns false if either end is missing or the move fails.
     */
    private boolean haulOneStack(List<ContainerRef> refs) {
        Optional<ContainerRef> source = refs.stream()
            .filter(r -> r.itemUnits() > 0 && ("MINE".equals(r.role()) || "LUMBER".equals(r.role()) || "FOREST".equals(r.role()) || "SOURCE".equals(r.role()) || "OTHER".equals(r.role())))
            .findFirst();
        Optional<ContainerRef> destination = refs.stream()
            .filter(r -> "DEPOT".equals(r.role()) || "BUILDER".equals(r.role()) || "COOK".equals(r.role()) || "OTHER".equals(r.role()))
            .filter(r -> source.isEmpty() || !r.pos().equals(source.get().pos()))
            .findFirst();
        if (source.isEmpty() || destination.isEmpty()) {
            return false;
        }
        return moveOneStack(source.get().container(), destination.get().container());
    }

    /**
     * Works like haulOneStack, but the caller supplies both role lists. A source must have had
     * items at scan time, and the destination is the first other container in sorted order whose
     * role is listed.
     */
    private boolean moveOneStackBetweenRoles(List<ContainerRef> refs, List<String> sourceRoles, List<String> destinationRoles) {
        Optional<ContainerRef> source = refs.stream()
            .filter(r -> r.itemUnits() > 0 && sourceRoles.contains(r.role()))
            .findFirst();
        Optional<ContainerRef> destination = refs.stream()
            .filter(r -> destinationRoles.contains(r.role()))
            .filter(r -> source.isEmpty() || !r.pos().equals(source.get().pos()))
            .findFirst();
        if (source.isEmpty() || destination.isEmpty()) {
            return false;
        }
        return moveOneStack(source.get().container(), destination.get().container());
    }

    /**
     * Removes units of build material from containers with supplying roles, in sorted order. It
     * checks the total first, so when supply is short nothing is taken. For example, with units 8,
     * a MINE chest holding 5 cobblestone and a DEPOT holding 10 planks give 5 from the MINE chest
     * and 3 from the DEPOT.
     */
    private boolean consumeBuildMaterial(List<ContainerRef> refs, int units) {
        int available = refs.stream()
            .filter(ref -> BUILD_MATERIAL_ROLES.contains(ref.role()))
            .mapToInt(ref -> countBuildMaterial(ref.container()))
            .sum();
        // Counting before removing keeps this all-or-nothing: a partial take would cost stock
        // without letting the caller build.
        if (available < units) {
            return false;
        }
        int remaining = units;
        for (ContainerRef ref : refs) {
            if (!BUILD_MATERIAL_ROLES.contains(ref.role())) {
                continue;
            }
            // Each container returns how many units are still owed, and the next container starts
            // from that number.
            remaining = consumeFromContainer(ref.container(), remaining);
            if (remaining <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes up to units of build-material items from the unprotected slots, lowest slot first,
     * and returns how many are still owed. It returns 0 once the request is met, or units
     * unchanged if the container has none.
     */
    private int consumeFromContainer(Container container, int units) {
        int remaining = units;
        for (int i = 0; i < container.getContainerSize() && remaining > 0; i++) {
            if (isProtectedRoleChestSlot(container, i)) {
                continue;
            }
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty() || !isBuildMaterial(stack.getItem())) {
                continue;
            }
            int remove = Math.min(remaining, stack.getCount());
            container.removeItem(i, remove);
            remaining -= remove;
        }
        // Marks the container changed even when nothing was removed.
        container.setChanged();
        return remaining;
    }

    /**
     * Counts only unprotected slots, the same slots consumeFromContainer may take from, so the
     * total checked in consumeBuildMaterial is stock that can actually be removed.
     */
    private int countBuildMaterial(Container container) {
        int total = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (!isProtectedRoleChestSlot(container, i) && isBuildMaterial(container.getItem(i).getItem())) {
                total += container.getItem(i).getCount();
            }
        }
        return total;
    }

    /**
     * Lists the stone, brick, plank and log items accepted as maze build material. Items not
     * listed here, such as other log or plank kinds, are never counted or consumed.
     */
    private boolean isBuildMaterial(Item item) {
        return item == Items.COBBLESTONE
            || item == Items.STONE
            || item == Items.DEEPSLATE
            || item == Items.COBBLED_DEEPSLATE
            || item == Items.STONE_BRICKS
            || item == Items.BRICKS
            || item == Items.OAK_PLANKS
            || item == Items.BIRCH_PLANKS
            || item == Items.SPRUCE_PLANKS
            || item == Items.JUNGLE_PLANKS
            || item == Items.DARK_OAK_PLANKS
            || item == Items.ACACIA_PLANKS
            || item == Items.MANGROVE_PLANKS
            || item == Items.CHERRY_PLANKS
            || item == Items.BAMBOO_PLANKS
            || item == Items.OAK_LOG
            || item == Items.BIRCH_LOG
            || item == Items.SPRUCE_LOG
            || item == Items.JUNGLE_LOG
            || item == Items.DARK_OAK_LOG
            || item == Items.ACACIA_LOG
            || item == Items.MANGROVE_LOG
            || item == Items.CHERRY_LOG;
    }

    /**
     * Takes the whole stack from the first unprotected, non-empty source slot and tries to place
     * all of it in destination. Only that one stack is tried: if it does not fully fit, the method
     * returns false without looking at later slots.
     */
    private boolean moveOneStack(Container source, Container destination) {
        for (int i = 0; i < source.getContainerSize(); i++) {
            if (isProtectedRoleChestSlot(source, i)) {
                continue;
            }
            ItemStack stack = source.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            // Removing the full count empties the slot, so the stack can be inserted without
            // leaving a duplicate behind.
            ItemStack toMove = source.removeItem(i, stack.getCount());
            if (toMove.isEmpty()) {
                continue;
            }
            if (insert(destination, toMove)) {
                source.setChanged();
                destination.setChanged();
                return true;
            }
            // Any part that insert already merged into partial destination stacks stays there;
            // only the remainder goes back into source slot i.
            source.setItem(i, toMove);
            source.setChanged();
            return false;
        }
        return false;
    }

    /**
     * Places stack into destination's unprotected slots in slot order and returns true only when
     * the whole stack has been placed.
     */
    private boolean insert(Container destination, ItemStack stack) {
        for (int i = 0; i < destination.getContainerSize(); i++) {
            if (isProtectedRoleChestSlot(destination, i)) {
                continue;
            }
            ItemStack slot = destination.getItem(i);
            if (slot.isEmpty()) {
                // The stack object itself is stored in the first empty slot. A caller must not
                // keep using that instance afterwards.
                destination.setItem(i, stack);
                return true;
            }
            // Merges into a matching partial stack, up to its maximum. For example, a slot with 60
            // of an item stacking to 64 takes 4 of an incoming 10, leaving 6 to place further on.
            if (ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < slot.getMaxStackSize()) {
                int transfer = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(transfer);
                stack.shrink(transfer);
                if (stack.isEmpty()) {
                    return true;
                }
            }
        }
        // Reached only when some items were left after every slot was tried. insert may already
        // have shrunk the stack through merges.
        return stack.isEmpty();
    }

    // The first two slots of a chest holding role marker items are left untouched.
    private boolean isProtectedRoleChestSlot(Container container, int slotIndex) {
        // Only slots 0 and 1 of containers with at least two slots can be protected. Both slots
        // are protected together when slot 0 or slot 1 holds a marker item.
        if (slotIndex > 1 || container.getContainerSize() < 2) {
            return false;
        }
        ItemStack slot0 = container.getItem(0);
        ItemStack slot1 = container.getItem(1);
        // For example, an iron pickaxe in slot 0 shields both slot 0 and slot 1, whatever slot 1
        // holds; coal in slot 1 with anything in slot 0 does the same.
        return slot0.is(Items.IRON_PICKAXE)
            || slot0.is(Items.STONE_PICKAXE)
            || slot0.is(Items.IRON_AXE)
            || slot0.is(Items.STONE_AXE)
            || slot0.is(Items.BEEF)
            || slot0.is(Items.CHICKEN)
            || slot0.is(Items.IRON_SWORD)
            || slot0.is(Items.BOW)
            || slot0.is(Items.BRICKS)
            || slot0.is(Items.STONE_BRICKS)
            || slot0.is(Items.CHEST)
            || slot0.is(Items.BARREL)
            || slot1.is(Items.COAL)
            || slot1.is(Items.RAW_IRON)
            || slot1.is(Items.OAK_SAPLING)
            || slot1.is(Items.BIRCH_SAPLING)
            || slot1.is(Items.OAK_LOG)
            || slot1.is(Items.COOKED_BEEF)
            || slot1.is(Items.ARROW)
            || slot1.is(Items.SHIELD)
            || slot1.is(Items.OAK_PLANKS)
            || slot1.is(Items.COBBLESTONE)
            || slot1.is(Items.EMERALD)
            || slot1.is(Items.BUNDLE);
    }

    /**
     * Adds up the stack counts in every slot, protected ones included, so marker items count
     * toward stock and toward sorting.
     */
    private int countUnits(Container container) {
        int total = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            total += container.getItem(i).getCount();
        }
        return total;
    }

    /**
     * Picks a role by keyword, checked in a fixed order. A custom name replaces the block entity
     * type's registry path as the text tested. Only when no keyword matches does the container's
     * contents decide, and OTHER is the last resort.
     */
    private String inferRole(BlockEntity be) {
        String lower = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType()).getPath().toLowerCase();
        // Lowercasing makes the keyword test case-insensitive, so a chest named "Main Depot"
        // becomes DEPOT.
        if (be instanceof Nameable nameable && nameable.hasCustomName()) {
            lower = nameable.getCustomName().getString().toLowerCase();
        }
        // The checks run in order and return on the first hit. A name like "ore depot" becomes
        // MINE, not DEPOT, and any text containing "ore" as a substring matches here.
        if (lower.contains("mine") || lower.contains("ore")) {
            return "MINE";
        }
        if (lower.contains("builder") || lower.contains("build")) {
            return "BUILDER";
        }
        if (lower.contains("depot") || lower.contains("stock") || lower.contains("hoard")) {
            return "DEPOT";
        }
        if (lower.contains("cook") || lower.contains("kitchen") || lower.contains("food")) {
            return "COOK";
        }
        if (lower.contains("source")) {
            return "SOURCE";
        }
        // The contents are only checked when no name keyword matched, so a custom name always
        // decides over the items inside.
        if (be instanceof Container container) {
            String inventoryRole = inferRoleFromContents(container);
            if (inventoryRole != null) {
                return inventoryRole;
            }
        }
        return "OTHER";
    }

    /**
     * Builds the set of distinct item types present, then applies content rules in priority order.
     * It returns null when none match.
     */
    private String inferRoleFromContents(Container container) {
        Set<Item> presentItems = new HashSet<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                presentItems.add(stack.getItem());
            }
        }
        // Coal appears in both the MINE and COOK lists. Because MINE is tested first, a chest
        // whose only marker is coal is classed MINE.
        if (containsAny(presentItems, Items.IRON_PICKAXE, Items.STONE_PICKAXE, Items.COAL, Items.RAW_IRON, Items.RAW_COPPER)) {
            return "MINE";
        }
        // Oak saplings appear in both the LUMBER and FOREST lists. LUMBER is tested first, so a
        // chest holding only oak saplings is classed LUMBER. FOREST needs birch or spruce saplings
        // or bone meal without any LUMBER item.
        if (containsAny(presentItems, Items.IRON_AXE, Items.STONE_AXE, Items.OAK_LOG, Items.BIRCH_LOG, Items.SPRUCE_LOG, Items.OAK_SAPLING)) {
            return "LUMBER";
        }
        if (containsAny(presentItems, Items.OAK_SAPLING, Items.BIRCH_SAPLING, Items.SPRUCE_SAPLING, Items.BONE_MEAL)) {
            return "FOREST";
        }
        if (containsAny(presentItems, Items.BEEF, Items.CHICKEN, Items.POTATO, Items.CARROT, Items.WHEAT, Items.COAL, Items.COOKED_BEEF)) {
            return "COOK";
        }
        if (containsAny(presentItems, Items.BRICKS, Items.STONE_BRICKS, Items.COBBLESTONE, Items.OAK_PLANKS, Items.BIRCH_PLANKS)) {
            return "BUILDER";
        }
        if (containsAny(presentItems, Items.CHEST, Items.BARREL, Items.ENDER_CHEST, Items.EMERALD, Items.BUNDLE)) {
            return "DEPOT";
        }
        return null;
    }

    /**
     * Returns true as soon as any candidate is present; no candidates gives false.
     */
    private boolean containsAny(Set<Item> items, Item... candidates) {
        for (Item candidate : candidates) {
            if (items.contains(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the sort order used by scanContainers and therefore the order in which every role
     * search sees containers. Unlisted roles, including OTHER, share the last weight.
     */
    private int roleWeight(String role) {
        return switch (role) {
            case "MINE" -> 0;
            case "LUMBER", "FOREST" -> 1;
            case "SOURCE" -> 2;
            case "DEPOT" -> 3;
            case "BUILDER", "COOK" -> 4;
            default -> 6;
        };
    }

    /**
     * Breaks the first mineable block found in a 9 × 7 × 9 box around the pleeb, searching x, then
     * y, then z ascending, and stores one output item in a container. Only one block is taken per
     * call.
     */
    private boolean mineOneNearby(ServerLevel level, PleebEntity pleeb, List<ContainerRef> containers) {
        BlockPos center = pleeb.blockPosition();
        for (int x = center.getX() - 4; x <= center.getX() + 4; x++) {
            for (int y = center.getY() - 3; y <= center.getY() + 3; y++) {
                for (int z = center.getZ() - 4; z <= center.getZ() + 4; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.hasChunkAt(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    // Bedrock is excluded before the id test, and air never matches.
                    if (state.isAir() || state.is(Blocks.BEDROCK)) {
                        continue;
                    }
                    String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
                    // Only the registry path is tested, so any namespace's block whose path ends
                    // in "_ore" qualifies, along with plain stone and deepslate.
                    if (id.endsWith("_ore") || id.equals("stone") || id.equals("deepslate")) {
                        pleeb.getNavigation().moveTo(x + 0.5, y, z + 0.5, 1.0);
                        ItemStack resource = extractMineOutput(state);
                        // The block is broken immediately with drops off, wherever the pleeb
                        // stands; the navigation call above only starts a walk toward it. The
                        // output was taken from the state before it was destroyed.
                        level.destroyBlock(pos, false, pleeb);
                        // If no MINE, DEPOT or BUILDER container has room, the item is placed
                        // nowhere.
                        insertIntoPreferred(containers, resource, "MINE", "DEPOT", "BUILDER");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Maps a mined block to one output item. Ores not listed here, and plain stone, give one
     * cobblestone; deepslate and cobbled deepslate give cobbled deepslate.
     */
    private ItemStack extractMineOutput(BlockState state) {
        if (state.is(Blocks.COAL_ORE) || state.is(Blocks.DEEPSLATE_COAL_ORE)) {
            return new ItemStack(Items.COAL, 1);
        }
        if (state.is(Blocks.IRON_ORE) || state.is(Blocks.DEEPSLATE_IRON_ORE)) {
            return new ItemStack(Items.RAW_IRON, 1);
        }
        if (state.is(Blocks.COPPER_ORE) || state.is(Blocks.DEEPSLATE_COPPER_ORE)) {
            return new ItemStack(Items.RAW_COPPER, 1);
        }
        if (state.is(Blocks.GOLD_ORE) || state.is(Blocks.DEEPSLATE_GOLD_ORE)) {
            return new ItemStack(Items.RAW_GOLD, 1);
        }
        if (state.is(Blocks.DEEPSLATE) || state.is(Blocks.COBBLED_DEEPSLATE)) {
            return new ItemStack(Items.COBBLED_DEEPSLATE, 1);
        }
        return new ItemStack(Items.COBBLESTONE, 1);
    }

    /**
     * Targets the first living Monster within 14 blocks of the pleeb's bounding box on every side
     * and chases it at speed 1.2. Without one, it walks to a random nearby surface point.
     */
    private void patrolOrEngage(ServerLevel level, PleebEntity pleeb) {
        Monster target = level.getEntitiesOfClass(Monster.class, pleeb.getBoundingBox().inflate(14.0), LivingEntity::isAlive)
            .stream()
            .findFirst()
            .orElse(null);
        if (target != null) {
            pleeb.setTarget(target);
            pleeb.getNavigation().moveTo(target, 1.2);
            return;
        }
        // nextInt(17) gives 0 to 16, so subtracting 8 gives offsets from -8 to 8 on each axis.
        int dx = level.getRandom().nextInt(17) - 8;
        int dz = level.getRandom().nextInt(17) - 8;
        BlockPos patrol = pleeb.blockPosition().offset(dx, 0, dz);
        // The heightmap ignores leaves, so the patrol target sits on top of solid ground rather
        // than on a canopy.
        BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, patrol);
        pleeb.getNavigation().moveTo(top.getX() + 0.5, top.getY(), top.getZ() + 0.5, 1.0);
    }

    /**
     * Checks a 21-block-wide box for a log, from 4 below to 6 above the pleeb. It breaks the first
     * log without drops and stores a matching log item. If there is none, it clears one leaf block
     * instead, and otherwise only reports that it is scouting.
     */
    private String runLumberjackLoop(ServerLevel level, PleebEntity pleeb, List<ContainerRef> containers) {
        BlockPos center = pleeb.blockPosition();
        for (int x = center.getX() - 10; x <= center.getX() + 10; x++) {
            for (int y = center.getY() - 4; y <= center.getY() + 6; y++) {
                for (int z = center.getZ() - 10; z <= center.getZ() + 10; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.hasChunkAt(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    if (state.is(Blocks.OAK_LOG)
                        || state.is(Blocks.BIRCH_LOG)
                        || state.is(Blocks.SPRUCE_LOG)
                        || state.is(Blocks.JUNGLE_LOG)
                        || state.is(Blocks.DARK_OAK_LOG)
                        || state.is(Blocks.ACACIA_LOG)
                        || state.is(Blocks.MANGROVE_LOG)
                        || state.is(Blocks.CHERRY_LOG)) {
                        // The drop item is taken before destroyBlock changes the state, so the log
                        // type still matches the tree.
                        ItemStack log = logDropFor(state);
                        level.destroyBlock(pos, false, pleeb);
                        insertIntoPreferred(containers, log, "LUMBER", "DEPOT", "BUILDER");
                        pleeb.getNavigation().moveTo(x + 0.5, y, z + 0.5, 1.0);
                        return "Lumberjack: cut and delivered logs.";
                    }
                }
            }
        }

        // The leaf pass reaches higher (8 above) than the log pass, to cover canopies above
        // reachable trunks.
        for (int x = center.getX() - 10; x <= center.getX() + 10; x++) {
            for (int y = center.getY() - 3; y <= center.getY() + 8; y++) {
                for (int z = center.getZ() - 10; z <= center.getZ() + 10; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.hasChunkAt(pos)) {
                        continue;
                    }
                    BlockState s = level.getBlockState(pos);
                    if (s.is(Blocks.OAK_LEAVES) || s.is(Blocks.BIRCH_LEAVES) || s.is(Blocks.SPRUCE_LEAVES)) {
                        level.destroyBlock(pos, false, pleeb);
                        // About 20% of trimmed leaves give a sapling. It is always an oak sapling,
                        // whichever of the three leaf kinds was broken.
                        if (level.getRandom().nextDouble() < 0.2) {
                            insertIntoPreferred(containers, new ItemStack(Items.OAK_SAPLING, 1), "FOREST", "LUMBER", "DEPOT");
                        }
                        pleeb.getNavigation().moveTo(x + 0.5, y, z + 0.5, 1.0);
                        return "Lumberjack: trimming canopy for saplings.";
                    }
                }
            }
        }
        return "Lumberjack: scouting for mature trees.";
    }

    /**
     * Matches the broken log type to its item and defaults to an oak log, which also covers oak
     * itself.
     */
    private ItemStack logDropFor(BlockState state) {
        if (state.is(Blocks.BIRCH_LOG)) {
            return new ItemStack(Items.BIRCH_LOG, 1);
        }
        if (state.is(Blocks.SPRUCE_LOG)) {
            return new ItemStack(Items.SPRUCE_LOG, 1);
        }
        if (state.is(Blocks.JUNGLE_LOG)) {
            return new ItemStack(Items.JUNGLE_LOG, 1);
        }
        if (state.is(Blocks.DARK_OAK_LOG)) {
            return new ItemStack(Items.DARK_OAK_LOG, 1);
        }
        if (state.is(Blocks.ACACIA_LOG)) {
            return new ItemStack(Items.ACACIA_LOG, 1);
        }
        if (state.is(Blocks.MANGROVE_LOG)) {
            return new ItemStack(Items.MANGROVE_LOG, 1);
        }
        if (state.is(Blocks.CHERRY_LOG)) {
            return new ItemStack(Items.CHERRY_LOG, 1);
        }
        return new ItemStack(Items.OAK_LOG, 1);
    }

    /**
     * Plants a sapling on the first dirt or grass block with air above. Failing that, it breaks
     * one leaf block with a 35% chance of an oak sapling, and otherwise only reports scouting. The
     * leaf pass does not navigate.
     */
    private String runForesterLoop(ServerLevel level, PleebEntity pleeb, List<ContainerRef> containers) {
        BlockPos center = pleeb.blockPosition();
        for (int x = center.getX() - 10; x <= center.getX() + 10; x++) {
            for (int y = center.getY() - 3; y <= center.getY() + 3; y++) {
                for (int z = center.getZ() - 10; z <= center.getZ() + 10; z++) {
                    BlockPos soil = new BlockPos(x, y, z);
                    BlockPos above = soil.above();
                    if (!level.hasChunkAt(soil) || !level.hasChunkAt(above)) {
                        continue;
                    }
                    // consumeOneSapling removes an item and places a block, so it must stay last
                    // in this condition. Short-circuit evaluation keeps it from running for
                    // unsuitable spots.
                    if ((level.getBlockState(soil).is(Blocks.DIRT) || level.getBlockState(soil).is(Blocks.GRASS_BLOCK))
                        && level.getBlockState(above).isAir()
                        && consumeOneSapling(containers, level, above)) {
                        pleeb.getNavigation().moveTo(x + 0.5, y + 1, z + 0.5, 1.0);
                        return "Forester: planted new saplings.";
                    }
                }
            }
        }

        // Leaves are searched only when no planting spot or no sapling exists, so stocked saplings
        // are planted before more are gathered.
        for (int x = center.getX() - 10; x <= center.getX() + 10; x++) {
            for (int y = center.getY() - 3; y <= center.getY() + 8; y++) {
                for (int z = center.getZ() - 10; z <= center.getZ() + 10; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.hasChunkAt(pos)) {
                        continue;
                    }
                    BlockState s = level.getBlockState(pos);
                    if (s.is(Blocks.OAK_LEAVES) || s.is(Blocks.BIRCH_LEAVES) || s.is(Blocks.SPRUCE_LEAVES)) {
                        level.destroyBlock(pos, false, pleeb);
                        if (level.getRandom().nextDouble() < 0.35) {
                            insertIntoPreferred(containers, new ItemStack(Items.OAK_SAPLING, 1), "FOREST", "LUMBER", "DEPOT");
                        }
                        return "Forester: collecting saplings from leaves.";
                    }
                }
            }
        }
        return "Forester: scouting tree lines for next grove.";
    }

    /**
     * Runs four passes in priority order within 8 blocks horizontally: harvest a mature crop,
     * plant on empty farmland, till and plant dirt or grass, and break wild grass for seeds. Each
     * pass returns on its first success. If none succeeds, the pleeb roams to a random surface
     * spot.
     */
    private String runGardenerLoop(ServerLevel level, PleebEntity pleeb, List<ContainerRef> containers) {
        BlockPos center = pleeb.blockPosition();

        for (int x = center.getX() - 8; x <= center.getX() + 8; x++) {
            for (int y = center.getY() - 3; y <= center.getY() + 3; y++) {
                for (int z = center.getZ() - 8; z <= center.getZ() + 8; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.hasChunkAt(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    // Only fully grown crops are harvested; younger crops are left alone.
                    if (state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state)) {
                        ItemStack harvest = harvestYieldFor(state);
                        // Resetting to age 0 replants the crop with no seed cost. Flag 3 makes the
                        // change cause a block update and reach clients.
                        level.setBlock(pos, crop.getStateForAge(0), 3);
                        insertIntoPreferred(containers, harvest, "COOK", "DEPOT", "BUILDER");
                        pleeb.getNavigation().moveTo(x + 0.5, y, z + 0.5, 1.0);
                        return "Gardener: harvested mature crops and delivered produce.";
                    }
                }
            }
        }

        // Farmland is used before new soil is tilled, so existing plots fill first.
        for (int x = center.getX() - 8; x <= center.getX() + 8; x++) {
            for (int y = center.getY() - 2; y <= center.getY() + 2; y++) {
                for (int z = center.getZ() - 8; z <= center.getZ() + 8; z++) {
                    BlockPos soil = new BlockPos(x, y, z);
                    BlockPos above = soil.above();
                    if (!level.hasChunkAt(soil) || !level.hasChunkAt(above)) {
                        continue;
                    }
                    if (level.getBlockState(soil).is(Blocks.FARMLAND) && level.getBlockState(above).isAir()
                        && consumeOnePlantable(containers, level, above)) {
                        pleeb.getNavigation().moveTo(x + 0.5, y + 1, z + 0.5, 1.0);
                        return "Gardener: planted crops from seed stock.";
                    }
                }
            }
        }

        for (int x = center.getX() - 8; x <= center.getX() + 8; x++) {
            for (int y = center.getY() - 2; y <= center.getY() + 2; y++) {
                for (int z = center.getZ() - 8; z <= center.getZ() + 8; z++) {
                    BlockPos soil = new BlockPos(x, y, z);
                    BlockPos above = soil.above();
                    if (!level.hasChunkAt(soil) || !level.hasChunkAt(above)) {
                        continue;
                    }
                    BlockState s = level.getBlockState(soil);
                    if ((s.is(Blocks.DIRT) || s.is(Blocks.GRASS_BLOCK)) && level.getBlockState(above).isAir()) {
                        if (consumeOnePlantable(containers, level, above)) {
                            // The crop is placed above by consumeOnePlantable before this soil
                            // turns to farmland. The soil is converted only when a plantable was
                            // actually consumed.
                            level.setBlock(soil, Blocks.FARMLAND.defaultBlockState(), 3);
                            pleeb.getNavigation().moveTo(x + 0.5, y + 1, z + 0.5, 1.0);
                            return "Gardener: tilled and planted new crop rows.";
                        }
                    }
                }
            }
        }

        for (int x = center.getX() - 8; x <= center.getX() + 8; x++) {
            for (int y = center.getY() - 2; y <= center.getY() + 2; y++) {
                for (int z = center.getZ() - 8; z <= center.getZ() + 8; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.hasChunkAt(pos)) {
                        continue;
                    }
                    // These blocks break with drops on, so any seeds land in the world rather than
                    // going into a container.
                    if (level.getBlockState(pos).is(Blocks.SHORT_GRASS) || level.getBlockState(pos).is(Blocks.TALL_GRASS)) {
                        level.destroyBlock(pos, true, pleeb);
                        pleeb.getNavigation().moveTo(x + 0.5, y, z + 0.5, 1.0);
                        return "Gardener: gathering wild seeds.";
                    }
                }
            }
        }

        // nextInt(13) gives 0 to 12, so the roam offsets range from -6 to 6.
        int dx = level.getRandom().nextInt(13) - 6;
        int dz = level.getRandom().nextInt(13) - 6;
        BlockPos roam = center.offset(dx, 0, dz);
        BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, roam);
        pleeb.getNavigation().moveTo(top.getX() + 0.5, top.getY(), top.getZ() + 0.5, 1.0);
        return "Gardener: scouting for better soil and seed spots.";
    }

    /**
     * Gives fixed amounts per crop: 1 wheat, or 2 potatoes, carrots or beetroot. Any other crop
     * block yields 1 wheat seed.
     */
    private ItemStack harvestYieldFor(BlockState cropState) {
        if (cropState.is(Blocks.WHEAT)) {
            return new ItemStack(Items.WHEAT, 1);
        }
        if (cropState.is(Blocks.POTATOES)) {
            return new ItemStack(Items.POTATO, 2);
        }
        if (cropState.is(Blocks.CARROTS)) {
            return new ItemStack(Items.CARROT, 2);
        }
        if (cropState.is(Blocks.BEETROOTS)) {
            return new ItemStack(Items.BEETROOT, 2);
        }
        return new ItemStack(Items.WHEAT_SEEDS, 1);
    }

    /**
     * Takes one plantable from the first slot, across containers in sorted order, that holds wheat
     * seeds, a potato, a carrot or beetroot seeds, and places the matching young crop at placeAt.
     * Every slot is searched, including slots 0 and 1.
     */
    private boolean consumeOnePlantable(List<ContainerRef> containers, ServerLevel level, BlockPos placeAt) {
        for (ContainerRef ref : containers) {
            Container c = ref.container();
            for (int i = 0; i < c.getContainerSize(); i++) {
                ItemStack stack = c.getItem(i);
                if (stack.isEmpty()) {
                    continue;
                }
                if (stack.getItem() == Items.WHEAT_SEEDS) {
                    c.removeItem(i, 1);
                    c.setChanged();
                    level.setBlock(placeAt, Blocks.WHEAT.defaultBlockState(), 3);
                    return true;
                }
                if (stack.getItem() == Items.POTATO) {
                    c.removeItem(i, 1);
                    c.setChanged();
                    level.setBlock(placeAt, Blocks.POTATOES.defaultBlockState(), 3);
                    return true;
                }
                if (stack.getItem() == Items.CARROT) {
                    c.removeItem(i, 1);
                    c.setChanged();
                    level.setBlock(placeAt, Blocks.CARROTS.defaultBlockState(), 3);
                    return true;
                }
                if (stack.getItem() == Items.BEETROOT_SEEDS) {
                    c.removeItem(i, 1);
                    c.setChanged();
                    level.setBlock(placeAt, Blocks.BEETROOTS.defaultBlockState(), 3);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes one oak, birch or spruce sapling from the first unprotected slot that has one and
     * places the matching sapling block at placeAt. It returns false without changing anything if
     * none is found.
     */
    private boolean consumeOneSapling(List<ContainerRef> containers, ServerLevel level, BlockPos placeAt) {
        for (ContainerRef ref : containers) {
            Container c = ref.container();
            for (int i = 0; i < c.getContainerSize(); i++) {
                ItemStack stack = c.getItem(i);
                if (stack.isEmpty() || isProtectedRoleChestSlot(c, i)) {
                    continue;
                }
                if (stack.getItem() == Items.OAK_SAPLING || stack.getItem() == Items.BIRCH_SAPLING || stack.getItem() == Items.SPRUCE_SAPLING) {
                    // Birch and spruce map to their own blocks; anything else that reached here is
                    // oak.
                    Block sapling = stack.getItem() == Items.BIRCH_SAPLING ? Blocks.BIRCH_SAPLING
                        : stack.getItem() == Items.SPRUCE_SAPLING ? Blocks.SPRUCE_SAPLING : Blocks.OAK_SAPLING;
                    c.removeItem(i, 1);
                    c.setChanged();
                    level.setBlock(placeAt, sapling.defaultBlockState(), 3);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries roles in the given order and, within each role, containers in sorted order, stopping
     * at the first one that takes the whole stack.
     */
    private void insertIntoPreferred(List<ContainerRef> refs, ItemStack stack, String... roles) {
        if (stack.isEmpty()) {
            return;
        }
        for (String role : roles) {
            for (ContainerRef ref : refs) {
                if (!role.equals(ref.role())) {
                    continue;
                }
                // A copy is inserted because insert may store the instance in an empty slot; the
                // caller's stack stays separate from container contents.
                ItemStack copy = stack.copy();
                if (insert(ref.container(), copy)) {
                    ref.container().setChanged();
                    return;
                }
                // A failed insert may still have merged part of the copy into that container, so
                // the pending count drops to what is left. For example, 2 potatoes with room for 1
                // leaves 1 to try next.
                stack.setCount(copy.getCount());
            }
        }
    }

    /**
     * A scan result: the container's position and block entity, its inferred role, and its total
     * item count at scan time, which later actions in the tick do not update.
     */
    private record ContainerRef(BlockPos pos, Container container, String role, int itemUnits) {}
}
