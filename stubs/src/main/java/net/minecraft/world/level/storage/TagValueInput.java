package net.minecraft.world.level.storage;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/**
 * Stand-in for Minecraft's save input from a compound tag (not the real game).
 */
public final class TagValueInput implements ValueInput {
	private final CompoundTag input;

	private TagValueInput(CompoundTag input) {
		this.input = input;
	}

	/**
	 * The reporter and registries are ignored here, so nothing is reported and no registry lookup
	 * happens, unlike the game.
	 */
	public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag input) {
		return new TagValueInput(input);
	}

	@Override
	public String getStringOr(String key, String fallback) {
		return input.getStringOr(key, fallback);
	}

	@Override
	public int getIntOr(String key, int fallback) {
		return input.getIntOr(key, fallback);
	}

	@Override
	public boolean getBooleanOr(String key, boolean fallback) {
		return input.getBooleanOr(key, fallback);
	}

	@Override
	public Optional<int[]> getIntArray(String key) {
		return input.getIntArray(key);
	}

	@Override
	public ValueInputList childrenListOrEmpty(String key) {
		return () -> input.getListOrEmpty(key).stream()
				.filter(CompoundTag.class::isInstance)
				.map(tag -> (ValueInput) new TagValueInput((CompoundTag) tag))
				.iterator();
	}
}
