/*
 * Runs a cooking station that queues up to six ingredient ids and asks the cooking service for a
 * dish on a later server tick. It then counts ticks up to that dish's cook time and turns the dish
 * into an output stack, which must be taken before new ingredients are accepted. The state forms a
 * cycle: pending ingredients, then an active dish with its progress and total ticks, then an
 * output stack with its dish id. Saving writes only ids and counters as strings and ints. Loading
 * rebuilds the active dish and the output stack by looking those ids up in the service again.
 */
package com.syretix.villagerai.neoforge.finestfood;

import com.syretix.finestfood.api.CookingId;
import com.syretix.finestfood.api.DishDefinition;
import com.syretix.villagerai.neoforge.VillagerAiNeoForgeMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class FinestFoodTestKitchenBlockEntity extends BlockEntity {
    private static final String TAG_PENDING_IDS = "pendingIds";
    private static final String TAG_TRACKED_DISH_ID = "trackedDishId";
    private static final String TAG_ACTIVE_DISH_ID = "activeDishId";
    private static final String TAG_OUTPUT_DISH_ID = "outputDishId";
    private static final String TAG_PROGRESS_TICKS = "progressTicks";
    private static final String TAG_TOTAL_TICKS = "totalTicks";

    /**
     * Capped at six by addIngredient and cleared only when a dish finishes, so a combination the
     * service rejects stays queued and is offered again on every tick.
     */
    private final List<CookingId> pendingIngredients = new ArrayList<>();
    /**
     * Set from outside and cleared when a dish completes; the cooking logic here never reads it.
     */
    private CookingId trackedDishId;
    /**
     * Kept beside the output stack because only this id, not the stack, is saved and used to
     * rebuild the output on load.
     */
    private CookingId outputDishId;
    private DishDefinition activeDish;
    private int progressTicks;
    private int totalTicks;
    /**
     * ItemStack.EMPTY means no output; a non-empty stack blocks both addIngredient and all tick
     * progress.
     */
    private ItemStack output = ItemStack.EMPTY;

    public FinestFoodTestKitchenBlockEntity(BlockPos pos, BlockState blockState) {
        super(FinestFoodRegistry.TEST_KITCHEN_BLOCK_ENTITY.get(), pos, blockState);
    }

    /**
     * Refuses while an output waits, while a dish cooks, or once six ids are queued (size 6 makes
     * size() >= 6 true). Duplicate ids are accepted.
     */
    public boolean addIngredient(CookingId ingredientId) {
        if (!output.isEmpty() || activeDish != null || pendingIngredients.size() >= 6) {
            return false;
        }
        pendingIngredients.add(ingredientId);
        setChanged();
        return true;
    }

    /**
     * Returns the stored stack itself and clears both the stack and its id, which lets serverTick
     * start the next cook.
     */
    public ItemStack takeOutput() {
        if (output.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ItemStack taken = output;
        output = ItemStack.EMPTY;
        outputDishId = null;
        setChanged();
        return taken;
    }

    public List<CookingId> pendingIngredientsSnapshot() {
        return List.copyOf(pendingIngredients);
    }

    public void setTrackedDishId(CookingId trackedDishId) {
        this.trackedDishId = trackedDishId;
        setChanged();
    }

    public CookingId trackedDishIdOrNull() {
        return trackedDishId;
    }

    public int pendingIngredientCount() {
        return pendingIngredients.size();
    }

    public boolean hasOutputReady() {
        return !output.isEmpty();
    }

    public String activeDishPathOrEmpty() {
        return activeDish == null ? "" : activeDish.id().path();
    }

    /**
     * Uses float division and then truncates, so 37 of 120 ticks gives 3700 / 120 = 30.8, which
     * becomes 30. The clamp keeps values loaded from saved data within 0 to 100.
     */
    public int progressPercent() {
        if (activeDish == null || totalTicks <= 0) {
            return 0;
        }
        int pct = (int) ((progressTicks * 100.0F) / totalTicks);
        return Math.max(0, Math.min(100, pct));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, FinestFoodTestKitchenBlockEntity blockEntity) {
        if (level.isClientSide()) {
            return;
        }

        // A finished dish halts the station until takeOutput empties it.
        if (!blockEntity.output.isEmpty()) {
            return;
        }

        if (blockEntity.activeDish == null) {
            if (blockEntity.pendingIngredients.isEmpty()) {
                return;
            }

            // If the service is absent or cook yields nothing, no state changes and the same
            // ingredients are retried next tick.
            VillagerAiNeoForgeMod.finestfoodService().flatMap(service -> {
                FinestFoodRegistry.StationBinding binding = FinestFoodRegistry.stationBindingFor(state.getBlock());
                return service.cook(binding.stationId(), binding.processType(), blockEntity.pendingIngredients);
            }).ifPresent(dish -> {
                blockEntity.activeDish = dish;
                blockEntity.progressTicks = 0;
                // A cook time of zero or less finishes on the next tick, because progressTicks
                // becomes 1, which is already at or past the total.
                blockEntity.totalTicks = dish.cookTimeTicks();
                blockEntity.setChanged();
            });
            // The tick that starts a dish adds no progress, so a 100-tick dish completes on the
            // 100th tick after that one.
            return;
        }

        blockEntity.progressTicks++;
        if (blockEntity.progressTicks >= blockEntity.totalTicks) {
            // Finishing clears the queue and the tracked id and zeroes the counters, leaving only
            // the output and its id.
            blockEntity.output = FinestFoodRegistry.dishStack(blockEntity.activeDish);
            blockEntity.outputDishId = blockEntity.activeDish.id();
            blockEntity.trackedDishId = null;
            blockEntity.pendingIngredients.clear();
            blockEntity.activeDish = null;
            blockEntity.progressTicks = 0;
            blockEntity.totalTicks = 0;
            blockEntity.setChanged();
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Joins ids with ';', so ids a and b become "a;b" and an empty queue becomes "".
        // loadAdditional splits on the same character, so an id whose text contains ';' would not
        // read back as one id.
        output.putString(TAG_PENDING_IDS, pendingIngredients.stream().map(CookingId::toString).reduce((a, b) -> a + ";" + b).orElse(""));
        // An empty string stands for null, matching the isBlank checks in loadAdditional.
        output.putString(TAG_TRACKED_DISH_ID, trackedDishId == null ? "" : trackedDishId.toString());
        output.putString(TAG_ACTIVE_DISH_ID, activeDish == null ? "" : activeDish.id().toString());
        output.putString(TAG_OUTPUT_DISH_ID, outputDishId == null ? "" : outputDishId.toString());
        output.putInt(TAG_PROGRESS_TICKS, progressTicks);
        output.putInt(TAG_TOTAL_TICKS, totalTicks);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Cleared first so that loading into an existing entity replaces its queue instead of
        // appending to it.
        pendingIngredients.clear();
        String pendingRaw = input.getStringOr(TAG_PENDING_IDS, "");
        if (!pendingRaw.isBlank()) {
            for (String part : pendingRaw.split(";")) {
                // Skips empty segments, so "a;;b" still yields two ids.
                if (!part.isBlank()) {
                    pendingIngredients.add(CookingId.parse(part));
                }
            }
        }

        String trackedRaw = input.getStringOr(TAG_TRACKED_DISH_ID, "");
        trackedDishId = trackedRaw.isBlank() ? null : CookingId.parse(trackedRaw);

        String activeRaw = input.getStringOr(TAG_ACTIVE_DISH_ID, "");
        CookingId activeDishId = activeRaw.isBlank() ? null : CookingId.parse(activeRaw);
        String outputRaw = input.getStringOr(TAG_OUTPUT_DISH_ID, "");
        outputDishId = outputRaw.isBlank() ? null : CookingId.parse(outputRaw);
        progressTicks = input.getIntOr(TAG_PROGRESS_TICKS, 0);
        totalTicks = input.getIntOr(TAG_TOTAL_TICKS, 0);
        // Reset before the lookup, so if the service is missing or an id is unknown, the station
        // loads with no dish and no output, while the counters and outputDishId keep their saved
        // values.
        activeDish = null;
        output = ItemStack.EMPTY;

        VillagerAiNeoForgeMod.finestfoodService().ifPresent(service -> {
            if (activeDishId != null) {
                activeDish = service.dish(activeDishId).orElse(null);
            }
            if (outputDishId != null) {
                // Rebuilds the stack with the same dishStack call used at completion.
                service.dish(outputDishId).ifPresent(dish -> output = FinestFoodRegistry.dishStack(dish));
            }
        });
    }
}
