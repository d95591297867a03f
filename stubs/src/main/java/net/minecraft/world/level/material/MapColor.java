package net.minecraft.world.level.material;

/**
 * Stand-in for Minecraft's map colours (not the real game): names only, no map is drawn.
 */
public final class MapColor {
	public static final MapColor COLOR_RED = new MapColor();
	public static final MapColor COLOR_BLUE = new MapColor();
	public static final MapColor COLOR_CYAN = new MapColor();
	public static final MapColor COLOR_LIGHT_BLUE = new MapColor();
	public static final MapColor COLOR_BLACK = new MapColor();

	private MapColor() {
	}
}
