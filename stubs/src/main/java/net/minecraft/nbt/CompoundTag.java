package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Stand-in for Minecraft's NBT compound (not the real game): named strings, ints, booleans, int
 * arrays and nested tags kept in memory; nothing is written to disk. Two compounds are equal when
 * they hold the same names and values.
 */
public final class CompoundTag implements Tag {
	private final Map<String, Object> values = new HashMap<>();

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public void putInt(String key, int value) {
		values.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		values.put(key, value);
	}

	public void putIntArray(String key, int[] value) {
		values.put(key, value.clone());
	}

	public void put(String key, Tag value) {
		values.put(key, value);
	}

	public String getStringOr(String key, String fallback) {
		return values.get(key) instanceof String value ? value : fallback;
	}

	public int getIntOr(String key, int fallback) {
		return values.get(key) instanceof Integer value ? value : fallback;
	}

	public boolean getBooleanOr(String key, boolean fallback) {
		return values.get(key) instanceof Boolean value ? value : fallback;
	}

	public Optional<int[]> getIntArray(String key) {
		return values.get(key) instanceof int[] value ? Optional.of(value.clone()) : Optional.empty();
	}

	public ListTag getListOrEmpty(String key) {
		return values.get(key) instanceof ListTag value ? value : new ListTag();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof CompoundTag tag) || !tag.values.keySet().equals(values.keySet())) {
			return false;
		}
		return values.keySet().stream().allMatch(key -> Objects.deepEquals(values.get(key), tag.values.get(key)));
	}

	@Override
	public int hashCode() {
		return values.keySet().hashCode();
	}
}
