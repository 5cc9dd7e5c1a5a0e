/* Stand-in for Minecraft's scoreboard Team (1.20.1): entities carry none here. */
package net.minecraft.world.scores;

public class Team {
}
