/*
 * Maps each maze type to one generator, starts with the square and circular generators, and
 * dispatches generation by the spec's type. Registering a generator for a type already present
 * replaces the earlier one.
 */
package com.syretix.villagerai.social;

import com.syretix.villagerai.api.MazeBlueprint;
import com.syretix.villagerai.api.MazeGenerator;
import com.syretix.villagerai.api.MazeSpec;
import com.syretix.villagerai.api.MazeType;

import java.util.EnumMap;
import java.util.Map;

public class MazeGeneratorRegistry {
    private final Map<MazeType, MazeGenerator> generators = new EnumMap<>(MazeType.class);

    public MazeGeneratorRegistry() {
        register(new SquareMazeGenerator());
        register(new CircularMazeGenerator());
    }

    public void register(MazeGenerator generator) {
        generators.put(generator.type(), generator);
    }

    /**
     * Throws IllegalArgumentException when no generator is registered for the spec's type.
     */
    public MazeBlueprint generate(MazeSpec spec) {
        MazeGenerator generator = generators.get(spec.type());
        if (generator == null) {
            throw new IllegalArgumentException("No maze generator registered for type " + spec.type());
        }
        return generator.generate(spec);
    }
}
