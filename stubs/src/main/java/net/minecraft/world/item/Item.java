/*
 * Properties here has no stacksTo, unlike the game's, so every item keeps the default stack size
 * of 64.
 */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

/**
 * Stand-in for Minecraft's item (not the real game): a stack size and a name key.
 */
public class Item implements ItemLike {
	public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

	private final int maxStackSize;
	private final String descriptionId;

	public Item(Properties properties) {
		this.maxStackSize = properties.maxStackSize;
		this.descriptionId = (properties.blockDescriptionPrefix ? "block." : "item.")
				+ properties.id.identifier().namespace() + "." + properties.id.identifier().path().replace('/', '.');
	}

	public int getDefaultMaxStackSize() {
		return maxStackSize;
	}

	public Component getName() {
		return Component.translatable(descriptionId);
	}

	@Override
	public Item asItem() {
		return this;
	}

	public static class Properties {
		private int maxStackSize = 64;
		private boolean blockDescriptionPrefix;
		private ResourceKey<Item> id;

		public Properties useBlockDescriptionPrefix() {
			blockDescriptionPrefix = true;
			return this;
		}

		public Properties setId(ResourceKey<Item> id) {
			this.id = id;
			return this;
		}
	}
}
