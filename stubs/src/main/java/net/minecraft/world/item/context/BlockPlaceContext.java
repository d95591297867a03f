package net.minecraft.world.item.context;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft's placement context (not the real game): the player who places a block.
 */
public final class BlockPlaceContext {
	private final Player player;

	public BlockPlaceContext(Player player) {
		this.player = player;
	}

	public Direction getHorizontalDirection() {
		return player.getDirection();
	}
}
