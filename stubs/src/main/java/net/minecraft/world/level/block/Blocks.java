package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Stand-in for Minecraft's vanilla blocks (not the real game).
 */
public final class Blocks {
	/**
	 * Only air and redstone wire are registered here, unlike the game's full set.
	 */
	public static final Block AIR = Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace("air"), new Block(BlockBehaviour.Properties.of()));
	public static final Block REDSTONE_WIRE = Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace("redstone_wire"), new RedStoneWireBlock(BlockBehaviour.Properties.of()));

	private Blocks() {
	}
}
