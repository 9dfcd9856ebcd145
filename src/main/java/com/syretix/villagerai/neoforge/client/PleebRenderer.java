/*
 * Draws each Pleeb with the player model, picking a skin texture and wide or slim arms per entity,
 * and scaling it by max health. extractRenderState copies the skin chosen by PleebSkinSelector and
 * a size factor into a PleebRenderState. submit swaps in the matching model, scale applies the
 * size, and getTextureLocation returns the stored texture. All per-entity variation travels in the
 * render state.
 */
package com.syretix.villagerai.neoforge.client;

import com.syretix.villagerai.neoforge.entity.PleebEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.resources.Identifier;

public class PleebRenderer
        extends HumanoidMobRenderer<PleebEntity, PleebRenderer.PleebRenderState, HumanoidModel<PleebRenderer.PleebRenderState>> {

    public static class PleebRenderState extends HumanoidRenderState {
        private Identifier texture;
        private boolean slim;
        /**
         * Defaults to full size and is overwritten on every extraction.
         */
        private float ageScale = 1.0F;
    }

    private static final Identifier FALLBACK_TEXTURE =
            Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");

    private final HumanoidModel<PleebRenderState> wideModel;
    private final HumanoidModel<PleebRenderState> slimModel;
    private final PleebSkinSelector skinSelector;

    public PleebRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        // The superclass stored the wide player model in this.model; keeping this reference lets
        // submit switch back after drawing a slim Pleeb.
        this.wideModel = this.model;
        this.slimModel = new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM));
        this.skinSelector = PleebSkinSelector.getInstance();
    }

    @Override
    public PleebRenderState createRenderState() {
        return new PleebRenderState();
    }

    @Override
    public void extractRenderState(PleebEntity entity, PleebRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Fills the humanoid-specific fields of the state using this renderer's item model
        // resolver.
        HumanoidMobRenderer.extractHumanoidRenderState(entity, state, partialTick, this.itemModelResolver);
        PleebSkinProfile profile = resolveSkin(entity);
        state.texture = profile.texture();
        state.slim = profile.slim();
        float maxHealth = entity.getMaxHealth();
        // Max health picks the size: 10 gives 0.55, 12 gives 0.78, and 20 gives full size 1.0.
        state.ageScale = maxHealth <= 10.5F ? 0.55F : maxHealth <= 14.5F ? 0.78F : 1.0F;
    }

    // States are all extracted before any is drawn, so the arm model is chosen per state at submit.
    @Override
    public void submit(PleebRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        this.model = state.slim ? this.slimModel : this.wideModel;
        super.submit(state, poseStack, collector, camera);
    }

    @Override
    protected void scale(PleebRenderState state, PoseStack poseStack) {
        super.scale(state, poseStack);
        // Full size needs no extra scaling beyond what the superclass already applied.
        if (state.ageScale != 1.0F) {
            poseStack.scale(state.ageScale, state.ageScale, state.ageScale);
        }
    }

    @Override
    public Identifier getTextureLocation(PleebRenderState state) {
        // Uses the wide Steve texture when no texture was stored.
        return state.texture != null ? state.texture : FALLBACK_TEXTURE;
    }

    private PleebSkinProfile resolveSkin(PleebEntity entity) {
        String skinId = entity.getAssignedSkinId();
        String gender = entity.getGender();
        // A stored skin id takes priority. With none, the skin is derived from the entity UUID, so
        // it stays the same from frame to frame; getAssignedSkinId must not return null.
        if (!skinId.isEmpty()) {
            return skinSelector.findById(skinId, gender);
        }
        return skinSelector.selectForGender(entity.getUUID(), gender);
    }
}
