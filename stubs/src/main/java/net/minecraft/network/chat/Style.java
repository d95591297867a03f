package net.minecraft.network.chat;

/**
 * Stand-in for Minecraft's text style (not the real game): only the empty style.
 */
public final class Style {
	public static final Style EMPTY = new Style();

	private Style() {
	}
}
