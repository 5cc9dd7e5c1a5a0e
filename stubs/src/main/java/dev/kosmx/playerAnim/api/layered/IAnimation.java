/* Stand-in for PlayerAnimator's IAnimation: something that can sit on a player's animation stack. */
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
}
