// Stand-in for Minecraft's HumanoidModel (host).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/**
 * Unlike Minecraft's, keeps only the root part: no head, body or limb parts.
 */
public class HumanoidModel<S extends HumanoidRenderState> {
    private final ModelPart root;

    public HumanoidModel(ModelPart root) {
        this.root = root;
    }

    public ModelPart root() {
        return root;
    }
}
