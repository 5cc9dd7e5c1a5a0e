/*
 * Renderer for the chant granite blast projectile that has no model and binds no texture of its
 * own.
 */
package net.veltetec.cursedfateryu.entity.client;

import net.veltetec.cursedfateryu.entity.custom.ChantGraniteblastProjEntity;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class ChantGraniteBlastRenderer extends EntityRenderer<ChantGraniteblastProjEntity> {
    public ChantGraniteBlastRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
    }

    /**
     * Returns null because nothing here draws with a texture, so no lookup is needed.
     */
    @Override
    public ResourceLocation m_5478_(ChantGraniteblastProjEntity pEntity) {
        return null;
    }
}
