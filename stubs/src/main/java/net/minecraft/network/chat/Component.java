/* Stand-in for Minecraft's chat Component (1.20.1, SRG names): a piece of chat text. */
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    String getString();
}
