/*
 * Declares a single boolean server setting, worlddestruction, under a general section, defaulting
 * to true, and builds the config spec from it.
 */
package net.veltetec.cursedfateryu;

import net.minecraftforge.common.ForgeConfigSpec;

public class RyuConfig {
	
	public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
	
	public static final ForgeConfigSpec.BooleanValue WORLD_DESTRUCTION;
	
	static {
		BUILDER.push("general");
		
		WORLD_DESTRUCTION = BUILDER.comment("World Destruction").define("worlddestruction", true);
		
		BUILDER.pop();
	}
	
	/**
	 * Static initializers run in source order, so this build runs after the static block has
	 * pushed, defined and popped; moved above it, the spec would be built without the setting.
	 */
	public static final ForgeConfigSpec SPEC = BUILDER.build();

}
