/*
 * Character sheet for a Pleeb that is rendered into a single prompt line and changed by copying
 * with a new mood or goal.
 */
package com.syretix.villagerai.api;

public record PleebPersona(String name, String pronouns, String backstory, String primaryGoal, MoodState mood) {
    public static PleebPersona defaultFor(String name) {
        return new PleebPersona(
                name,
                "they/them",
                "A Pleeb who wandered in from parts unknown.",
                "Find a comfortable corner and figure out what's going on.",
                MoodState.CONTENT
        );
    }

    /**
     * Mood names are lowercased with underscores turned into spaces, e.g. the default persona
     * gives "Name: X. Pronouns: they/them. Mood: content. Goal: ..." followed by the background.
     */
    public String toPromptLine() {
        return "Name: " + name
                + ". Pronouns: " + pronouns
                + ". Mood: " + mood.name().toLowerCase().replace('_', ' ')
                + ". Goal: " + primaryGoal
                + ". Background: " + backstory;
    }

    /**
     * Records are immutable, so mood and goal changes return a new persona and the caller must
     * keep and save the returned value.
     */
    public PleebPersona withMood(MoodState newMood) {
        return new PleebPersona(name, pronouns, backstory, primaryGoal, newMood);
    }

    public PleebPersona withGoal(String newGoal) {
        return new PleebPersona(name, pronouns, backstory, newGoal, mood);
    }
}
