/*
 * Replaces two textures that another namespace's screens draw, so code that draws the original
 * locations shows this mod's images instead. execute only continues when the entity is non-null
 * and world.m_5776_() is true, then swaps each location pair. forceReplaceTexture edits the
 * TextureManager's internal map by reflection, trying the field f_118464_ and then byPath. If both
 * reflection paths throw, it falls back to the manager's own methods.
 */
package net.veltetec.cursedfateryu.procedures;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AbilityTexturesProcedure {
	/**
	 * The entity is only checked for null and is not otherwise used.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
	    if (entity == null) return;
	    if (!world.m_5776_()) return;

	    Minecraft mc = Minecraft.m_91087_();
	    TextureManager textureManager = mc.m_91097_();
	    
	    forceReplaceTexture(
	        textureManager,
	        new ResourceLocation("cursedfate", "textures/screens/abilities.png"),
	        new ResourceLocation("cursedfateryu", "textures/screens/abilitiesryu.png")
	    );
	    
	    forceReplaceTexture(
	        textureManager,
	        new ResourceLocation("cursedfate", "textures/screens/customtechicon.png"),
	        new ResourceLocation("cursedfateryu", "textures/screens/ryutechicon.png")
	    );
	}
	
	/**
	 * The target keeps its key, but the texture registered under it now loads from newTexture. For
	 * example, cursedfate:textures/screens/abilities.png afterwards reads
	 * cursedfateryu:textures/screens/abilitiesryu.png.
	 */
	private static void forceReplaceTexture(TextureManager textureManager, 
	                                       ResourceLocation target, 
	                                       ResourceLocation newTexture) {
	    try {
	        // Swap the texture directly in the manager's internal map
	        try {
	            // If this field name is absent, the NoSuchFieldException branch repeats the same
	            // steps using byPath.
	            Field mapField = TextureManager.class.getDeclaredField("f_118464_");
	            mapField.setAccessible(true);
	            
	            @SuppressWarnings("unchecked")
	            Map<ResourceLocation, AbstractTexture> textureMap = 
	                (Map<ResourceLocation, AbstractTexture>) mapField.get(textureManager);
	            
	            // The old entry is removed and closed before its replacement is stored. If the
	            // target was never loaded, remove returns null and the new texture is simply
	            // added.
	            AbstractTexture oldTexture = textureMap.remove(target);
	            if (oldTexture != null) {
	                oldTexture.close();
	            }
	            
	            SimpleTexture newTex = new SimpleTexture(newTexture);
	            textureMap.put(target, newTex);
	            
	            // Reload it immediately
	            newTex.m_6704_(Minecraft.m_91087_().m_91098_());
	            
	            // Returning here keeps a successful swap from reaching the fallback below.
	            return;
	        } catch (NoSuchFieldException e) {
	            // Try alternative field name
	            Field mapField = TextureManager.class.getDeclaredField("byPath");
	            mapField.setAccessible(true);
	            
	            @SuppressWarnings("unchecked")
	            Map<ResourceLocation, AbstractTexture> textureMap = 
	                (Map<ResourceLocation, AbstractTexture>) mapField.get(textureManager);
	            
	            AbstractTexture oldTexture = textureMap.remove(target);
	            if (oldTexture != null) {
	                oldTexture.close();
	            }
	            
	            SimpleTexture newTex = new SimpleTexture(newTexture);
	            textureMap.put(target, newTex);
	            
	            // Reload it immediately
	            newTex.m_6704_(Minecraft.m_91087_().m_91098_());
	            
	            return;
	        }
	    } catch (Exception e) {
	        // Errors in the fallback are only printed, so execute never propagates an exception
	        // from a texture swap.
	        System.err.println("Reflection method failed, trying standard approach...");
	        
	        // Fallback
	        try {
	            textureManager.m_118513_(target);
	            SimpleTexture newTex = new SimpleTexture(newTexture);
	            textureManager.m_118495_(target, newTex);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	    }
	}
}
