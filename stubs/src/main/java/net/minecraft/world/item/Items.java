/*
 * Only two plain items are registered, unlike the game's full vanilla list.
 */
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for Minecraft's vanilla items (not the real game): a few plain items.
 */
public final class Items {
	public static final Item IRON_INGOT = register("iron_ingot");
	public static final Item STONE = register("stone");

	private Items() {
	}

	private static Item register(String path) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
		return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
	}
}
