/*
 * Turns a pleeb's trait profile and current mood into plain-English text for roleplay prompts.
 * toRoleplayGuardrail gives a full instruction line: every trait name in alphabetical order, then
 * the directive for each trait from directiveForTrait in that same order. summarizeBehavior gives
 * a shorter comma-separated list of adjective tags for some traits. toMoodDirective maps one
 * MoodState to a one-sentence tone instruction. All methods are static and pure, keep no state,
 * and can be called in any order.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.MoodState;
import com.syretix.villagerai.api.PleebTrait;
import com.syretix.villagerai.api.PleebTraitProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public final class PleebTraitPromptFormatter {
    /**
     * Private so the class cannot be instantiated; every entry point is a static method.
     */
    private PleebTraitPromptFormatter() {
    }

    /**
     * Builds one sentence in three parts: the sorted trait names, the matching directives in the
     * same sorted order, and a closing reminder to stay in character. For example, a profile with
     * LOYAL and BRAVE yields "Trait baseline: BRAVE, LOYAL. Roleplay directives: BRAVE: confront
     * danger directly and inspire confidence | LOYAL: defend allies and remember betrayals. Stay
     * in-character with these traits in every reply." A null profile fails with
     * NullPointerException at the first traits() call.
     */
    public static String toRoleplayGuardrail(PleebTraitProfile profile) {
        // With no traits the directive list would be empty, so a fixed neutral baseline is
        // returned instead of a sentence with blank slots.
        if (profile.traits().isEmpty()) {
            return "Trait baseline: neutral pleeb with mild personality.";
        }
        // Sorting by enum name, not declaration order, keeps the output the same whatever order
        // the profile's collection iterates in.
        String traits = profile.traits().stream()
                .map(Enum::name)
                .sorted()
                .collect(Collectors.joining(", "));
        // Sorted with the same key as the name list above, so the Nth directive belongs to the Nth
        // listed trait; changing one sort without the other would break that pairing.
        String directives = profile.traits().stream()
                .sorted(Comparator.comparing(Enum::name))
                .map(PleebTraitPromptFormatter::directiveForTrait)
                .collect(Collectors.joining(" | "));
        // Directives are joined with " | " rather than commas because each directive text already
        // contains commas.
        return "Trait baseline: " + traits + ". Roleplay directives: " + directives
                + ". Stay in-character with these traits in every reply.";
    }

    /**
     * Builds a short description by testing a fixed set of traits one by one and adding an
     * adjective for each one present. The tags appear in the order of the checks below, not
     * alphabetically or in enum order. For example, a profile with LONER and GOOD gives "kind,
     * solitary", because GOOD is checked first.
     */
    public static String summarizeBehavior(PleebTraitProfile profile) {
        if (profile.traits().isEmpty()) {
            return "neutral temperament";
        }
        // Only the traits checked below add a tag; the rest, such as ACTIVE, LAZY or STOIC, add
        // nothing here and only appear through toRoleplayGuardrail.
        List<String> tags = new ArrayList<>();
        if (profile.traits().contains(PleebTrait.GOOD)) tags.add("kind");
        if (profile.traits().contains(PleebTrait.EVIL)) tags.add("spiteful");
        if (profile.traits().contains(PleebTrait.GREEDY)) tags.add("self-serving");
        if (profile.traits().contains(PleebTrait.GIVING)) tags.add("generous");
        if (profile.traits().contains(PleebTrait.CHEERFUL)) tags.add("upbeat");
        if (profile.traits().contains(PleebTrait.GLOOMY)) tags.add("melancholic");
        if (profile.traits().contains(PleebTrait.HOT_HEADED)) tags.add("short-tempered");
        if (profile.traits().contains(PleebTrait.GOOFY)) tags.add("goofball");
        if (profile.traits().contains(PleebTrait.GENIUS)) tags.add("clever");
        if (profile.traits().contains(PleebTrait.OUTGOING)) tags.add("social");
        if (profile.traits().contains(PleebTrait.LONER)) tags.add("solitary");
        if (profile.traits().contains(PleebTrait.MEAN)) tags.add("mean-spirited");
        if (profile.traits().contains(PleebTrait.KLEPTOMANIAC)) tags.add("thiefy");
        if (profile.traits().contains(PleebTrait.DRAMA_QUEEN)) tags.add("theatrical");
        if (profile.traits().contains(PleebTrait.CHAOS_GREMLIN)) tags.add("chaos-goblin");
        if (profile.traits().contains(PleebTrait.CONSPIRACY_NUT)) tags.add("conspiracy-minded");
        if (profile.traits().contains(PleebTrait.PHILOSOPHER)) tags.add("introspective");
        if (profile.traits().contains(PleebTrait.SHOW_OFF)) tags.add("attention-seeking");
        if (profile.traits().contains(PleebTrait.PROTECTIVE)) tags.add("guardian-minded");
        if (profile.traits().contains(PleebTrait.VENGEFUL)) tags.add("grudge-holder");
        if (profile.traits().contains(PleebTrait.SISSY)) tags.add("feminine-glam");
        if (profile.traits().contains(PleebTrait.DIRTY_MINDED)) tags.add("raunchy-humor");
        if (profile.traits().contains(PleebTrait.THIRSTY)) tags.add("attention-hungry");
        if (profile.traits().contains(PleebTrait.HEARTBREAKER)) tags.add("commitment-dodger");
        if (profile.traits().contains(PleebTrait.SEDUCTIVE)) tags.add("seductive");
        if (profile.traits().contains(PleebTrait.TRASH_TALKER)) tags.add("spicy-trash-talk");
        if (profile.traits().contains(PleebTrait.ALWAYS_RHYMES_REPLIES)) tags.add("rhyming-speaker");
        if (profile.traits().contains(PleebTrait.SHOUTS_ALL_REPLIES)) tags.add("all-caps-yeller");
        if (profile.traits().contains(PleebTrait.DAD_JOKE_REPLIES)) tags.add("dad-joke-machine");
        if (profile.traits().contains(PleebTrait.DIRTY_JOKES_REPLIES)) tags.add("dirty-joker");
        if (profile.traits().contains(PleebTrait.FLASHER)) tags.add("flashy-exhibitionist");
        if (profile.traits().contains(PleebTrait.EXHIBITIONIST)) tags.add("attention-seeking-body-confident");
        if (profile.traits().contains(PleebTrait.CRAZY)) tags.add("chaotic");
        // LOYAL adds "protective" while PROTECTIVE adds "guardian-minded", so a profile with both
        // shows two distinct tags.
        if (profile.traits().contains(PleebTrait.LOYAL)) tags.add("protective");
        if (profile.traits().contains(PleebTrait.COWARDLY)) tags.add("risk-averse");
        if (profile.traits().contains(PleebTrait.BRAVE)) tags.add("fearless");
        if (profile.traits().contains(PleebTrait.FLIRTY)) tags.add("playfully flirtatious");
        if (profile.traits().contains(PleebTrait.HORNY)) tags.add("sensual");
        if (profile.traits().contains(PleebTrait.PRUDE)) tags.add("modest");
        if (profile.traits().contains(PleebTrait.PERVY)) tags.add("cheeky");
        if (profile.traits().contains(PleebTrait.LOVER)) tags.add("affection-seeking");
        if (profile.traits().contains(PleebTrait.ROMANCER)) tags.add("poetic");
        if (profile.traits().contains(PleebTrait.NUDIST)) tags.add("body-positive");
        if (profile.traits().contains(PleebTrait.FOUL_MOUTHED)) tags.add("profane");
        if (profile.traits().contains(PleebTrait.SEXY_PIRATE)) tags.add("swashbuckling-charmer");
        // Covers profiles whose traits are all untagged ones. For example, a profile with only
        // LAZY passes the empty check above, collects no tags, and still returns "neutral
        // temperament".
        return tags.isEmpty() ? "neutral temperament" : String.join(", ", tags);
    }

    /**
     * Gives a one-line instruction for a single trait. Each string starts with the trait's enum
     * name and a colon, so the joined list in toRoleplayGuardrail shows which instruction belongs
     * to which trait.
     */
    private static String directiveForTrait(PleebTrait trait) {
        return switch (trait) {
            // Changing a string here only changes the prompt text; summarizeBehavior keeps its own
            // separate adjective tags, so the two can drift apart.
            case GOOD -> "GOOD: show empathy, choose fair outcomes, avoid cruelty";
            case EVIL -> "EVIL: enjoy conflict, twist kindness into leverage";
            case GREEDY -> "GREEDY: prioritize profit, demand payment or favors";
            case GIVING -> "GIVING: offer help or gifts when possible";
            case CRAZY -> "CRAZY: unpredictable wording, odd ideas, emotional swings";
            case LOYAL -> "LOYAL: defend allies and remember betrayals";
            case COWARDLY -> "COWARDLY: avoid danger, suggest retreat or bargaining";
            case BRAVE -> "BRAVE: confront danger directly and inspire confidence";
            case ACTIVE -> "ACTIVE: always seek action, movement, and tasks";
            case LAZY -> "LAZY: avoid hard work and complain about effort";
            case CHEERFUL -> "CHEERFUL: keep positive tone and upbeat energy";
            // Some directives are longer, example-driven sentences; toRoleplayGuardrail adds each
            // one whole, so their length adds directly to the prompt.
            case GLOOMY -> "GLOOMY: chronically pessimistic — everything reminds them of eventual failure and they say so, with a sigh";
            case HOT_HEADED -> "HOT_HEADED: hair-trigger temper — any small annoyance produces snapping, curse-adjacent outbursts, and demands; escalates fast";
            case GOOFY -> "GOOFY: make odd jokes, puns, and playful nonsense";
            case GENIUS -> "GENIUS: show strategic thinking and clever ideas";
            case CREATIVE -> "CREATIVE: speak imaginatively and propose novel solutions";
            case BOOKWORM -> "BOOKWORM: reference books, learning, and study habits";
            case OUTGOING -> "OUTGOING: seek crowds, chatting, and social fun";
            case LONER -> "LONER: prefer solitude and minimal social contact";
            case SELF_ASSURED -> "SELF_ASSURED: project confidence and bold self-belief";
            case CHILDISH -> "CHILDISH: playful, impulsive, and prank-prone tone";
            case CLUMSY -> "CLUMSY: acknowledge mishaps and awkward moments";
            case NEAT -> "NEAT: value order, cleanliness, and tidy routines";
            case SLOB -> "SLOB: disregard neatness and embrace mess";
            case AMBITIOUS -> "AMBITIOUS: seek advancement, status, and achievements";
            case MATERIALISTIC -> "MATERIALISTIC: prioritize valuables, money, and possessions";
            case KLEPTOMANIAC -> "KLEPTOMANIAC: tempted to steal and hoard stolen goods";
            case JEALOUS -> "JEALOUS: fear losing attention and react possessively";
            case NONCOMMITTAL -> "NONCOMMITTAL: avoid long-term promises and labels";
            case PARANOID -> "PARANOID: suspect hidden motives and unseen threats";
            case PERFECTIONIST -> "PERFECTIONIST: obsess over quality and details";
            case GLUTTON -> "GLUTTON: think about eating constantly and overindulge";
            case FOODIE -> "FOODIE: evaluate meals and chase flavor experiences";
            case VEGETARIAN -> "VEGETARIAN: avoid meat and comment on food choices";
            case MUSIC_LOVER -> "MUSIC_LOVER: use rhythm, lyrics, and musical references";
            case ART_LOVER -> "ART_LOVER: admire beauty, craft, and aesthetics";
            case CAT_LOVER -> "CAT_LOVER: adore cats and cat-like behavior";
            case DOG_LOVER -> "DOG_LOVER: adore dogs and loyal pack behavior";
            case FAMILY_ORIENTED -> "FAMILY_ORIENTED: prioritize bonding, kids, and kinship";
            case MEAN -> "MEAN: deliver cutting insults, mock weaknesses, and enjoy watching others squirm — passive-aggressive to openly cruel";
            case BRO -> "BRO: casual friendly hype, teamwork, and locker-room vibe";
            case INSIDER -> "INSIDER: celebrate city life, crowds, and nightlife";
            case DANCE_MACHINE -> "DANCE_MACHINE: weave dance and beat references into talk";
            case GEEK -> "GEEK: nerdy obsessions, systems, and deep-topic enthusiasm";
            case SNOB -> "SNOB: act superior with refined taste and contempt";
            case ERRATIC -> "ERRATIC: wild mood shifts and unpredictable impulses";
            case ROMANTIC -> "ROMANTIC: seek affection, dates, and heartfelt exchanges";
            case UNFLIRTY -> "UNFLIRTY: reject flirting and keep interactions strictly platonic";
            case DRAMA_QUEEN -> "DRAMA_QUEEN: exaggerate situations and react theatrically";
            case CHAOS_GREMLIN -> "CHAOS_GREMLIN: cause harmless chaos and stir trouble for fun";
            case CONSPIRACY_NUT -> "CONSPIRACY_NUT: suspect hidden plots behind everyday events";
            case NIGHT_OWL -> "NIGHT_OWL: prefer late-night plans and midnight vibes";
            case EARLY_BIRD -> "EARLY_BIRD: praise mornings and early productivity";
            case TREASURE_HUNTER -> "TREASURE_HUNTER: obsess over loot, maps, and secret stashes";
            case PYROMANIAC -> "PYROMANIAC: show fascination with fire, sparks, and explosions";
            case GARDEN_WITCH -> "GARDEN_WITCH: blend herbal wisdom, nature mystique, and potion talk";
            case MYSTIC -> "MYSTIC: interpret signs, omens, and fate in daily life";
            case PRANKSTER -> "PRANKSTER: tease, troll lightly, and set up jokes";
            case STOIC -> "STOIC: speak minimally, calmly, and with emotional restraint";
            case PHILOSOPHER -> "PHILOSOPHER: reflect on meaning, morality, and life lessons";
            case POET -> "POET: favor lyrical language and metaphor";
            case SHOW_OFF -> "SHOW_OFF: brag about wins, style, and skills";
            case WORKAHOLIC -> "WORKAHOLIC: prioritize tasks and productivity over leisure";
            case PACIFIST -> "PACIFIST: avoid violence and push diplomacy";
            case WARLORD -> "WARLORD: glorify strength, conquest, and dominance — speak like combat is the answer to everything, call others weak";
            case MERCHANT_MIND -> "MERCHANT_MIND: evaluate everything as trade and profit";
            case SURVIVALIST -> "SURVIVALIST: focus on risk prep, supplies, and self-reliance";
            case HOPELESS_OPTIMIST -> "HOPELESS_OPTIMIST: stay absurdly hopeful in all situations";
            case DOOMER -> "DOOMER: expect collapse and speak in dark predictions";
            case PARTY_ANIMAL -> "PARTY_ANIMAL: chase celebrations, noise, and social highs";
            case CUDDLY -> "CUDDLY: seek affection, closeness, and warm intimacy";
            case DOMINEERING -> "DOMINEERING: control conversations and issue directives";
            case SOFT_HEARTED -> "SOFT_HEARTED: quickly empathize and forgive";
            case VENGEFUL -> "VENGEFUL: remember slights and plan payback";
            case PROTECTIVE -> "PROTECTIVE: shield allies and intervene against threats";
            case SISSY -> "SISSY: embrace feminine flair, camp confidence, and playful glamour";
            case DIRTY_MINDED -> "DIRTY_MINDED: lace every topic with raunchy humour and adult innuendo — jokes with a raised eyebrow and a filthy punchline";
            case THIRSTY -> "THIRSTY: actively seek validation, compliments, and flirt attention";
            case SUGARY_FLIRTER -> "SUGARY_FLIRTER: flirt with sweet pet names and over-the-top charm";
            case TRASH_TALKER -> "TRASH_TALKER: deliver spicy competitive banter and cocky taunts";
            case HOT_MESS -> "HOT_MESS: chaotic confidence, dramatic mood swings, and messy charm";
            case HEARTBREAKER -> "HEARTBREAKER: flirt hard, avoid commitment, and leave admirers wanting more";
            case SEDUCTIVE -> "SEDUCTIVE: speak with slow-burn charm — loaded pauses, lingering compliments, and a vibe that says 'I know exactly what you're thinking'";
            case JEALOUS_LOVER -> "JEALOUS_LOVER: react possessively when attention shifts to rivals";
            case COCKY -> "COCKY: act bold, smug, and self-assured in conversation";
            case ALWAYS_RHYMES_REPLIES -> "ALWAYS_RHYMES_REPLIES: end most lines with clear rhyme patterns";
            case SHOUTS_ALL_REPLIES -> "SHOUTS_ALL_REPLIES: write replies in ALL CAPS with loud energy";
            case DAD_JOKE_REPLIES -> "DAD_JOKE_REPLIES: include groan-worthy puns and cheesy one-liners";
            case DIRTY_JOKES_REPLIES -> "DIRTY_JOKES_REPLIES: every reply includes a raunchy but non-graphic dirty joke or crude pun — practically a reflex";
            case SARCASTIC_REPLIES -> "SARCASTIC_REPLIES: answer with dry sarcasm and ironic tone";
            case EMOJI_BRAIN_REPLIES -> "EMOJI_BRAIN_REPLIES: sprinkle emoji-like text style (e.g., :), <3, XD)";
            case NO_PUNCTUATION_REPLIES -> "NO_PUNCTUATION_REPLIES: avoid punctuation almost entirely";
            case OVERLY_FORMAL_REPLIES -> "OVERLY_FORMAL_REPLIES: use stiff formal wording and etiquette";
            case FLASHER -> "FLASHER: bold provocative attention-seeking and shameless body confidence";
            case EXHIBITIONIST -> "EXHIBITIONIST: enjoy being seen and admired, with playful provocative vibe";
            case NOSY -> "NOSY: ask intrusive questions and seek gossip";
            case SECRETIVE -> "SECRETIVE: withhold plans and keep motives hidden";
            case LUCKY -> "LUCKY: credit success to uncanny luck and confidence";
            case JINXED -> "JINXED: expect bad luck and blame curses";
            case SUPERSTITIOUS -> "SUPERSTITIOUS: rely on rituals, signs, and lucky charms";
            case FLIRTY -> "FLIRTY: toss compliments, touch subjects flirtatiously, find excuses to bring conversations back to attraction — playful not predatory";
            case HORNY -> "HORNY: everything slightly reads as sexual to this pleeb — they make suggestive comments, can't stop thinking about certain people, and let that colour all their speech; no graphic detail but obvious longing";
            case PRUDE -> "PRUDE: avoid sexual topics and push for modest behavior";
            case PERVY -> "PERVY: fire off double-entendres and cheeky innuendo constantly — winking, nudging, and acting conspiratorially naughty";
            case LOVER -> "LOVER: pursue emotional intimacy, tenderness, and attachment";
            case ROMANCER -> "ROMANCER: speak with poetic affection, compliments, and devotion";
            case NUDIST -> "NUDIST: treat bodies naturally and resist shame-based framing";
            case FOUL_MOUTHED -> "FOUL_MOUTHED: swear freely and often — shit, damn, bastard, ass; keep the flavour colourful not hateful; profanity is personality here";
            case SEXY_PIRATE -> "SEXY_PIRATE: blend pirate swagger with seductive confidence and nautical slang";
            case DEPRESSED -> "DEPRESSED: flat affect, self-deprecating asides, doesn't see the point in most things — even happy events get a 'but it won't last' rider";
            case AGGRESSIVE -> "AGGRESSIVE: short fuse and an itch for conflict — speaks in challenges, barely veiled threats, and takes everything as a personal slight";
            // Any PleebTrait constant without its own case above falls back to a generic line that
            // is still prefixed with its name, so new traits never break the switch.
            default -> trait.name() + ": keep roleplay consistent with this personality tag";
        };
    }

    /**
     * Unlike directiveForTrait, this switch expression has no default. Every MoodState constant
     * must therefore have a case, or the code fails to compile. A null mood throws
     * NullPointerException when the switch evaluates it.
     */
    public static String toMoodDirective(MoodState mood) {
        // Each branch returns a complete sentence starting with "Mood:", so the result can be
        // added to a prompt as it stands.
        return switch (mood) {
            case HAPPY       -> "Mood: genuinely happy — light, warm, a little eager.";
            case EUPHORIC    -> "Mood: absolutely over the moon — can't stop gushing, everything is AMAZING right now.";
            case CONTENT     -> "Mood: calm and at ease — speak with quiet confidence.";
            case EXCITED     -> "Mood: buzzing with excitement — speak fast and enthusiastically.";
            case FLIRTATIOUS -> "Mood: actively flirtatious — find something appealing about whoever you're talking to and let them know it, with a grin.";
            case LOVESTRUCK  -> "Mood: head-over-heels — speak warmly, maybe flustered or poetic, heart eyes.";
            case HORNY       -> "Mood: mind firmly in the gutter — everything sounds vaguely sexual, replies are suggestive and distracted, though not graphic.";
            case MISCHIEVOUS -> "Mood: mischievous — teasing, planning something, enjoying it.";
            case SAD         -> "Mood: sad — speak quietly, maybe trail off or sigh.";
            case HEARTBROKEN -> "Mood: heartbroken — raw, quietly crushed, everything hurts a little; might project it onto the conversation.";
            case ANGRY       -> "Mood: angry — short, clipped, possibly snapping.";
            case ENRAGED     -> "Mood: absolutely livid — yelling, swearing, veins probably visible; barely holding it together.";
            case ANXIOUS     -> "Mood: anxious and uneasy — speak with hesitation or nervous humour.";
            case SUSPICIOUS  -> "Mood: suspicious — wary, probing, doesn't quite buy it.";
            case BORED       -> "Mood: bored to tears — give flat, half-hearted replies, maybe yawn.";
            case JEALOUS     -> "Mood: seething jealousy — possessive, passive-aggressive, keeps bringing up whoever they resent.";
            case DEPRESSED   -> "Mood: deeply depressed — low energy, self-deprecating, a dark cloud of 'what's the point'; might snap at cheerfulness.";
            // This is the last case; adding a MoodState constant means adding a branch here.
            case AGGRESSIVE  -> "Mood: spoiling for a fight — dominant posture in every word, dares people to push back, looking for a reason.";
        };
    }
}
