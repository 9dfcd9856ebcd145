// Stand-in for Blaze3D's PoseStack (host): keeps only the scale a renderer applies.
package com.mojang.blaze3d.vertex;

public final class PoseStack {
    private float scale = 1.0F;

    public void scale(float x, float y, float z) {
        this.scale *= y;
    }

    public float scale() {
        return scale;
    }
}
