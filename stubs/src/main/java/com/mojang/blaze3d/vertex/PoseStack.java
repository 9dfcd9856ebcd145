// Stand-in for Blaze3D's PoseStack (host): transforms are not kept.
package com.mojang.blaze3d.vertex;

public final class PoseStack {
    /**
     * Ignores its arguments, unlike Blaze3D, whose scale multiplies the current pose matrix.
     */
    public void scale(float x, float y, float z) {
    }
}
