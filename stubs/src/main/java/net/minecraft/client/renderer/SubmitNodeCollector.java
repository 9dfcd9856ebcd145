// Stand-in for Minecraft's SubmitNodeCollector (host): keeps the models submitted in a frame with their textures; nothing is drawn.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class SubmitNodeCollector {
    private final List<ModelSubmit> models = new ArrayList<>();

    public void submitModel(Object model, Identifier texture) {
        models.add(new ModelSubmit(model, texture));
    }

    public List<ModelSubmit> models() {
        return models;
    }

    public record ModelSubmit(Object model, Identifier texture) {
    }
}
