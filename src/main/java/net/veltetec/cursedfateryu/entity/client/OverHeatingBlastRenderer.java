/*
 * Renderer for the overheating blast projectile with no model and no texture of its own.
 */
package net.veltetec.cursedfateryu.entity.client;

import net.veltetec.cursedfateryu.entity.custom.OverHeatingblastProjEntity;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class OverHeatingBlastRenderer extends EntityRenderer<OverHeatingblastProjEntity> {
    public OverHeatingBlastRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
    }

    /**
     * Returns null because nothing here draws with a texture, so no texture is ever requested.
     */
    @Override
    public ResourceLocation m_5478_(OverHeatingblastProjEntity pEntity) {
        return null;
    }
}
