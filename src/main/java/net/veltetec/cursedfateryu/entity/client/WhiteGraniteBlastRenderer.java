/*
 * Renderer for the white granite blast projectile with no model and no texture of its own.
 */
package net.veltetec.cursedfateryu.entity.client;

import net.veltetec.cursedfateryu.entity.custom.WhiteGraniteblastProjEntity;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class WhiteGraniteBlastRenderer extends EntityRenderer<WhiteGraniteblastProjEntity> {
    public WhiteGraniteBlastRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
    }

    /**
     * Returns null because nothing here draws with a texture, so no lookup is needed.
     */
    @Override
    public ResourceLocation m_5478_(WhiteGraniteblastProjEntity pEntity) {
        return null;
    }
}
