// Stand-in for Minecraft's EntityRendererProvider (host).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private final ItemModelResolver itemModelResolver = new ItemModelResolver();

        /**
         * Any layer yields a part here; Minecraft throws for an unknown layer.
         */
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return new ModelPart(layer);
        }

        public ItemModelResolver getItemModelResolver() {
            return itemModelResolver;
        }
    }
}
