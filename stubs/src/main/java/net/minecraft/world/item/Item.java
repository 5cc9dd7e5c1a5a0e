/* Stand-in for Minecraft's Item (1.20.1): the item register's type; the mod registers none. */
package net.minecraft.world.item;

public class Item {
}
