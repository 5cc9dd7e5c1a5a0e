/*
 * Renderer for the granite blast projectile with no model, so the entity gets a renderer without
 * drawing a texture.
 */
package net.veltetec.cursedfateryu.entity.client;

import net.veltetec.cursedfateryu.entity.custom.GraniteblastProjEntity;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class GraniteBlastRenderer extends EntityRenderer<GraniteblastProjEntity> {
    public GraniteBlastRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
    }

    /**
     * Returns null, since no texture is bound anywhere in this renderer.
     */
    @Override
    public ResourceLocation m_5478_(GraniteblastProjEntity pEntity) {
        return null;
    }
}
