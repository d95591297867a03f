package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's render shape (not the real game).
 */
public enum RenderShape {
	MODEL
}
