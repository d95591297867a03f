package net.minecraft.client.gui;

/**
 * Stand-in for Minecraft's font (not the real game): every character is 6 units wide.
 */
public final class Font {
	private static final int CHARACTER_WIDTH = 6;

	public final int lineHeight = 9;

	public int width(String text) {
		return text.length() * CHARACTER_WIDTH;
	}

	public enum DisplayMode {
		POLYGON_OFFSET
	}
}
