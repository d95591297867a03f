package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's block sounds (not the real game): names only, nothing plays.
 */
public final class SoundType {
	public static final SoundType METAL = new SoundType();
	public static final SoundType GLASS = new SoundType();

	private SoundType() {
	}
}
