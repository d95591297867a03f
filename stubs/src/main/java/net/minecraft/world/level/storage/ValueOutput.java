package net.minecraft.world.level.storage;

/**
 * Stand-in for Minecraft's save output (not the real game).
 */
public interface ValueOutput {
	void putString(String key, String value);

	void putInt(String key, int value);

	void putBoolean(String key, boolean value);

	void putIntArray(String key, int[] value);

	ValueOutputList childrenList(String key);

	interface ValueOutputList {
		ValueOutput addChild();
	}
}
