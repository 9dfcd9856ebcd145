/*
 * Immutable holder of five string fields: name, gender, orientation, favorite food and favorite
 * item.
 */
package com.syretix.villagerai.neoforge;

public record PleebProfile(
     String name,
     String gender,
     String orientation,
     String favoriteFood,
     String favoriteItem
) {
}
