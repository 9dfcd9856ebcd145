/*
 * Shapes a maze can take; a null type in MazeSpec falls back to SQUARE.
 */
package com.syretix.villagerai.api;

public enum MazeType {
    SQUARE,
    CIRCLE
}
