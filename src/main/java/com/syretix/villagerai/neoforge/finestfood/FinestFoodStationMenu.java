/*
 * Shows a kitchen block entity's state in a container menu that has no item slots. On the server
 * the menu is built with the kitchen and a KitchenData that reads live values; on the client it is
 * built from a buffer holding a block position, finds the block entity locally, and uses a plain
 * four-slot SimpleContainerData that the registered data slots fill from the server. The int and
 * boolean accessors read those four slots. The string summaries instead query the local kitchen
 * and the finest food service for the tracked or suggested dish. Missing ingredients come from a
 * greedy fuzzy match of pending inputs against each required copy.
 */
package com.syretix.villagerai.neoforge.finestfood;

import com.syretix.finestfood.api.CookingId;
import com.syretix.finestfood.api.DishDefinition;
import com.syretix.finestfood.api.DishEffectDefinition;
import com.syretix.finestfood.api.IngredientRequirement;
import com.syretix.villagerai.neoforge.VillagerAiNeoForgeMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class FinestFoodStationMenu extends AbstractContainerMenu {
    /**
     * Indices into the ContainerData. KitchenData.get and the accessors must use the same numbers,
     * and getCount() of 4 and SimpleContainerData(4) cover exactly indices 0 to 3.
     */
    private static final int DATA_PENDING_COUNT = 0;
    private static final int DATA_PROGRESS_PERCENT = 1;
    private static final int DATA_HAS_OUTPUT = 2;
    private static final int DATA_HAS_TRACKED_RECIPE = 3;

    private final ContainerData data;
    /**
     * Null on the client when the buffer is null, the level is null, or the block at the position
     * is not a kitchen; every summary checks for null first.
     */
    private final FinestFoodTestKitchenBlockEntity kitchen;

    /**
     * Client-side constructor; the buffer carries the position that the block's openMenu call
     * writes.
     */
    public FinestFoodStationMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        this(containerId, playerInventory, resolveKitchen(playerInventory, buffer), new SimpleContainerData(4));
    }

    /**
     * Server-side constructor; KitchenData reads the kitchen directly each time a value is asked
     * for.
     */
    public FinestFoodStationMenu(int containerId, Inventory playerInventory, FinestFoodTestKitchenBlockEntity kitchen) {
        this(containerId, playerInventory, kitchen, new KitchenData(kitchen));
    }

    private FinestFoodStationMenu(int containerId, Inventory playerInventory, FinestFoodTestKitchenBlockEntity kitchen, ContainerData data) {
        super(FinestFoodRegistry.STATION_MENU.get(), containerId);
        this.kitchen = kitchen;
        this.data = data;
        // Registering the data slots is what sends the four values to the client copy of this
        // menu.
        addDataSlots(data);
    }

    private static FinestFoodTestKitchenBlockEntity resolveKitchen(Inventory playerInventory, FriendlyByteBuf buffer) {
        if (buffer == null) {
            return null;
        }
        BlockPos pos = buffer.readBlockPos();
        if (playerInventory.player.level() == null) {
            return null;
        }
        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(pos);
        return blockEntity instanceof FinestFoodTestKitchenBlockEntity kitchen ? kitchen : null;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    public int pendingCount() {
        return data.get(DATA_PENDING_COUNT);
    }

    public int progressPercent() {
        return data.get(DATA_PROGRESS_PERCENT);
    }

    public boolean hasOutput() {
        // KitchenData only writes 1 or 0 here; any positive value counts as true.
        return data.get(DATA_HAS_OUTPUT) > 0;
    }

    public boolean hasTrackedRecipe() {
        return data.get(DATA_HAS_TRACKED_RECIPE) > 0;
    }

    /**
     * Prefers the kitchen's tracked id. Without a usable kitchen it falls back to the synced flag,
     * which gives "tracked" or "none".
     */
    public String trackedDishPathOrUnknown() {
        if (kitchen != null && kitchen.trackedDishIdOrNull() != null) {
            return kitchen.trackedDishIdOrNull().path();
        }
        return hasTrackedRecipe() ? "tracked" : "none";
    }

    /**
     * Uses the tracked dish when an id is set, and otherwise the first suggestion. Unlike
     * targetDish, a tracked id that the service cannot resolve yields "none" instead of falling
     * back to a suggestion.
     */
    public String trackedMissingSummary() {
        if (kitchen == null) {
            return "none";
        }
        DishDefinition targetDish;
        if (kitchen.trackedDishIdOrNull() != null) {
            targetDish = VillagerAiNeoForgeMod.finestfoodService()
                    .flatMap(service -> service.dish(kitchen.trackedDishIdOrNull()))
                    .orElse(null);
        } else {
            targetDish = firstSuggestedDish();
        }
        if (targetDish == null) {
            return "none";
        }
        List<String> missing = missingIngredients(targetDish.ingredients(), kitchen.pendingIngredientsSnapshot());
        if (missing.isEmpty()) {
            return "none";
        }
        // At most three entries are shown; for example, five missing entries show the first three
        // followed by " ...".
        int max = Math.min(3, missing.size());
        String joined = String.join(", ", missing.subList(0, max));
        if (missing.size() > max) {
            joined += " ...";
        }
        return joined;
    }

    public String suggestionsSummary() {
        if (kitchen == null) {
            return "none";
        }
        List<DishDefinition> suggestions = suggestedDishes();
        if (suggestions.isEmpty()) {
            return "none";
        }
        String joined = suggestions.stream()
                .map(d -> d.id().path())
                .reduce((a, b) -> a + ", " + b)
                .orElse("none");
        // For example, a 50-character list is cut to its first 39 characters plus "...", 42 in
        // total.
        return abbreviate(joined, 42);
    }

    public String targetCookSummary() {
        DishDefinition dish = targetDish();
        if (dish == null) {
            return "none";
        }
        return dish.cookTimeTicks() + " ticks";
    }

    public String targetHealthSummary() {
        DishDefinition dish = targetDish();
        if (dish == null) {
            return "none";
        }
        int delta = dish.healthDelta();
        if (delta == 0) {
            return "0";
        }
        // A negative delta already carries its minus sign; for example 4 gives "+4" and -2 gives
        // "-2".
        return (delta > 0 ? "+" : "") + delta;
    }

    public String targetEffectsSummary() {
        DishDefinition dish = targetDish();
        if (dish == null || dish.effects().isEmpty()) {
            return "none";
        }
        // Takes at most two effect ids, adds " ..." if there are more, then limits the result to
        // 40 characters.
        int max = Math.min(2, dish.effects().size());
        String joined = dish.effects().subList(0, max).stream()
                .map(DishEffectDefinition::effectId)
                .reduce((a, b) -> a + ", " + b)
                .orElse("none");
        if (dish.effects().size() > max) {
            joined += " ...";
        }
        return abbreviate(joined, 40);
    }

    private DishDefinition firstSuggestedDish() {
        List<DishDefinition> suggestions = suggestedDishes();
        return suggestions.isEmpty() ? null : suggestions.getFirst();
    }

    /**
     * Picks the tracked dish when the service resolves it, and otherwise the first suggestion.
     */
    private DishDefinition targetDish() {
        if (kitchen == null) {
            return null;
        }
        if (kitchen.trackedDishIdOrNull() != null) {
            DishDefinition tracked = VillagerAiNeoForgeMod.finestfoodService()
                    .flatMap(service -> service.dish(kitchen.trackedDishIdOrNull()))
                    .orElse(null);
            if (tracked != null) {
                return tracked;
            }
        }
        return firstSuggestedDish();
    }

    private List<DishDefinition> suggestedDishes() {
        if (kitchen == null) {
            return List.of();
        }
        // The station id and process type come from the kitchen's block, and suggestions are based
        // on the kitchen's current pending ingredients. An absent service gives an empty list.
        FinestFoodRegistry.StationBinding binding = FinestFoodRegistry.stationBindingFor(kitchen.getBlockState().getBlock());
        return VillagerAiNeoForgeMod.finestfoodService()
                .map(service -> service.suggestDishes(binding.stationId(), binding.processType(), kitchen.pendingIngredientsSnapshot(), 3))
                .orElse(List.of());
    }

    private static String abbreviate(String value, int maxLen) {
        if (value.length() <= maxLen) {
            return value;
        }
        // Math.max keeps the substring end from going negative when maxLen is below 3.
        return value.substring(0, Math.max(0, maxLen - 3)) + "...";
    }

    public String pendingIngredientSummary() {
        if (kitchen == null) {
            // Without a kitchen it can only use the synced count; for example 2 gives "2 item(s)".
            return pendingCount() > 0 ? pendingCount() + " item(s)" : "none";
        }
        List<CookingId> pending = kitchen.pendingIngredientsSnapshot();
        if (pending.isEmpty()) {
            return "none";
        }
        int max = Math.min(3, pending.size());
        String joined = pending.subList(0, max).stream()
                .map(id -> id.path())
                .reduce((a, b) -> a + ", " + b)
                .orElse("none");
        if (pending.size() > max) {
            joined += " ...";
        }
        return joined;
    }

    /**
     * Expands each requirement into count copies; for example tomato x2 and bread x1 become
     * [tomato, tomato, bread]. Each pending input, in order, takes the first unused copy it
     * fuzzy-matches. Unmatched copies are counted by raw path and sorted by path, so one unmatched
     * tomato gives "tomato x1". Matching is greedy and first-come, with no search for a better
     * pairing.
     */
    private static List<String> missingIngredients(List<IngredientRequirement> requirements, List<CookingId> pendingInputs) {
        List<CookingId> required = new ArrayList<>();
        for (IngredientRequirement req : requirements) {
            for (int i = 0; i < req.count(); i++) {
                required.add(req.ingredientId());
            }
        }
        boolean[] used = new boolean[required.size()];
        for (CookingId input : pendingInputs) {
            for (int i = 0; i < required.size(); i++) {
                if (used[i]) {
                    continue;
                }
                if (fuzzyIngredientMatch(required.get(i), input)) {
                    used[i] = true;
                    // The break means one input satisfies at most one required copy.
                    break;
                }
            }
        }
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < required.size(); i++) {
            if (!used[i]) {
                counts.merge(required.get(i).path(), 1, Integer::sum);
            }
        }
        return counts.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(e -> e.getKey() + " x" + e.getValue())
                .toList();
    }

    // Matches exact paths, substrings either way, or any shared token of 3+ characters.
    private static boolean fuzzyIngredientMatch(CookingId required, CookingId input) {
        // Both sides are normalized. For example, required "potato" and input "baked_potatoes"
        // become "potato" and "baked_potatos", and the substring check then matches.
        String requiredPath = normalize(required.path());
        String inputPath = normalize(input.path());
        if (requiredPath.equals(inputPath)) {
            return true;
        }
        // For example, required "raw_beef" matches input "beef" because the required path contains
        // the input path.
        if (inputPath.contains(requiredPath) || requiredPath.contains(inputPath)) {
            return true;
        }
        // Only the required path is split into tokens, and tokens under 3 characters are ignored.
        // For example, "red_apple" matches "green_apple" through "apple".
        for (String token : requiredPath.split("_")) {
            if (token.length() >= 3 && inputPath.contains(token)) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String path) {
        String value = path.toLowerCase(Locale.ROOT);
        value = value.replace("potatoe", "potato");
        value = value.replace("tomatoes", "tomato").replace("tomatos", "tomato");
        // Lowercasing happens first so the replacements above see lowercase text. Each run of
        // other characters then becomes one underscore; for example "sweet berries!" becomes
        // "sweet_berries_".
        value = value.replaceAll("[^a-z0-9]+", "_");
        while (value.contains("__")) {
            value = value.replace("__", "_");
        }
        return value;
    }

    /**
     * A server-side data source that works out each value from the kitchen on every read and
     * stores nothing itself.
     */
    private static final class KitchenData implements ContainerData {
        private final FinestFoodTestKitchenBlockEntity kitchen;

        private KitchenData(FinestFoodTestKitchenBlockEntity kitchen) {
            this.kitchen = kitchen;
        }

        @Override
        public int get(int index) {
            return switch (index) {
                case DATA_PENDING_COUNT -> kitchen.pendingIngredientCount();
                case DATA_PROGRESS_PERCENT -> kitchen.progressPercent();
                case DATA_HAS_OUTPUT -> kitchen.hasOutputReady() ? 1 : 0;
                case DATA_HAS_TRACKED_RECIPE -> kitchen.trackedDishIdOrNull() == null ? 0 : 1;
                // Any index outside 0 to 3 reads as 0.
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            // Must match the four index constants and the client's SimpleContainerData(4).
            return 4;
        }
    }
}
