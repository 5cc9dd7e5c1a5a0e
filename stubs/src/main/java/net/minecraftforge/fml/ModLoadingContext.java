/* Stand-in for Forge's ModLoadingContext: knows the mod being loaded and collects its configs. */
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new ArrayList<>();
    private String activeModId = "minecraft";
    private IEventBus activeModBus;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    /** Glue for ModLoader: the mod whose code runs now, and its mod event bus. */
    public void setActiveMod(String modId, IEventBus modBus) {
        activeModId = modId;
        activeModBus = modBus;
    }

    public IEventBus getActiveModBus() {
        return activeModBus;
    }

    public List<ModConfig> configs() {
        return configs;
    }
}
