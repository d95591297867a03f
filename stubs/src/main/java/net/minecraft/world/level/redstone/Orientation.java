package net.minecraft.world.level.redstone;

/**
 * Stand-in for Minecraft's redstone update orientation (not the real game): the stand-in sends no
 * neighbour updates, so none is ever made.
 */
public final class Orientation {
	private Orientation() {
	}
}
