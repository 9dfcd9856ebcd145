/*
 * Connects the Pleeb mod to NeoForge. The constructor registers content, data generators and spawn
 * rules on the mod bus, and game listeners on the NeoForge bus. The server-started event builds
 * the persistence, social, LLM, work and egg services on one database file, then installs a
 * per-Pleeb tick hook. On each tick the hook settles gender and skin, runs one work step, and may
 * start an ambient remark, gossip or an egg. Clicks, gifts, hits and chat become interaction
 * events answered asynchronously. Replies return on the server thread to players in chat range.
 */
package com.syretix.villagerai.neoforge;

import com.syretix.finestfood.api.CookingService;
import com.syretix.villagerai.api.EggLayDecision;
import com.syretix.villagerai.api.InteractionType;
import com.syretix.villagerai.api.PleebJobRepository;
import com.syretix.villagerai.api.PleebPersonaRepository;
import com.syretix.villagerai.api.PleebTraitRepository;
import com.syretix.villagerai.api.VillagerInteractionEvent;
import com.syretix.villagerai.api.VillagerResponse;
import com.syretix.villagerai.core.VillagerAiService;
import com.syretix.villagerai.llm.api.ChatModelClient;
import com.syretix.villagerai.llm.core.AsyncInteractionResponder;
import com.syretix.villagerai.llm.core.HttpChatModelClient;
import com.syretix.villagerai.llm.core.LlmInteractionResponder;
import com.syretix.villagerai.llm.core.PleebSkinAssignerService;
import com.syretix.villagerai.neoforge.client.PleebClientEvents;
import com.syretix.villagerai.neoforge.client.PleebSkinSelector;
import com.syretix.villagerai.neoforge.entity.PleebEntity;
import com.syretix.villagerai.neoforge.finestfood.FinestFoodRegistry;
import com.syretix.villagerai.neoforge.finestfood.NeoForgeFinestFoodRuntime;
import com.syretix.villagerai.neoforge.finestfood.datagen.FinestFoodDataGenerators;
import com.syretix.villagerai.persistence.sqlite.SqlitePleebJobRepository;
import com.syretix.villagerai.persistence.sqlite.SqlitePleebTraitRepository;
import com.syretix.villagerai.persistence.sqlite.SqliteRelationshipRepository;
import com.syretix.villagerai.persistence.sqlite.SqliteReproductionRepository;
import com.syretix.villagerai.persistence.sqlite.SqliteVillagerMemoryStore;
import com.syretix.villagerai.social.DefaultPleebJobPlanner;
import com.syretix.villagerai.social.DefaultReproductionPolicy;
import com.syretix.villagerai.social.InMemoryPleebPersonaRepository;
import com.syretix.villagerai.social.MutablePopulationSnapshotProvider;
import com.syretix.villagerai.social.PleebJobScheduler;
import com.syretix.villagerai.social.PleebReproductionService;
import com.syretix.villagerai.social.PleebTraitPromptFormatter;
import com.syretix.villagerai.social.PleebWorkResult;
import com.syretix.villagerai.social.RelationshipEngine;
import com.syretix.villagerai.social.SocialSimulationService;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(VillagerAiNeoForgeMod.MOD_ID)
public final class VillagerAiNeoForgeMod {
    public static final String MOD_ID = "grunclevillagerai";
    private static final Logger LOGGER = LoggerFactory.getLogger(VillagerAiNeoForgeMod.class);
    private static final String DATABASE_FILE = "grunclevillagerai.db";
    /**
     * How many skins for the Pleeb's gender are offered to the LLM to choose from.
     */
    private static final int SKIN_CANDIDATES = 4;
    /**
     * Radii in blocks. nearest() checks them as squared distances: gossip looks at Pleebs within 8
     * blocks, mating within 4, and a player within 16 counts as seen. interactionTags uses 16 only
     * as a box.
     */
    private static final double CHATTER_RANGE_BLOCKS = 8.0D;
    private static final double MATE_RANGE_BLOCKS = 4.0D;
    private static final double SIGHT_RANGE_BLOCKS = 16.0D;
    /**
     * Population caps and cooldown passed to the reproduction services. The cooldown is in
     * seconds, 1200 being twenty minutes, matching the epoch seconds given to evaluate.
     */
    private static final int EGG_SOFT_CAP = 16;
    private static final int EGG_HARD_CAP = 32;
    private static final long EGG_COOLDOWN_SECONDS = 1200L;

    /**
     * Static so it can be read through finestfoodService() without the mod instance; it stays
     * empty when the cooking runtime fails to bootstrap.
     */
    private static Optional<CookingService> finestfoodService = Optional.empty();

    private final SyretixServerConfig config;
    /**
     * Last work result per Pleeb, used to log a summary only when it changes and to add work facts
     * to reply tags.
     */
    private final Map<UUID, PleebWorkResult> lastWork = new ConcurrentHashMap<>();
    /**
     * Game time before which a Pleeb makes no further ambient remark or gossip. A missing entry
     * reads as 0, so a new Pleeb may act on its first tick.
     */
    private final Map<UUID, Long> nextAmbientTick = new HashMap<>();
    private final Map<UUID, Long> nextChatterTick = new HashMap<>();
    /**
     * Pleebs whose skin was already requested. Nothing in this class removes entries, so each
     * Pleeb is asked for at most once per mod instance.
     */
    private final Set<UUID> skinRequested = ConcurrentHashMap.newKeySet();
    /**
     * Set on server start and cleared on stopping; the player handlers do nothing while it is
     * null.
     */
    private MinecraftServer server;
    private SocialSimulationService social;
    private PleebPersonaRepository personas;
    private PleebTraitRepository traits;
    private PleebJobRepository jobs;
    private PleebJobScheduler scheduler;
    private PleebChestNetworkService workService;
    private AsyncInteractionResponder responder;
    private PleebSkinAssignerService skinAssigner;
    private MutablePopulationSnapshotProvider population;
    private PleebReproductionService reproduction;

    /**
     * Content is registered first, and client-only handlers are added only on the client dist.
     * Config loads before the cooking bootstrap, whose failure is logged and leaves the service
     * empty rather than stopping the mod.
     */
    public VillagerAiNeoForgeMod(IEventBus modBus, Dist dist) {
        PleebRegistry.register(modBus);
        FinestFoodRegistry.register(modBus);
        if (dist.isClient()) {
            PleebClientEvents.register(modBus);
        }
        modBus.addListener(FinestFoodDataGenerators::gatherClientData);
        modBus.addListener(FinestFoodDataGenerators::gatherServerData);
        modBus.addListener(VillagerAiNeoForgeMod::onRegisterSpawnPlacements);
        this.config = SyretixServerConfig.loadOrCreate();
        try {
            finestfoodService = Optional.of(NeoForgeFinestFoodRuntime.bootstrap().cookingService());
        } catch (RuntimeException ex) {
            LOGGER.warn("FinestFood runtime unavailable, kitchen stations will not cook: {}", ex.toString());
        }
        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
        NeoForge.EVENT_BUS.addListener(this::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(this::onAttackEntity);
        NeoForge.EVENT_BUS.addListener(this::onServerChat);
    }

    public static Optional<CookingService> finestfoodService() {
        return finestfoodService;
    }

    private static void onRegisterSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // REPLACE makes this placement rule take the place of any other registered for the Pleeb
        // type instead of combining with it.
        event.register(PleebRegistry.PLEEB_ENTITY.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                PleebEntity::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    // The world's conversation, work and egg services, kept in one SQLite file in the world save.
    private void onServerStarted(ServerStartedEvent event) {
        server = event.getServer();
        Path database = server.getWorldPath(LevelResource.ROOT).resolve(DATABASE_FILE);
        // The social service and the reproduction service share one relationships repository, so
        // egg decisions read the relationships that interactions and gossip update.
        SqliteRelationshipRepository relationships = new SqliteRelationshipRepository(database);
        traits = new SqlitePleebTraitRepository(database);
        social = new SocialSimulationService(new RelationshipEngine(), new SqliteVillagerMemoryStore(database), relationships,
                new NeoForgeRelationshipEventPublisher(), traits);
        personas = new InMemoryPleebPersonaRepository();
        // One LLM client at the configured endpoint serves both replies and skin choices.
        ChatModelClient llm = new HttpChatModelClient(config.llmEndpoint(), config.llmModel());
        VillagerAiService villagerAi = new VillagerAiService(
                new LlmInteractionResponder(llm, social, traits, personas, config.systemPrompt(), config.styleGuideBase()));
        // Wrapping the synchronous service gives respondAsync, whose callback respond() sends back
        // to the server thread.
        responder = new AsyncInteractionResponder(villagerAi::handle);
        skinAssigner = new PleebSkinAssignerService(llm);
        jobs = new SqlitePleebJobRepository(database);
        scheduler = new PleebJobScheduler(jobs, new DefaultPleebJobPlanner());
        workService = new PleebChestNetworkService(new PleebMazeProjectService());
        population = new MutablePopulationSnapshotProvider(EGG_SOFT_CAP, EGG_HARD_CAP);
        reproduction = new PleebReproductionService(new SqliteReproductionRepository(database), relationships, population,
                new DefaultReproductionPolicy(), EGG_COOLDOWN_SECONDS);
        // Installed last, after every field the hook reads has been assigned, so no Pleeb tick
        // meets an unbuilt service.
        PleebEntity.setServerTickHook(this::onPleebServerTick);
    }

    private void onServerStopping(ServerStoppingEvent event) {
        // The hook is removed first so Pleebs stop calling into this world's services; nulling
        // server silences the player handlers.
        PleebEntity.setServerTickHook(null);
        server = null;
    }

    private void onPleebServerTick(PleebEntity pleeb) {
        ServerLevel level = (ServerLevel) pleeb.level();
        String pleebId = pleeb.getUUID().toString();
        assignGenderAndSkin(pleeb, pleebId);
        String career = jobs.getProfile(pleebId).primaryCareer().name();
        // When the scheduler has no task for this Pleeb, null is passed in its place.
        PleebWorkResult work = workService.runTick(pleeb, career, scheduler.nextTaskFor(pleebId, Instant.now()).orElse(null));
        PleebWorkResult previous = lastWork.put(pleeb.getUUID(), work);
        // Logs only when the summary text differs from the last tick's, so a Pleeb repeating the
        // same step logs once.
        if (previous == null || !previous.summary().equals(work.summary())) {
            LOGGER.debug("Pleeb {} ({}) {}: {}", pleebId, career, work.taskType(), work.summary());
        }

        // The cooldown is set only when a player is found, so a Pleeb with nobody in sight checks
        // again on the next tick.
        if (config.ambientReactionsEnabled() && level.getGameTime() >= nextAmbientTick.getOrDefault(pleeb.getUUID(), 0L)) {
            nearest(level.players(), pleeb, SIGHT_RANGE_BLOCKS).ifPresent(player -> {
                nextAmbientTick.put(pleeb.getUUID(), level.getGameTime() + config.ambientReactionCooldownTicks());
                interact(pleeb, player, InteractionType.OBSERVE, "");
            });
        }
        // Neighbours are fetched once in an 8-block cube and reused for mating. nearest() then
        // applies the real radius: 8 for gossip and 4 for mating.
        List<PleebEntity> others = level.getEntitiesOfClass(PleebEntity.class, pleeb.getBoundingBox().inflate(CHATTER_RANGE_BLOCKS),
                other -> other != pleeb);
        if (config.socialChatterEnabled() && level.getGameTime() >= nextChatterTick.getOrDefault(pleeb.getUUID(), 0L)) {
            nearest(others, pleeb, CHATTER_RANGE_BLOCKS).ifPresent(other -> {
                nextChatterTick.put(pleeb.getUUID(),
                        level.getGameTime() + Math.round(config.socialChatterCooldownTicks() / config.chatterSpeedMultiplier()));
                gossip(level, pleeb, other);
            });
        }
        // Runs every tick with no cooldown here; the reproduction service decides whether an egg
        // is laid. Both Pleebs tick, so a pair is evaluated from each side.
        nearest(others, pleeb, MATE_RANGE_BLOCKS).ifPresent(mate -> tryLayEgg(level, pleeb, mate));
    }

    // A Pleeb gets a gender the skin selector understands, stable from its UUID, and asks the LLM for a skin once.
    private void assignGenderAndSkin(PleebEntity pleeb, String pleebId) {
        if (pleeb.getGender().isEmpty()) {
            // The low bit of the UUID's least significant half picks the gender, even for "man"
            // and odd for "woman", so the same UUID always maps to the same gender.
            pleeb.setGender((pleeb.getUUID().getLeastSignificantBits() & 1L) == 0L ? "man" : "woman");
        }
        // add() both tests and marks the request, so a Pleeb that already has a skin or was
        // already asked for returns here.
        if (pleeb.hasSkinAssigned() || !skinRequested.add(pleeb.getUUID())) {
            return;
        }
        PleebSkinSelector selector = PleebSkinSelector.getInstance();
        // Each candidate is described by build and by id with underscores as spaces, e.g. a slim
        // skin "red_farmer" becomes "slim red farmer".
        List<PleebSkinAssignerService.SkinCandidate> candidates = selector.candidates(pleeb.getUUID(), pleeb.getGender(), SKIN_CANDIDATES)
                .stream()
                .map(skin -> new PleebSkinAssignerService.SkinCandidate(skin.id(),
                        (skin.slim() ? "slim " : "wide ") + skin.id().replace('_', ' ')))
                .toList();
        // The server is captured now because the callback runs later; the skin is then set through
        // execute, on the server thread.
        MinecraftServer owner = server;
        skinAssigner.assignAsync(personas.getPersona(pleebId).name(), pleeb.getGender(),
                PleebTraitPromptFormatter.summarizeBehavior(traits.getTraits(pleebId)), candidates,
                selector.selectForGender(pleeb.getUUID(), pleeb.getGender()).id(),
                skinId -> owner.execute(() -> pleeb.setAssignedSkinId(skinId)));
    }

    private void gossip(ServerLevel level, PleebEntity pleeb, PleebEntity other) {
        String otherId = other.getUUID().toString();
        String otherName = personas.getPersona(otherId).name();
        // Only the speaker's relationship toward the listener changes here; the listener's side
        // changes when its own tick gossips back.
        social.updateVillagerToVillagerRelationship(pleeb.getUUID().toString(), otherId, 1, 3, 0, 0,
                "Traded gossip with " + otherName);
        Map<String, String> tags = interactionTags(level, pleeb);
        tags.put("talking_to", otherName);
        respond(pleeb, new VillagerInteractionEvent(pleeb.getUUID().toString(), otherId, InteractionType.GOSSIP, "", Instant.now(), tags));
    }

    private void tryLayEgg(ServerLevel level, PleebEntity pleeb, PleebEntity mate) {
        String worldId = level.dimension().identifier().toString();
        // The count is every loaded Pleeb in this level, refreshed before each decision so the
        // caps judge the current population.
        population.updateCount(worldId, level.getEntities(PleebRegistry.PLEEB_ENTITY.get(), p -> true).size());
        EggLayDecision decision = reproduction.evaluate(worldId, pleeb.getUUID().toString(), mate.getUUID().toString(),
                Instant.now().getEpochSecond());
        if (decision.layEgg()) {
            pleeb.spawnAtLocation(level, new ItemStack(PleebRegistry.PLEEB_EGG_ITEM.get()));
        }
    }

    private void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // NeoForge posts this event once per hand, so the main-hand check stops one click from
        // reaching the Pleeb twice. Client-side events and targets that are not Pleebs are
        // ignored.
        if (server == null || event.getLevel().isClientSide() || event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getTarget() instanceof PleebEntity pleeb)) {
            return;
        }
        ItemStack held = event.getItemStack();
        // An empty hand is a CLICK. Anything held is a GIFT whose payload is the item's display
        // name, e.g. "Emerald".
        if (held.isEmpty()) {
            interact(pleeb, event.getEntity(), InteractionType.CLICK, "");
        } else {
            interact(pleeb, event.getEntity(), InteractionType.GIFT, held.getHoverName().getString());
        }
    }

    private void onAttackEntity(AttackEntityEvent event) {
        // Every server-side attack by a player on a Pleeb becomes a HIT interaction.
        if (server != null && !event.getEntity().level().isClientSide() && event.getTarget() instanceof PleebEntity pleeb) {
            interact(pleeb, event.getEntity(), InteractionType.HIT, "");
        }
    }

    private void onServerChat(ServerChatEvent event) {
        if (server == null) {
            return;
        }
        ServerPlayer player = event.getPlayer();
        // The query box is a cube around the player. nearest() then keeps the closest Pleeb within
        // the real radius, and chat with no Pleeb in range is left alone.
        List<PleebEntity> pleebs = player.serverLevel().getEntitiesOfClass(PleebEntity.class,
                player.getBoundingBox().inflate(config.chatRangeBlocks()));
        nearest(pleebs, player, config.chatRangeBlocks())
                .ifPresent(pleeb -> interact(pleeb, player, InteractionType.TALK, event.getRawText()));
    }

    private void interact(PleebEntity pleeb, Player player, InteractionType type, String payload) {
        // The player's name is added as the target tag next to the world facts.
        Map<String, String> tags = interactionTags((ServerLevel) pleeb.level(), pleeb);
        tags.put("target", player.getName().getString());
        respond(pleeb, new VillagerInteractionEvent(pleeb.getUUID().toString(), player.getUUID().toString(), type, payload,
                Instant.now(), tags));
    }

    // World facts the responder reads by prefix, with the Pleeb's last work result.
    private Map<String, String> interactionTags(ServerLevel level, PleebEntity pleeb) {
        // A new mutable map on each call, since callers add their own keys.
        Map<String, String> tags = new HashMap<>();
        PleebWorkResult work = lastWork.get(pleeb.getUUID());
        // Work facts appear only after the Pleeb's first tick has stored a result.
        if (work != null) {
            tags.putAll(work.tags());
            tags.put("career_primary", work.primaryCareer());
            tags.put("work_summary", work.summary());
        }
        tags.put("pleeb_name", personas.getPersona(pleeb.getUUID().toString()).name());
        tags.put("world", level.dimension().identifier().toString());
        tags.put("weather", level.isRaining() ? "rain" : "clear");
        // Day time wraps every 24000 ticks and the first half counts as day: 30000 gives 6000,
        // which is day, and 37000 gives 13000, which is night.
        tags.put("ambient", level.getDayTime() % 24000L < 12000L ? "day" : "night");
        // Names up to five distinct living things in a 16-block box around the Pleeb, players
        // included, using persona names for other Pleebs.
        String seen = level.getEntitiesOfClass(LivingEntity.class, pleeb.getBoundingBox().inflate(SIGHT_RANGE_BLOCKS), e -> e != pleeb)
                .stream()
                .map(e -> e instanceof PleebEntity p ? personas.getPersona(p.getUUID().toString()).name() : e.getName().getString())
                .distinct()
                .limit(5)
                .collect(Collectors.joining(", "));
        tags.put("fov", seen.isEmpty() ? "nothing" : seen);
        return tags;
    }

    private void respond(PleebEntity pleeb, VillagerInteractionEvent event) {
        MinecraftServer owner = server;
        // The server is captured at call time and the reply is applied through execute, so chat
        // goes out on the server thread.
        responder.respondAsync(event, response -> owner.execute(() -> say(pleeb, response)));
    }

    // Dropped (rate_limited, busy) and failed calls carry no words; the reply goes to players within chat range.
    private void say(PleebEntity pleeb, VillagerResponse response) {
        if (response.message().isBlank()) {
            return;
        }
        String name = personas.getPersona(pleeb.getUUID().toString()).name();
        // The name prefix is part of the wrapped text, so it counts toward the first line's width.
        List<String> lines = wrap("<" + name + "> " + response.message(), config.chatWrapChars(), config.chatWrapLines());
        double range = config.chatRangeBlocks();
        for (ServerPlayer player : ((ServerLevel) pleeb.level()).players()) {
            // Every player within chat range, measured by squared distance, gets all the wrapped
            // lines.
            if (player.distanceToSqr(pleeb) <= range * range) {
                lines.forEach(line -> player.sendSystemMessage(Component.literal(line)));
            }
        }
    }

    /**
     * Splits on single spaces and packs words greedily into lines of at most maxChars. A longer
     * word is first cut into full-width pieces, and only the first maxLines lines are kept, with
     * no marker for the rest. With maxChars 10, "aaa bbbbbbbbbbbbb cc" gives "aaa", "bbbbbbbbbb",
     * "bbb cc".
     */
    private static List<String> wrap(String text, int maxChars, int maxLines) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            while (word.length() > maxChars) {
                if (!line.isEmpty()) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                lines.add(word.substring(0, maxChars));
                word = word.substring(maxChars);
            }
            if (!line.isEmpty() && line.length() + 1 + word.length() > maxChars) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(line.isEmpty() ? "" : " ").append(word);
        }
        if (!line.isEmpty()) {
            lines.add(line.toString());
        }
        return lines.subList(0, Math.min(maxLines, lines.size()));
    }

    /**
     * Keeps candidates within range by squared distance and returns the closest one, or empty when
     * none is in range.
     */
    private static <T extends Entity> Optional<T> nearest(List<T> candidates, Entity from, double range) {
        return candidates.stream()
                .filter(candidate -> candidate.distanceToSqr(from) <= range * range)
                .min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(from)));
    }
}
