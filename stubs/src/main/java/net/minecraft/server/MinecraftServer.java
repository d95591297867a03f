package net.minecraft.server;

import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's server (not the real game): one level, and tasks run at once on the
 * calling thread.
 */
public final class MinecraftServer {
	private final Level overworld = new Level(this);

	public Level overworld() {
		return overworld;
	}

	public void execute(Runnable task) {
		task.run();
	}
}
