/* Stand-in for Minecraft's MutableComponent (1.20.1): a literal chat text. */
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final String text;

    public MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Compares text only; Minecraft also compares style and siblings.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent c && c.text.equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
