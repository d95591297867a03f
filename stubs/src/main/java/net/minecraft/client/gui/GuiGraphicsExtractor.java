package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's GUI draw list (not the real game): nothing is drawn; the text a screen
 * asks for is recorded in order, so the host can read what the screen shows.
 */
public final class GuiGraphicsExtractor {
	private final List<String> drawnText = new ArrayList<>();

	public void fill(int minX, int minY, int maxX, int maxY, int color) {
	}

	public void outline(int x, int y, int width, int height, int color) {
	}

	public void text(Font font, Component text, int x, int y, int color, boolean dropShadow) {
		text(font, text.getString(), x, y, color, dropShadow);
	}

	public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
		drawnText.add(text);
	}

	public List<String> drawnText() {
		return drawnText;
	}
}
