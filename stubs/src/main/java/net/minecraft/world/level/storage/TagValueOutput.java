package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.ProblemReporter;

/**
 * Stand-in for Minecraft's save output into a compound tag (not the real game).
 */
public final class TagValueOutput implements ValueOutput {
	private final CompoundTag output;

	private TagValueOutput(CompoundTag output) {
		this.output = output;
	}

	/**
	 * Both arguments are ignored here; the game's output records problems through the reporter and
	 * encodes with the registries.
	 */
	public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
		return new TagValueOutput(new CompoundTag());
	}

	public CompoundTag buildResult() {
		return output;
	}

	@Override
	public void putString(String key, String value) {
		output.putString(key, value);
	}

	@Override
	public void putInt(String key, int value) {
		output.putInt(key, value);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		output.putBoolean(key, value);
	}

	@Override
	public void putIntArray(String key, int[] value) {
		output.putIntArray(key, value);
	}

	@Override
	public ValueOutputList childrenList(String key) {
		ListTag list = new ListTag();
		output.put(key, list);
		return () -> {
			CompoundTag child = new CompoundTag();
			list.add(child);
			return new TagValueOutput(child);
		};
	}
}
