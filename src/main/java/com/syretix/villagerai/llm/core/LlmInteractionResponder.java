/*
 * Turns a villager interaction event into a short in-character reply by asking a chat model.
 * respond first gets a social context from the simulation service. It then gathers traits, an
 * optional persona and mood, and event tags into a system prompt and a single user message. The
 * model's text is flattened and capped at 220 characters. A blank reply, or a RuntimeException
 * from the client, falls back to a canned line chosen by interaction type; only the exception case
 * adds the llm_unavailable tag. All private helpers are side-effect-free string builders that only
 * respond calls, directly or through buildStyleGuide.
 */
package com.syretix.villagerai.llm.core;

import com.syretix.villagerai.api.InteractionResponder;
import com.syretix.villagerai.api.MoodState;
import com.syretix.villagerai.api.PleebPersona;
import com.syretix.villagerai.api.PleebPersonaRepository;
import com.syretix.villagerai.api.PleebTrait;
import com.syretix.villagerai.api.PleebTraitProfile;
import com.syretix.villagerai.api.PleebTraitRepository;
import com.syretix.villagerai.api.RelationshipProfile;
import com.syretix.villagerai.api.SocialContext;
import com.syretix.villagerai.api.VillagerInteractionEvent;
import com.syretix.villagerai.api.VillagerMemoryEntry;
import com.syretix.villagerai.api.VillagerResponse;
import com.syretix.villagerai.llm.api.ChatMessage;
import com.syretix.villagerai.llm.api.ChatModelClient;
import com.syretix.villagerai.llm.api.ChatRequest;
import com.syretix.villagerai.llm.api.ChatResponse;
import com.syretix.villagerai.social.PleebTraitPromptFormatter;
import com.syretix.villagerai.social.SocialSimulationService;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class LlmInteractionResponder implements InteractionResponder {
    /**
     * Base system prompt used whenever the constructor receives null or blank text. Each respond
     * call extends it with name, persona, mood, target, environment, relationship and trait
     * details.
     */
    private static final String DEFAULT_SYSTEM_PROMPT =
            "You are a Minecraft Pleeb NPC with persistent memories and a strong personality. "
            + "This is an R-rated server — swearing, crude humour, suggestive banter, and emotional outbursts are not only allowed but encouraged when the character calls for it. "
            + "Do NOT write pornographic content or graphic violence, but colourful language, innuendo, flirtation, mockery, jealousy, aggression, and dark moods are all fair game. "
            + "Stay fully in-character at all times. Keep replies short and punchy (1-3 lines max).";
    /**
     * Opening of the style guide sent in the user message. buildStyleGuide appends length, trait,
     * mood and interaction directives after it.
     */
    private static final String DEFAULT_STYLE_GUIDE_BASE =
            "Write 1-3 short punchy lines. Strong personality beats politeness. Swear if the character would.";

    private static final Logger LOGGER = Logger.getLogger(LlmInteractionResponder.class.getName());

    private final ChatModelClient chatModelClient;
    private final SocialSimulationService socialSimulationService;
    private final PleebTraitRepository traitRepository;
    /**
     * May be null. respond then skips the persona lookup and uses the CONTENT mood.
     */
    private final PleebPersonaRepository personaRepository;
    private final String systemPrompt;
    private final String styleGuideBase;

    /**
     * All constructors chain to the six-argument one. Variants without a persona repository pass
     * null for it.
     */
    public LlmInteractionResponder(ChatModelClient chatModelClient, SocialSimulationService socialSimulationService, PleebTraitRepository traitRepository) {
        this(chatModelClient, socialSimulationService, traitRepository, null, DEFAULT_SYSTEM_PROMPT, DEFAULT_STYLE_GUIDE_BASE);
    }

    public LlmInteractionResponder(ChatModelClient chatModelClient, SocialSimulationService socialSimulationService, PleebTraitRepository traitRepository, PleebPersonaRepository personaRepository) {
        this(chatModelClient, socialSimulationService, traitRepository, personaRepository, DEFAULT_SYSTEM_PROMPT, DEFAULT_STYLE_GUIDE_BASE);
    }

    public LlmInteractionResponder(ChatModelClient chatModelClient, SocialSimulationService socialSimulationService, PleebTraitRepository traitRepository, String systemPrompt, String styleGuideBase) {
        this(chatModelClient, socialSimulationService, traitRepository, null, systemPrompt, styleGuideBase);
    }

    public LlmInteractionResponder(ChatModelClient chatModelClient, SocialSimulationService socialSimulationService, PleebTraitRepository traitRepository, PleebPersonaRepository personaRepository, String systemPrompt, String styleGuideBase) {
        this.chatModelClient = chatModelClient;
        this.socialSimulationService = socialSimulationService;
        this.traitRepository = traitRepository;
        this.personaRepository = personaRepository;
        // Null or blank prompt text is replaced with the default, so a caller can pass null to
        // keep one default while overriding the other string.
        this.systemPrompt = systemPrompt == null || systemPrompt.isBlank() ? DEFAULT_SYSTEM_PROMPT : systemPrompt;
        this.styleGuideBase = styleGuideBase == null || styleGuideBase.isBlank() ? DEFAULT_STYLE_GUIDE_BASE : styleGuideBase;
    }

    @Override
    public VillagerResponse respond(VillagerInteractionEvent event) {
        // This call runs before the model request, so anything it does happens even when the model
        // later fails. Its returned memories and relationship feed both prompts.
        SocialContext context = socialSimulationService.updateAndBuildContext(event);

        // Takes up to five recent memories in the context's order, rendered as type:summary and
        // joined with ' | '. An empty list yields an empty string.
        String memorySummary = context.recentMemories().stream()
                .limit(5)
                .map(this::formatMemory)
                .collect(Collectors.joining(" | "));
        // Keeps only memories whose subjectId equals the player id, at most three. A null player
        // id matches none, which the prompt then shows as 'none'.
        String targetRecentSummary = context.recentMemories().stream()
                .filter(m -> event.playerId() != null && event.playerId().equals(m.subjectId()))
                .limit(3)
                .map(VillagerMemoryEntry::summary)
                .collect(Collectors.joining(" | "));
        // The trait profile is used twice: as guardrail text in the system prompt and inside
        // buildStyleGuide to pick tone directives. It must be non-null, because its trait set is
        // read without a check.
        PleebTraitProfile traitProfile = traitRepository.getTraits(event.villagerId());
        String traitGuardrail = PleebTraitPromptFormatter.toRoleplayGuardrail(traitProfile);
        String tagSummary = formatTags(event.tags());
        String environment = summarizeEnvironment(event.tags());
        String target = resolveTarget(event);
        // The name comes from the pleeb_name tag. A null tag map and a missing key both give
        // 'Pleeb'.
        String pleebName = event.tags() == null ? "Pleeb" : event.tags().getOrDefault("pleeb_name", "Pleeb");
        String relationshipSummary = summarizeRelationship(context.relationshipWithPlayer());
        // Without a persona repository the persona stays null, so no backstory or goal is added
        // and the mood falls back to CONTENT.
        PleebPersona persona = personaRepository != null
                ? personaRepository.getPersona(event.villagerId())
                : null;
        MoodState mood = persona != null ? persona.mood() : MoodState.CONTENT;
        String moodDirective = PleebTraitPromptFormatter.toMoodDirective(mood);
        // Mood is resolved first because the style guide's tone section depends on it.
        String styleGuide = buildStyleGuide(event, context, traitProfile, mood);

        // Sections of the system text are appended in a fixed order: base prompt, identity,
        // optional backstory and goal, mood directive, target, environment, relationship stance,
        // then trait directives.
        StringBuilder systemBuilder = new StringBuilder(systemPrompt);
        systemBuilder.append(" You are a Minecraft Pleeb NPC named ").append(pleebName).append(".");
        systemBuilder.append(" Speak in first person as ").append(pleebName).append(" and stay fully in-character.");
        // The backstory is appended whenever a persona exists, even if it is blank. The goal is
        // added only when it is non-blank.
        if (persona != null) {
            systemBuilder.append(" Backstory: ").append(persona.backstory()).append(".");
            if (persona.primaryGoal() != null && !persona.primaryGoal().isBlank()) {
                systemBuilder.append(" Current goal: ").append(persona.primaryGoal()).append(".");
            }
        }
        systemBuilder.append(" ").append(moodDirective);
        systemBuilder.append(" Target: ").append(target).append(".");
        systemBuilder.append(" Environment: ").append(environment).append(".");
        systemBuilder.append(" Relationship stance toward ").append(target).append(": ").append(relationshipSummary).append(".");
        systemBuilder.append(" Trait directives: ").append(traitGuardrail);
        String system = systemBuilder.toString();

        // The user message carries the style guide and the raw event data. The four relationship
        // numbers print in trust/affection/respect/fear order, matching the label; for example,
        // 10/40/5/0 means trust 10 and affection 40.
        String prompt = "Style guide: " + styleGuide
            + " You are speaking to " + target + "."
                + " interaction=" + event.interactionType()
                + "; payload=" + event.payload()
                + "; tags=" + tagSummary
            + "; relationship(trust/affection/respect/fear)="
            + context.relationshipWithPlayer().trust() + "/"
            + context.relationshipWithPlayer().affection() + "/"
            + context.relationshipWithPlayer().respect() + "/"
            + context.relationshipWithPlayer().fear()
            + "; last_3_things_target_said=" + (targetRecentSummary.isBlank() ? "none" : targetRecentSummary)
                + "; memories=" + memorySummary;

        // Temperature 0.7 and a 4096-token limit. Reply length is actually held down by the prompt
        // wording and by normalize, not by this limit.
        ChatRequest request = new ChatRequest(system, List.of(new ChatMessage("user", prompt)), 0.7, 4096);
        try {
            ChatResponse response = chatModelClient.complete(request);
            // A null or whitespace-only reply is treated as empty. It is replaced with the canned
            // line but gets no error tag.
            String content = response.content() == null ? "" : response.content().trim();
            if (content.isBlank()) {
                content = fallbackFor(event);
            }

            // A successful reply carries an empty tag list.
            return new VillagerResponse(event.villagerId(), normalize(content), List.of());
        } catch (RuntimeException ex) {
            LOGGER.warning("Pleeb LLM call failed for villager=" + event.villagerId()
                    + " interaction=" + event.interactionType()
                    + " payload=" + event.payload()
                    + " error=" + ex);
            return new VillagerResponse(event.villagerId(), fallbackFor(event), List.of("llm_unavailable"));
        }
    }

        /**
         * Renders one memory as type:summary; for example, type X with summary 'gave bread'
         * becomes 'X:gave bread'.
         */
        private String formatMemory(VillagerMemoryEntry memoryEntry) {
        return memoryEntry.type() + ":" + memoryEntry.summary();
    }

    /**
     * Tags are sorted by key and joined as key=value with commas, so {b=2, a=1} always renders
     * 'a=1,b=2'. A null or empty map gives 'none'.
     */
    private String formatTags(Map<String, String> tags) {
        if (tags == null || tags.isEmpty()) {
            return "none";
        }

        return tags.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining(","));
    }

    /**
     * Returns a canned reply per interaction type. The switch expression has no default, so it
     * must cover every enum constant to compile.
     */
    private String fallbackFor(VillagerInteractionEvent event) {
        return switch (event.interactionType()) {
            case HIT -> "Hey! Watch it!";
            case GIFT -> "Huh... thanks. I'll remember this.";
            case CLICK -> "Yeah? I heard you.";
            case TALK -> "...";
            case GOSSIP -> "Did you hear something? I didn't hear anything.";
            case OBSERVE -> "*glances over*";
            case EMOTE -> "*nods*";
        };
    }

    /**
     * Builds the style guide in order: base text, fixed length and vividness lines, trait
     * directives, one mood tone, then framing by interaction type.
     */
    private String buildStyleGuide(VillagerInteractionEvent event, SocialContext context,
                                   PleebTraitProfile traits, MoodState mood) {
        StringBuilder sb = new StringBuilder();
        sb.append(styleGuideBase).append(" ");
        sb.append("Natural spoken dialogue, max about 200 characters total.");
        sb.append(" Keep roleplay vivid and in-character.");

        // Trait-based directives (always additive)
        if (traits.traits().contains(PleebTrait.FLIRTY) || traits.traits().contains(PleebTrait.ROMANCER)
                || traits.traits().contains(PleebTrait.LOVER)) {
            // Any one of the three traits adds this line once. Trait groups stack, so a pleeb with
            // both FLIRTY and FOUL_MOUTHED gets both directives.
            sb.append(" Weave flirtation naturally into the reply.");
        }
        if (traits.traits().contains(PleebTrait.HORNY) || traits.traits().contains(PleebTrait.PERVY)
                || traits.traits().contains(PleebTrait.DIRTY_MINDED)) {
            sb.append(" Include a suggestive comment or innuendo — cheeky, not graphic.");
        }
        if (traits.traits().contains(PleebTrait.FOUL_MOUTHED)) {
            sb.append(" Swear naturally in the reply (shit, damn, bastard etc).");
        }
        if (traits.traits().contains(PleebTrait.AGGRESSIVE) || traits.traits().contains(PleebTrait.WARLORD)
            || traits.traits().contains(PleebTrait.HOT_HEADED)) {
            sb.append(" Tone should be dominant, challenging, or threatening.");
        }
        if (traits.traits().contains(PleebTrait.DEPRESSED) || traits.traits().contains(PleebTrait.GLOOMY)
            || traits.traits().contains(PleebTrait.DOOMER)) {
            sb.append(" Tone should be flat, self-defeating, or quietly bitter.");
        }

        // Mood overrides base tone entirely
        switch (mood) {
            // Each listed mood appends one tone line. Any other mood, CONTENT included, falls to
            // the default branch, which picks a tone from the relationship instead.
            case ENRAGED -> sb.append(" ALL CAPS moments OK. Swear. This Pleeb is DONE.");
            case AGGRESSIVE -> sb.append(" Tone: dominant, itching for confrontation, every word a challenge.");
            case ANGRY -> sb.append(" Tone: guarded, snappy, clearly pissed off.");
            case HORNY -> sb.append(" Tone: distracted by desire, suggestive, a little breathless.");
            case FLIRTATIOUS -> sb.append(" Tone: overtly flirtatious — compliments with intent.");
            case LOVESTRUCK -> sb.append(" Tone: warm and a bit flustered, heart very visible.");
            case HEARTBROKEN -> sb.append(" Tone: raw and bruised, everything hurts a little.");
            case JEALOUS -> sb.append(" Tone: possessive and passive-aggressive, mentions the rival.");
            case DEPRESSED -> sb.append(" Tone: flat, self-deprecating, dark humour if any humour at all.");
            case SAD -> sb.append(" Tone: subdued and uncertain.");
            case ANXIOUS -> sb.append(" Tone: nervous, second-guessing.");
            case EUPHORIC -> sb.append(" Tone: over-the-moon, effusive, everything is wonderful.");
            case MISCHIEVOUS -> sb.append(" Tone: playfully scheming, grinning between the lines.");
            case SUSPICIOUS -> sb.append(" Tone: probing and wary, something doesn't add up.");
            default -> {
                // Affection above 35 is checked first. Otherwise, fear above 35 or a HIT event
                // gives a hostile tone, and anything else gets a joke. Example: affection 40 and
                // fear 50 yield warm, because affection wins.
                if (context.relationshipWithPlayer().affection() > 35) {
                    sb.append(" Tone should be warm/friendly.");
                } else if (context.relationshipWithPlayer().fear() > 35 || event.interactionType().name().equals("HIT")) {
                    sb.append(" Tone should be defensive/hostile.");
                } else {
                    sb.append(" Include a small joke or teasing quip.");
                }
            }
        }

        // Only GOSSIP, OBSERVE and EMOTE add framing. Other types append nothing.
        switch (event.interactionType()) {
            case GOSSIP -> sb.append(" Frame as whispered gossip or rumour-sharing.");
            case OBSERVE -> sb.append(" Describe an observation or unspoken reaction briefly.");
            case EMOTE -> sb.append(" Express a physical action or visible emotion, not full dialogue.");
        }
        return sb.toString();
    }

    /**
     * Target precedence is the 'target' tag, then 'talking_to', then 'spoken_to', then the player
     * id, and finally 'unknown'. A map holding both target=Steve and talking_to=Alex gives Steve.
     */
    private String resolveTarget(VillagerInteractionEvent event) {
        if (event.tags() != null) {
            if (event.tags().containsKey("target")) {
                return event.tags().get("target");
            }
            if (event.tags().containsKey("talking_to")) {
                return event.tags().get("talking_to");
            }
            if (event.tags().containsKey("spoken_to")) {
                return event.tags().get("spoken_to");
            }
        }
        return event.playerId() == null ? "unknown" : event.playerId();
    }

    /**
     * Keeps tags whose key starts with any listed prefix, joined as key=value with ', ' in the
     * map's iteration order. Prefix matching means 'workbench' passes via 'work'. If no key
     * matches, the result is an empty string, not 'unknown'.
     */
    private String summarizeEnvironment(Map<String, String> tags) {
        if (tags == null || tags.isEmpty()) {
            return "unknown";
        }
        return tags.entrySet().stream()
                .filter(entry -> entry.getKey().startsWith("world")
                        || entry.getKey().startsWith("career")
                        || entry.getKey().startsWith("job")
                        || entry.getKey().startsWith("work")
                        || entry.getKey().startsWith("ambient")
                        || entry.getKey().startsWith("weather")
                        || entry.getKey().startsWith("containers")
                        || entry.getKey().startsWith("maze")
                        || entry.getKey().startsWith("fov"))
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining(", "));
    }

    /**
     * Computes bond = affection + trust and threat = fear - respect, then tests them in this
     * order. Example: affection 30 and trust 20 give bond 50, so the result is 'warm and positive'
     * even when threat is 40 or more.
     */
    private String summarizeRelationship(RelationshipProfile rp) {
        int bond = rp.affection() + rp.trust();
        int threat = rp.fear() - rp.respect();
        if (bond >= 90) return "deeply attached / loyal";
        if (bond >= 40) return "warm and positive";
        if (threat >= 40) return "fearful and defensive";
        if (bond <= -40) return "resentful / hostile";
        return "mixed or neutral";
    }

    /**
     * Newlines become spaces and whitespace runs collapse to one space. Text over 220 characters
     * is cut to 217, trimmed and given '...', so the output never exceeds 220. For example, a
     * 300-character reply becomes at most 217 characters plus '...'.
     */
    private String normalize(String content) {
        String cleaned = content.replace('\n', ' ').replaceAll("\\s+", " ").trim();
        if (cleaned.length() > 220) {
            return cleaned.substring(0, 217).trim() + "...";
        }

        return cleaned;
    }
}
