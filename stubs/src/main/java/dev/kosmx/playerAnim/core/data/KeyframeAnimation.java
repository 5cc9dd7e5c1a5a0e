/* Stand-in for PlayerAnimator's KeyframeAnimation: a loaded animation, kept as its name and the text
 * of its animation file. */
package dev.kosmx.playerAnim.core.data;

public class KeyframeAnimation {
    private final String name;
    private final String text;

    public KeyframeAnimation(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return name;
    }
}
