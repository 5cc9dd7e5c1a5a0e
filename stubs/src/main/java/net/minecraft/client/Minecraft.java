/* Stand-in for Minecraft's client singleton (1.20.1, SRG names): the local player and client level,
 * texture and resource managers, plus glue for the stand-in game (joining, ticking, HUD render, log of
 * messages received from the server, entity renderers). */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;

    private final ResourceManager resourceManager = new ResourceManager();
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final Window window = new Window(427, 240);
    private final List<String> received = new ArrayList<>();

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** A fresh client level holding a local player with the given entity id (the server player's id). */
    public void joinWorld(int entityId, String name) {
        f_91073_ = new ClientLevel();
        f_91074_ = new LocalPlayer(f_91073_, name);
        f_91074_.setId(entityId);
        f_91073_.addEntity(f_91074_);
    }

    public boolean isLocalPlayer(ServerPlayer player) {
        return f_91074_ != null && player.m_19879_() == f_91074_.m_19879_();
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, f_91074_));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, f_91074_));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One HUD render: posts RenderGuiEvent.Pre and returns the draw calls as text. */
    public List<String> renderHud() {
        GuiGraphics graphics = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, graphics));
        return graphics.calls();
    }

    public void onMessageReceived(ResourceLocation channel, Object message) {
        received.add(channel + " " + describe(message));
    }

    public List<String> received() {
        return received;
    }

    public Map<EntityType<?>, EntityRenderer<?>> renderers() {
        return EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
    }

    /** The message's own toString if it has one, else "SimpleName{field=value, ...}" from its instance fields. */
    private static String describe(Object message) {
        try {
            message.getClass().getDeclaredMethod("toString");
            return message.toString();
        } catch (NoSuchMethodException e) {
            // no toString of its own: list the fields
        }
        StringBuilder text = new StringBuilder(message.getClass().getSimpleName()).append('{');
        String sep = "";
        for (Field field : message.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.setAccessible(true);
                Object value = field.get(message);
                if (value instanceof Component component) value = component.getString();
                text.append(sep).append(field.getName()).append('=').append(value);
                sep = ", ";
            } catch (ReflectiveOperationException | RuntimeException e) {
                text.append(sep).append(field.getName()).append("=?");
                sep = ", ";
            }
        }
        return text.append('}').toString();
    }
}
