// Stand-in for Minecraft's HumanoidMobRenderer (host): submits its current model with the state's texture.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, S extends HumanoidRenderState, M extends HumanoidModel<S>>
        extends EntityRenderer<T, S> {
    protected M model;
    protected final ItemModelResolver itemModelResolver;

    /**
     * shadowRadius is ignored here, while Minecraft keeps it as the renderer's shadow size.
     */
    protected HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.itemModelResolver = context.getItemModelResolver();
    }

    /**
     * Empty in this stub; Minecraft fills the humanoid pose and held-item fields of the state.
     */
    public static void extractHumanoidRenderState(LivingEntity entity, HumanoidRenderState state, float partialTick,
                                                  ItemModelResolver itemModelResolver) {
    }

    protected void scale(S state, PoseStack poseStack) {
    }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        scale(state, poseStack);
        collector.submitModel(model, getTextureLocation(state));
    }
}
