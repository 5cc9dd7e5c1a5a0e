/*
 * Stand-in for Forge's mod loading (FML): starts the base mod and photon stand-ins, reads
 * META-INF/mods.toml, scans the classes next to it for @Mod and @Mod.EventBusSubscriber, constructs
 * the mod and registers its subscribers (this game is Dist.CLIENT), applies its mixin configs, then
 * posts the loading events on the mod buses and loads the configs from gameDir/config.
 */
package standin.game;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import cursedfate.CursedfateMod;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import standin.photon.PhotonCommand;

public class ModLoader {
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final List<String> LOADED = new ArrayList<>();

    public static void loadMods(Path gameDir) {
        // (1) the stand-ins of the mods this one depends on
        IEventBus baseBus = new EventBus();
        MOD_BUSES.put("cursedfate", baseBus);
        ModLoadingContext.get().setActiveMod("cursedfate", baseBus);
        CursedfateMod.init(baseBus);
        LOADED.add("cursedfate");
        PhotonCommand.init();
        LOADED.add("photon");

        // (2) the mod: mods.toml, class scan, construction, subscribers
        ClassLoader loader = ModLoader.class.getClassLoader();
        URL toml = loader.getResource(MODS_TOML);
        if (toml == null) {
            throw new IllegalStateException(MODS_TOML + " not found on the classpath");
        }
        List<String> modIds = new ArrayList<>();
        List<String> mixinConfigs = new ArrayList<>();
        readModsToml(toml, modIds, mixinConfigs);
        if (modIds.isEmpty()) {
            throw new IllegalStateException(MODS_TOML + " names no modId");
        }
        List<String> mixinClasses = new ArrayList<>();
        for (String config : mixinConfigs) {
            mixinClasses.addAll(Mixins.classesOf(config));
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : classNames(toml)) {
            String outer = name.contains("$") ? name.substring(0, name.indexOf('$')) : name;
            if (mixinClasses.contains(outer)) {
                continue; // mixin classes are not loaded as ordinary classes
            }
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (Throwable t) {
                // a class that cannot load is not a mod class
            }
        }
        for (String modId : modIds) {
            IEventBus bus = new EventBus();
            MOD_BUSES.put(modId, bus);
            ModLoadingContext.get().setActiveMod(modId, bus);
            boolean found = false;
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    construct(c);
                    found = true;
                }
            }
            if (!found) {
                throw new IllegalStateException("No @Mod class for mod " + modId);
            }
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub == null || !Arrays.asList(sub.value()).contains(Dist.CLIENT)) {
                    continue;
                }
                String owner = sub.modid().isEmpty() ? modIds.get(0) : sub.modid();
                if (!owner.equals(modId)) {
                    continue;
                }
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(c);
            }
            LOADED.add(modId);
        }

        // (3) mixins
        for (String config : mixinConfigs) {
            Mixins.apply(config);
        }

        // (4) loading events and configs
        postToMods(new RegisterEvent(ForgeRegistries.MOB_EFFECTS));
        postToMods(new RegisterEvent(ForgeRegistries.ITEMS));
        postToMods(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
        postToMods(new RegisterCapabilitiesEvent());
        // Every registered config, server configs included, is loaded here from gameDir/config
        // before common setup, while FML reads server configs from the world's serverconfig folder
        // when a world starts.
        for (ModConfig config : ModLoadingContext.get().configs()) {
            config.getSpec().load(gameDir.resolve("config").resolve(config.getFileName()));
        }
        postToMods(new FMLCommonSetupEvent());
        postToMods(new EntityRenderersEvent.RegisterRenderers());
        postToMods(new FMLClientSetupEvent());
    }

    /** Posts the event on every mod's bus, in load order. */
    private static void postToMods(Event event) {
        for (Map.Entry<String, IEventBus> e : MOD_BUSES.entrySet()) {
            ModLoadingContext.get().setActiveMod(e.getKey(), e.getValue());
            e.getValue().post(event);
        }
    }

    private static void construct(Class<?> modClass) {
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing mod " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modClass.getName(), e);
        }
    }

    /** Plain reading: modId = "..." lines, and config = "..." lines inside [[mixins]] blocks. */
    private static void readModsToml(URL toml, List<String> modIds, List<String> mixinConfigs) {
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String block = "";
        for (String raw : text.split("\\R")) {
            String line = raw.trim();
            if (line.startsWith("#") || line.isEmpty()) {
                continue;
            }
            if (line.startsWith("[")) {
                block = line.replaceAll("\\s", "");
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            // Only a double-quoted value is unquoted, and escapes are not read, so modId = 'x'
            // keeps its single quotes, where a TOML parser, as FML uses, gives x.
            if (value.startsWith("\"") && value.indexOf('"', 1) > 0) {
                value = value.substring(1, value.indexOf('"', 1));
            }
            if (block.equals("[[mods]]") && key.equals("modId")) {
                modIds.add(value);
            } else if (block.equals("[[mixins]]") && key.equals("config")) {
                mixinConfigs.add(value);
            }
        }
    }

    /** The names of the classes in the classpath root (directory or jar) that holds mods.toml. */
    private static List<String> classNames(URL toml) {
        List<String> names = new ArrayList<>();
        try {
            if ("jar".equals(toml.getProtocol())) {
                JarURLConnection conn = (JarURLConnection) toml.openConnection();
                conn.setUseCaches(false);
                try (JarFile jar = conn.getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String entry = entries.nextElement().getName();
                        if (entry.endsWith(".class") && !entry.contains("-")) {
                            names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
                        }
                    }
                }
            } else {
                Path root = Paths.get(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                        String rel = root.relativize(p).toString().replace(p.getFileSystem().getSeparator(), ".");
                        if (!rel.contains("-")) {
                            names.add(rel.substring(0, rel.length() - 6));
                        }
                    });
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        Collections.sort(names);
        return names;
    }

    /** Called when the integrated server starts: lets mods add their commands. */
    public static void serverStarting(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
    }

    /** The mods loaded, in load order. */
    public static List<String> loadedMods() {
        return Collections.unmodifiableList(LOADED);
    }
}
