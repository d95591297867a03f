package net.minecraft.util;

import net.minecraft.network.chat.Style;

/**
 * Stand-in for Minecraft's formatted text (not the real game): the plain text and its style.
 */
public record FormattedCharSequence(String text, Style style) {
	public static FormattedCharSequence forward(String text, Style style) {
		return new FormattedCharSequence(text, style);
	}
}
