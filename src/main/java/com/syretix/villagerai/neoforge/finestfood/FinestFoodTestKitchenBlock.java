/*
 * A kitchen block whose right-click handling depends on what the player holds and does. Holding a
 * recognized ingredient adds one to the kitchen and uses up the item. Sneaking with an empty hand
 * shows dish suggestions, and doing so while holding a book also cycles the tracked dish and
 * prints a full preview. Otherwise a ready output is given to the player; if there is none, the
 * station menu opens with the block position written to the buffer for the menu's client
 * constructor. Ticking is handed to the block entity's static serverTick. The missing-ingredient
 * and fuzzy-match helpers use the same matching as the menu's copies, so chat and screen results
 * only agree while both stay the same.
 */
package com.syretix.villagerai.neoforge.finestfood;

import com.syretix.finestfood.api.CookingId;
import com.syretix.finestfood.api.DishDefinition;
import com.syretix.finestfood.api.DishEffectDefinition;
import com.syretix.finestfood.api.IngredientRequirement;
import com.syretix.villagerai.neoforge.VillagerAiNeoForgeMod;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class FinestFoodTestKitchenBlock extends BaseEntityBlock {
    /**
     * The codec rebuilds the block from its properties alone.
     */
    public static final MapCodec<FinestFoodTestKitchenBlock> CODEC = simpleCodec(FinestFoodTestKitchenBlock::new);

    public FinestFoodTestKitchenBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FinestFoodTestKitchenBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // MODEL makes the block draw its baked model.
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult useItemOn(ItemStack heldStack, BlockState state, Level level, BlockPos pos, Player player,
                                       InteractionHand hand, BlockHitResult hit) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof FinestFoodTestKitchenBlockEntity kitchen)) {
            // Returning PASS leaves the interaction to other handlers when the block entity here
            // is not a kitchen.
            return InteractionResult.PASS;
        }

        if (!heldStack.isEmpty()) {
            // Items that do not map to an ingredient return PASS, so normal item use can go ahead.
            CookingId ingredientId = FinestFoodRegistry.ingredientFromItem(heldStack).orElse(null);
            if (ingredientId == null) {
                return InteractionResult.PASS;
            }
            if (!level.isClientSide()) {
                // Only the server changes the kitchen. When addIngredient returns false, the stack
                // is not shrunk and the code falls through to CONSUME.
                if (kitchen.addIngredient(ingredientId)) {
                    heldStack.shrink(1);
                    // The arguments are the new pending count and the literal 6. Passing true
                    // shows the message on the action bar instead of in chat.
                    player.displayClientMessage(Component.translatable(
                            "grunclevillagerai.finestfood.ingredient_added",
                            kitchen.pendingIngredientCount(),
                            6
                    ).withStyle(ChatFormatting.AQUA), true);
                    return InteractionResult.SUCCESS;
                }
            }
            // Reached on the client, and on the server when the add is refused; either way the
            // held item is not used in any other way.
            return InteractionResult.CONSUME;
        }

        // Only reached with an empty hand, because any held stack returned above.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide()) {
                FinestFoodRegistry.StationBinding binding = FinestFoodRegistry.stationBindingFor(state.getBlock());
                // One snapshot feeds both the suggestion request and every missing-ingredient
                // line, so the preview stays consistent.
                List<CookingId> pending = kitchen.pendingIngredientsSnapshot();
                List<DishDefinition> suggestedDishes = VillagerAiNeoForgeMod.finestfoodService()
                        .map(service -> service.suggestDishes(binding.stationId(), binding.processType(), pending, 3))
                        .orElse(List.of());
                // An absent service also ends up here, as an empty list.
                if (suggestedDishes.isEmpty()) {
                    player.displayClientMessage(Component.translatable("grunclevillagerai.finestfood.no_suggestions")
                            .withStyle(ChatFormatting.YELLOW), true);
                } else if (player.getMainHandItem().is(Items.BOOK) || player.getOffhandItem().is(Items.BOOK)) {
                    // Holding a book cycles the tracked dish and prints the full preview.
                    DishDefinition trackedDish = nextTrackedDish(suggestedDishes, kitchen.trackedDishIdOrNull());
                    // The list is known to be non-empty here, so nextTrackedDish cannot throw.
                    kitchen.setTrackedDishId(trackedDish.id());
                    // Passing false sends these lines to chat, so the multi-line preview stays
                    // visible.
                    player.displayClientMessage(Component.translatable("grunclevillagerai.finestfood.preview_header")
                            .withStyle(ChatFormatting.GOLD), false);
                    player.displayClientMessage(Component.translatable(
                                    "grunclevillagerai.finestfood.tracking_cycle",
                                    trackedDish.id().path())
                            .withStyle(ChatFormatting.GREEN), false);
                    for (DishDefinition dish : suggestedDishes) {
                        player.displayClientMessage(Component.translatable("grunclevillagerai.finestfood.dish_entry", dish.id().path())
                                .withStyle(ChatFormatting.AQUA), false);
                        player.displayClientMessage(Component.translatable(
                                        "grunclevillagerai.finestfood.dish_needs",
                                        ingredientLine(dish.ingredients()))
                                .withStyle(ChatFormatting.GRAY), false);
                        // Uses the same snapshot as the suggestions, with the fuzzy, greedy
                        // matching described below.
                        List<String> missing = missingIngredients(dish.ingredients(), pending);
                        if (!missing.isEmpty()) {
                            player.displayClientMessage(Component.translatable(
                                            "grunclevillagerai.finestfood.dish_missing",
                                            String.join(", ", missing))
                                    .withStyle(ChatFormatting.YELLOW), false);
                        }
                        // Passes the raw tick count and the process type's enum name in lowercase.
                        player.displayClientMessage(Component.translatable(
                                        "grunclevillagerai.finestfood.dish_cook",
                                        dish.cookTimeTicks(),
                                        binding.processType().name().toLowerCase(Locale.ROOT))
                                .withStyle(ChatFormatting.DARK_AQUA), false);
                        // A zero delta is left out; a negative one is shown in red and already
                        // carries its minus sign.
                        if (dish.healthDelta() != 0) {
                            String healthPrefix = dish.healthDelta() > 0 ? "+" : "";
                            player.displayClientMessage(Component.translatable(
                                            "grunclevillagerai.finestfood.dish_health",
                                            healthPrefix + dish.healthDelta())
                                    .withStyle(dish.healthDelta() > 0 ? ChatFormatting.GREEN : ChatFormatting.RED), false);
                        }
                        if (!dish.effects().isEmpty()) {
                            player.displayClientMessage(Component.translatable(
                                            "grunclevillagerai.finestfood.dish_effects",
                                            effectsLine(dish.effects()))
                                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
                        }
                    }
                } else {
                    // Without a book, only the comma-joined ids are shown on the action bar.
                    player.displayClientMessage(Component.translatable("grunclevillagerai.finestfood.suggestions",
                                    suggestedDishes.stream().map(d -> d.id().path()).collect(Collectors.joining(", ")))
                            .withStyle(ChatFormatting.AQUA), true);
                }
            }
            return InteractionResult.SUCCESS;
        }

        // Reached with an empty hand and no sneaking; a ready output takes priority over opening
        // the menu.
        ItemStack output = kitchen.takeOutput();
        if (!output.isEmpty()) {
            // A copy goes to the inventory, and a copy is dropped at the player when the add
            // reports failure.
            if (!player.getInventory().add(output.copy())) {
                player.drop(output.copy(), false);
            }
            return InteractionResult.SUCCESS;
        }

        // The buffer writer sends the position that FinestFoodStationMenu.resolveKitchen reads on
        // the client.
        if (!level.isClientSide()) {
            player.openMenu(new SimpleMenuProvider(
                    (containerId, playerInventory, ignored) -> new FinestFoodStationMenu(containerId, playerInventory, kitchen),
                    Component.translatable("grunclevillagerai.finestfood.station_title")
            ), buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper only returns a ticker when the type is the registered kitchen block
        // entity type.
        return createTickerHelper(type, FinestFoodRegistry.TEST_KITCHEN_BLOCK_ENTITY.get(),
                (tickLevel, tickPos, tickState, blockEntity) -> FinestFoodTestKitchenBlockEntity.serverTick(tickLevel, tickPos, tickState, blockEntity));
    }

    private static String ingredientLine(List<IngredientRequirement> requirements) {
        return requirements.stream()
                .map(req -> req.ingredientId().path() + " x" + req.count())
                .collect(Collectors.joining(", "));
    }

    private static String effectsLine(List<DishEffectDefinition> effects) {
        // Durations are in ticks and are divided by 20 with integer division, with a minimum of 1;
        // for example 200 gives "10s" and 10 gives "1s".
        return effects.stream()
                .map(effect -> effect.effectId() + " " + Math.max(1, effect.durationTicks() / 20) + "s")
                .collect(Collectors.joining(", "));
    }

    /**
     * Expands requirements into single copies, lets each pending input claim the first unused copy
     * it fuzzy-matches, then counts the leftovers by raw path in sorted order, for example "tomato
     * x1".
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
        // Both paths are normalized, so case, plural potato and tomato spellings, and separators
        // do not block a match.
        String requiredPath = normalize(required.path());
        String inputPath = normalize(input.path());
        if (requiredPath.equals(inputPath)) {
            return true;
        }
        if (inputPath.contains(requiredPath) || requiredPath.contains(inputPath)) {
            return true;
        }
        // Only tokens of the required path that are at least 3 characters long are searched for in
        // the input path.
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
        // Runs of characters other than a-z and 0-9 become a single underscore after lowercasing.
        value = value.replaceAll("[^a-z0-9]+", "_");
        while (value.contains("__")) {
            value = value.replace("__", "_");
        }
        return value;
    }

    /**
     * Cycles through the suggestions. A null tracked id or one not in the list gives the first
     * dish; otherwise the next one, wrapping around. For example, with three suggestions and the
     * third tracked, the result is the first. An empty list throws.
     */
    private static DishDefinition nextTrackedDish(List<DishDefinition> suggestions, @Nullable CookingId currentTrackedId) {
        if (suggestions.isEmpty()) {
            throw new IllegalArgumentException("suggestions cannot be empty");
        }
        if (currentTrackedId == null) {
            return suggestions.get(0);
        }
        int currentIdx = -1;
        for (int i = 0; i < suggestions.size(); i++) {
            if (suggestions.get(i).id().equals(currentTrackedId)) {
                currentIdx = i;
                break;
            }
        }
        if (currentIdx < 0) {
            return suggestions.get(0);
        }
        return suggestions.get((currentIdx + 1) % suggestions.size());
    }
}
