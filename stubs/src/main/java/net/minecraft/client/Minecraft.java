package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

/**
 * Stand-in for Minecraft's client (not the real game): no window, a fixed GUI size, tasks run at
 * once on the calling thread.
 */
public final class Minecraft {
	private static final int GUI_WIDTH = 640;
	private static final int GUI_HEIGHT = 360;
	private static final Minecraft INSTANCE = new Minecraft();

	public final Font font = new Font();
	public Screen screen;

	private Minecraft() {
	}

	public static Minecraft getInstance() {
		return INSTANCE;
	}

	public void execute(Runnable task) {
		task.run();
	}

	public void setScreen(Screen screen) {
		this.screen = screen;
		if (screen != null) {
			screen.init(this, GUI_WIDTH, GUI_HEIGHT);
		}
	}
}
