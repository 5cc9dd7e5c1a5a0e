/*
 * Renderer for the max chant granite blast projectile that has no model and binds no texture of
 * its own.
 */
package net.veltetec.cursedfateryu.entity.client;

import net.veltetec.cursedfateryu.entity.custom.MaxChantGraniteblastProjEntity;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class MaxChantGraniteBlastRenderer extends EntityRenderer<MaxChantGraniteblastProjEntity> {
    public MaxChantGraniteBlastRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
    }

    /**
     * Returns null because nothing in this renderer draws with a texture, so the lookup has no
     * use.
     */
    @Override
    public ResourceLocation m_5478_(MaxChantGraniteblastProjEntity pEntity) {
        return null;
    }
}
