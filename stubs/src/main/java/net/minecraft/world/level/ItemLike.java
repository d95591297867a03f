package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/**
 * Stand-in for Minecraft's item-like (not the real game).
 */
public interface ItemLike {
	Item asItem();
}
