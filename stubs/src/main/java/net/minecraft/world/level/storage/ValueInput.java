package net.minecraft.world.level.storage;

import java.util.Optional;

/**
 * Stand-in for Minecraft's save input (not the real game).
 */
public interface ValueInput {
	String getStringOr(String key, String fallback);

	int getIntOr(String key, int fallback);

	boolean getBooleanOr(String key, boolean fallback);

	Optional<int[]> getIntArray(String key);

	ValueInputList childrenListOrEmpty(String key);

	interface ValueInputList extends Iterable<ValueInput> {
	}
}
