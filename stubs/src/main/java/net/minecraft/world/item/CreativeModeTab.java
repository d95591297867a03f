package net.minecraft.world.item;

/**
 * Stand-in for Minecraft's creative tab (not the real game): only the type that tab keys name.
 */
public final class CreativeModeTab {
	private CreativeModeTab() {
	}
}
