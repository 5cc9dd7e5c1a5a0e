/*
 * Draws a vertical heat bar in the bottom-right corner of the HUD on every pre-GUI render event,
 * but only for a player whose technique is CursedEnergyDischarge. Each frame it reads the segment
 * count from OverHeatBarVariables and the energy colour from the player's capability, then picks a
 * matching texture and fill colour. It draws the empty bar texture first and then one filled box
 * per segment on top of it. No state is kept between frames.
 */
package net.veltetec.cursedfateryu.screens;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import cursedfate.network.CursedfateModVariables;

import net.veltetec.cursedfateryu.network.OverHeatBarVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class OverHeatBarOverlay {

    // ------------------- Bar textures ---------------

    private static final ResourceLocation BLUE_BAR   = new ResourceLocation("cursedfateryu:textures/screens/ryuoverheatbar.png");
    private static final ResourceLocation RED_BAR    = new ResourceLocation("cursedfateryu:textures/screens/ryubarred.png");
    private static final ResourceLocation YELLOW_BAR = new ResourceLocation("cursedfateryu:textures/screens/ryubaryellow.png");
    private static final ResourceLocation GREEN_BAR  = new ResourceLocation("cursedfateryu:textures/screens/ryubargreen.png");
    private static final ResourceLocation PURPLE_BAR = new ResourceLocation("cursedfateryu:textures/screens/ryubarpurple.png");
    private static final ResourceLocation PINK_BAR   = new ResourceLocation("cursedfateryu:textures/screens/ryubarpink.png");
    private static final ResourceLocation BLACK_BAR  = new ResourceLocation("cursedfateryu:textures/screens/ryubarblack.png");

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void eventHandler(RenderGuiEvent.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Stops before any player data is read when f_91074_ is null.
        if (minecraft.f_91074_ == null) return;

        var overHeatData = OverHeatBarVariables.get(minecraft.f_91074_);
        // When the capability is absent, a fresh PlayerVariables object is used, so the technique
        // check below still has an object to read.
        var vars         = minecraft.f_91074_.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new CursedfateModVariables.PlayerVariables());

        if (!"CursedEnergyDischarge".equals(vars.Technique)) return;  // Only display for CE Discharge

        // One box is drawn per bar, so zero or a negative value leaves only the empty
        // bar.
        int bars = overHeatData.getBars();
        ResourceLocation barTexture;
        int energyColor;
        
        // Matching ignores case and surrounding spaces, so " Red " selects the red texture.
        switch (vars.CursedEnergyColour.trim().toLowerCase()) {
    		case "red":    barTexture = RED_BAR;    energyColor = 0xFFFF0000; break;
    		case "blue":   barTexture = BLUE_BAR;   energyColor = 0xFF8BCCFF; break;
    		case "green":  barTexture = GREEN_BAR;  energyColor = 0xFF00FF00; break;
    		case "pink":   barTexture = PINK_BAR;   energyColor = 0xFFFF69B4; break;
    		case "purple": barTexture = PURPLE_BAR; energyColor = 0xFF800080; break;
    		case "yellow": barTexture = YELLOW_BAR; energyColor = 0xFFFFFF00; break;
    		case "black":  barTexture = BLACK_BAR;  energyColor = 0xFF000000; break;
    		
    		default:       barTexture = BLUE_BAR;   energyColor = 0xFF8BCCFF;        // Any other colour falls back to blue
		}

        int w = event.getWindow().m_85445_(), h = event.getWindow().m_85446_();
        final int texW = 34, texH = 76; // matches the texture size
        final int xMar = 40, yMar = 40;

        // Bar position: 40px from bottom, 40px from right
        int barX = w - texW - xMar;
        // For example, a 400×300 window gives barX = 400 − 34 − 40 = 326 and barY = 300 − 76 − 40
        // = 184.
        int barY = h - texH - yMar;

        // Depth testing is turned off so the overlay is not hidden by earlier draws, and alpha
        // blending lets transparent texture pixels show the game behind the bar.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        // The shader colour is reset to white so the texture is not tinted by colour state left
        // over from other rendering.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        // Draw empty overlay first
        event.getGuiGraphics().m_280163_(barTexture, barX, barY, 0.0F, 0.0F, texW, texH, texW, texH);

// Boxes stack downward from the top of the bar: i = 0 starts at barY + 6, i = 1 at barY + 28, and
// i = 2 at barY + 50.
for (int i = 0; i < bars; ++i) {
    int y = barY + i * 20 + 6; // Segments are 20px apart, starting 6px below the bar top

    if (i > 0) {y += 2;} // Gap after the 1st segment
    if (i > 1) {y += 2;} // Gap after the 2nd segment
    if (i > 2) {y += 2;} // Gap after the 3rd segment
    
    // A 5px inset with a 24px-wide box leaves 5px free on each side of the 34px texture.
    int x      = barX + 5;

    // Draw the colored box slightly inset
    event.getGuiGraphics().m_280509_(x, y, x + 24, y + 20, energyColor);
	}
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }
}
