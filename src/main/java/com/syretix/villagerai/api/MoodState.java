/*
 * Moods a persona can hold; PleebPersona defaults to CONTENT and prints the lowercase name in
 * prompts.
 */
package com.syretix.villagerai.api;

public enum MoodState {
    CONTENT,
    HAPPY,
    EXCITED,
    EUPHORIC,
    BORED,
    FLIRTATIOUS,
    LOVESTRUCK,
    HORNY,
    HEARTBROKEN,
    JEALOUS,
    ANXIOUS,
    SAD,
    DEPRESSED,
    ANGRY,
    ENRAGED,
    AGGRESSIVE,
    SUSPICIOUS,
    MISCHIEVOUS
}
